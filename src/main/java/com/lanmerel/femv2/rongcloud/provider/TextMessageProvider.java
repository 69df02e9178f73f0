/*
 * Customizes the RongCloud text-message bubble so that a long press opens an options dialog. The
 * dialog offers translate, fast-translate, copy, recall, delete, reference and forward entries,
 * depending on who sent the message, how old it is and whether it was already fast-translated. The
 * tapped label is compared with string resources again and passed to a private helper. Fast
 * translation links each original message to an inserted translated message through a SqliteHelper
 * row that holds 0 while the insert is pending and the inserted message id once it succeeds.
 * Delete and recall read that row to remove the linked translation too, and then drop the row.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.TransLangActivity;
import com.lanmerel.femv2.activity.tech.ConversationActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.message.TransTextMessage;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.TranslateLanguage;
import com.lanmerel.femv2.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageProvider extends TextMessageItemProvider {

    private static final String TAG = TextMessageProvider.class.getSimpleName();

    @Override
    public void onItemLongClick(final View view, int position, final TextMessage data, final UIMessage message) {
        Log.e(TAG, "onItemLongClick");

        /**
         * 取消TextView选中的状态
         */
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Only spannable text can carry a selection, so this clears any highlight left by the
            // long press before the dialog opens.
            if (text instanceof Spannable) {
                Selection.removeSelection((Spannable) text);
            }
        }
        final TextMessage textMessage = (TextMessage) message.getContent();
        final Resources res = view.getResources();

        final String msgReply = res.getString(R.string.msgReply);
        final String transExe = res.getString(R.string.transExe);     //自动翻译设定
        final String transLangMsgFastTrans = res.getString(R.string.transLangMsgFastTrans);

        final String copy = res.getString(R.string.rc_dialog_item_message_copy);
        final String delete = res.getString(R.string.rc_dialog_item_message_delete);
        final String reSend = res.getString(R.string.translate);
        final String recall = res.getString(R.string.rc_dialog_item_message_recall);
        final String refer = res.getString(R.string.rc_reference);


        // The order of the adds is the order the dialog shows. Later removals only take entries
        // away; they never reorder them.
        final List<String> list = new ArrayList<String>();   //根据不同的条件显示不同的Item
        list.add(transExe);
        list.add(transLangMsgFastTrans);
        list.add(copy);

        // Whole seconds since sending, truncated. A message sent 29.9 s ago gives 29 and offers
        // recall, while one sent 30.0 s ago gives 30 and does not. Recall also requires the
        // current user to be the sender.
        long timeTemp = (System.currentTimeMillis() - message.getSentTime()) / 1000;
        if (timeTemp < 30 && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
            list.add(recall);
        }
        list.add(delete);
        list.add(refer);

        list.add(reSend);

        // Maps each dialog index to its label, so the click listener can recover which entry was
        // tapped after items were conditionally removed.
        final SparseArray itemsByIndex = new SparseArray();

        // Looks up the SqliteHelper row that links this message to a translated copy. A positive
        // value is the id of the inserted translation, and 0 means an insert is still in flight.
        int fastTransFlag = SqliteHelper.getInstance().getFastTransFlag(message.getMessageId());

        // Only a positive stored value (an inserted message id) hides the fast-translate item.
        // All other values keep it.
        boolean fastTransed = fastTransFlag > 0;
        if (fastTransed) {
            list.remove(transLangMsgFastTrans);
        }

        // Assumes sender ids are numeric strings; parseInt throws NumberFormatException otherwise.
        // This step is skipped when no login info is present.
        if (UserLoginManager.getInstance().getLoginInfo() != null) {
            int curId = UserLoginManager.getInstance().getLoginInfo().getUserId();
            if (curId == Integer.parseInt(message.getSenderUserId())) {
                list.remove(msgReply);    //回复不需要回复自己
            }
        }

        // Filled only after every removal, so items[i] and itemsByIndex.get(i) always hold the
        // same label the dialog shows at index i.
        final String[] items = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            itemsByIndex.put(i, list.get(i));
            items[i] = list.get(i);
        }

        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                Context context = view.getContext();
                String content = data.getContent();
                String item = (String) itemsByIndex.get(which);

                // Each branch re-reads the resource and compares by value, so matching depends on
                // the label texts being distinct.
                if (item.equals(res.getString(R.string.msgReply))) {
                    msgReply(view, message);
                } else if (item.equals(res.getString(R.string.transExe))) {
                    translate(context, content, message.getTargetId());
                } else if (item.equals(res.getString(R.string.transLangMsgFastTrans))) {
                    // The fast translation starts only when the lookup returns -1. While the
                    // pending 0 marker is stored, repeated taps do nothing, so one message cannot
                    // get two inserted translations.
                    if (-1 == SqliteHelper.getInstance().getFastTransFlag(message.getMessageId())) {
                        fast_translate(context, message);
                    }
                } else if (item.equals(res.getString(R.string.rc_dialog_item_message_copy))) {
                    clipboardCopy(context, content);
                } else if (item.equals(res.getString(R.string.rc_dialog_item_message_delete))) {
                    deleteMsg(message);
                } else if (item.equals(res.getString(R.string.translate))) {
                    resendMsg(context, message);
                } else if (item.equals(res.getString(R.string.rc_dialog_item_message_recall))) {
                    recallMsg(context, message);
                } else if (item.equals(res.getString(R.string.rc_reference))) {
                    ((ConversationActivity) view.getContext()).showReference(message);
                }
            }
        }).show();
    }


    private void clipboardCopy(Context context, String content) {

        try {
            // A null clipboard service makes the copy silently do nothing, and any exception is
            // logged rather than thrown.
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) {
                return;
            }
            // The clip label is null; only the plain message text is placed on the clipboard.
            ClipData cd = ClipData.newPlainText(null, content);
            clipboardManager.setPrimaryClip(cd);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * 弹出键盘
     */
    private void showInputKeyBoard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                view.requestFocus();
                // showSoftInput returns false when the request is not taken up, so toggling the
                // soft input serves as a fallback to force the keyboard open.
                if (!imm.showSoftInput(view, 0)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void msgReply(View view, UIMessage message) {

        RongMentionManager mentionManager = RongMentionManager.getInstance();
        // Adds the sender as a mention in the conversation's input, then focuses that input with
        // the keyboard. This requires the view's context to be a ConversationActivity.
        mentionManager.mentionMember(message.getConversationType(), message.getTargetId(), message.getUserInfo().getUserId());

        showInputKeyBoard(view.getContext(), ((ConversationActivity) view.getContext()).getInputView());
    }


    private void resendMsg(Context context, UIMessage message) {

        try {
            Intent intent = new Intent(context, RongContactListActivity.class);
            intent.putExtra("activity_type_key", 1);
            // The content is stored on the activity before the contact list starts. The picked
            // contact comes back through that activity's result for request code 32.
            if (context instanceof ConversationActivity) {
                ((ConversationActivity) context).setMsgContent(message.getContent());    //只有这里要存 转发时用
            }
            ((Activity) context).startActivityForResult(intent, 32);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }


    private void deleteMsg(final UIMessage message) {

        // The linked translation is looked up only after the original is deleted successfully. If
        // the second delete fails, the mapping row stays in place.
        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean aBoolean) {

                int fastTransFlag = SqliteHelper.getInstance().getFastTransFlag(message.getMessageId());

                // The row is removed only after the translated copy is deleted, so the link is not
                // lost while that message still exists.
                if (fastTransFlag > 0) { //已经插入了
                    RongIM.getInstance().deleteMessages(new int[]{fastTransFlag}, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            SqliteHelper.getInstance().deleteFastTrans(new int[]{message.getMessageId()});
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }


    private void translate(Context context, String content, String targetId) {

        try {
            // The conversation target id and the raw text are passed as extras. The context must
            // be an Activity; a ClassCastException is caught and logged.
            Intent intent = new Intent(context, TransLangActivity.class);
            intent.putExtra("trans_arg_tag_id", targetId);
            intent.putExtra("trans_arg_msg", content);
            ((Activity) context).startActivityForResult(intent, 16);   //启动翻译。
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    private void fast_translate(final Context context, final UIMessage message) {

        final String targetId = message.getTargetId();
        final String senderId = message.getSenderUserId(); //发送方
        final Conversation.ConversationType type = message.getConversationType();

        //todo 自动翻译 去掉标签， 以后有格式要注意
        String tmpText = message.getContent().toString();
        // Takes the text after the first "content=" and before the first "extra=", then strips
        // single quotes and trims. For a string like "x content='好。', extra=y" this gives 好。. It
        // throws if "content=" is absent.
        String contentTmp = tmpText.split("content=")[1].split("extra=")[0].replace("'", "").trim();

        String action = "。";

        // Removes the trailing action mark only when the text ends with it.
        String content = contentTmp.endsWith(action) ? contentTmp.substring(0, contentTmp.length() - action.length()) : contentTmp;    //without 。
        String dstContent = TranslateLanguage.translate(content);

        // One millisecond after the original, so the inserted translation sorts directly below it.
        long sentTime = message.getSentTime() + 1;

        // Writes the pending 0 marker before the asynchronous insert, which blocks the
        // fast-translate click from firing again meanwhile.
        SqliteHelper.getInstance().insertFastTrans(message.getMessageId(), 0);
        final RongIMClient.ResultCallback callback = new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message inserted) {
                Log.e(TAG, "fast_translate inser OK");
                // Replaces the pending marker with the inserted message's id. Later long presses
                // then hide the fast-translate item, and delete and recall can find the copy.
                SqliteHelper.getInstance().insertFastTrans(message.getMessageId(), inserted.getMessageId());    //当前消息的id与 插入消息的id 关联
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "fast_translate error:" + errorCode);
                // Drops the mapping row so that no stale pending marker remains for this message.
                SqliteHelper.getInstance().deleteFastTrans(new int[]{message.getMessageId()});
            }
        };

        // A null result clears the pending row and shows a toast with TranslateLanguage.ErrorMsg,
        // and nothing is inserted.
        if (null == dstContent) {
            SqliteHelper.getInstance().deleteFastTrans(new int[]{message.getMessageId()});
            ToastUtil.showTipMessage(context, context.getString(R.string.transLangTransErr, TranslateLanguage.ErrorMsg));
            return;
        }

        TransTextMessage msgTmp = new TransTextMessage(dstContent);

        // The copy goes on the same side of the chat as the original. It is outgoing with SENT
        // status for the user's own messages, or incoming from the same sender with the original's
        // received status otherwise.
        if (RongIM.getInstance().getCurrentUserId().equals(senderId)) {  //自己的消息
            RongIM.getInstance().insertOutgoingMessage(type, targetId, Message.SentStatus.SENT, msgTmp, sentTime, callback);
        } else {
            RongIM.getInstance().insertIncomingMessage(type, targetId, senderId, message.getReceivedStatus(), msgTmp, message.getSentTime() + 1, callback);

        }
    }


    /**
     * The linked translation is deleted only after the recall succeeds.
     */
    private void recallMsg(final Context context, final UIMessage message) {

        // The recall uses getPushContent for the notification text. Nothing is done when the
        // recall fails.
        RongIM.getInstance().recallMessage(message.getMessage(), getPushContent(context, message), new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage recallNotificationMessage) {

        final int fastTransFlag = SqliteHelper.getInstance().getFastTransFlag(message.getMessageId());

        if (fastTransFlag > 0) { //已经插入了
            // Same cleanup as in deleteMsg: remove the inserted translation first, then the row
            // that links it.
            RongIM.getInstance().deleteMessages(new int[]{fastTransFlag}, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    SqliteHelper.getInstance().deleteFastTrans(new int[]{message.getMessageId()});
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        // Delegates unchanged, so the conversation-list summary stays the library default.
        return super.getContentSummary(data);
    }
}
