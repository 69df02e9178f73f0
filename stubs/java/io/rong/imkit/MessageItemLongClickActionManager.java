// Stand-in for the RongCloud IM SDK (io.rong.imkit.MessageItemLongClickActionManager): the entries of
// the long-press menu of chat messages. It starts with "copy" (text messages), "recall" (messages
// this user sent) and "delete".
package io.rong.imkit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import io.rong.imkit.model.UiMessage;
import io.rong.imkit.utils.AppResources;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageItemLongClickActionManager {
    private static final MessageItemLongClickActionManager sInstance = new MessageItemLongClickActionManager();

    private final List<MessageItemLongClickAction> mActions = new ArrayList<>();

    public static MessageItemLongClickActionManager getInstance() {
        return sInstance;
    }

    private MessageItemLongClickActionManager() {
        mActions.add(titled("rc_dialog_item_message_copy", "Copy", new MessageItemLongClickAction.Builder()
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UiMessage message) {
                        return message.getContent() instanceof TextMessage;
                    }
                })
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UiMessage message) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextMessage) message.getContent()).getContent()));
                        }
                        return true;
                    }
                })));
        mActions.add(titled("rc_dialog_item_message_recall", "Recall", new MessageItemLongClickAction.Builder()
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UiMessage message) {
                        return message.getMessage().getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND
                                && message.getMessage().getSentStatus() == io.rong.imlib.model.Message.SentStatus.SENT;
                    }
                })
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UiMessage message) {
                        IMCenter.getInstance().recallMessage(message.getMessage(), null, null);
                        return true;
                    }
                })));
        mActions.add(titled("rc_dialog_item_message_delete", "Delete", new MessageItemLongClickAction.Builder()
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UiMessage message) {
                        IMCenter.getInstance().deleteMessages(message.getConversationType(), message.getTargetId(),
                                new int[]{message.getMessageId()}, null);
                        return true;
                    }
                })));
    }

    /** An SDK entry titled by the app's string of that name, or by the fallback text. */
    private static MessageItemLongClickAction titled(final String name, final String fallback,
                                                     MessageItemLongClickAction.Builder builder) {
        return new MessageItemLongClickAction(builder) {
            @Override
            public String getTitle(Context context) {
                return AppResources.string(context, name, fallback);
            }
        };
    }

    public synchronized void addMessageItemLongClickAction(MessageItemLongClickAction action) {
        mActions.add(action);
    }

    public synchronized void addMessageItemLongClickAction(MessageItemLongClickAction action, int index) {
        mActions.add(Math.max(0, Math.min(index, mActions.size())), action);
    }

    public synchronized void removeMessageItemLongClickAction(MessageItemLongClickAction action) {
        mActions.remove(action);
    }

    /** The entries that apply to the message, in menu order. */
    public synchronized List<MessageItemLongClickAction> getMessageItemLongClickActions(UiMessage message) {
        List<MessageItemLongClickAction> result = new ArrayList<>();
        for (MessageItemLongClickAction action : mActions) {
            if (action.filter(message)) {
                result.add(action);
            }
        }
        return result;
    }
}
