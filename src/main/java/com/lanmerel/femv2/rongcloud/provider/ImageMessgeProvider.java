/*
 * Renders image chat messages in a RongIM conversation list and supplies their tap and long-press
 * actions. newView inflates the row and stores a ViewHolder as its tag; bindView reads that tag to
 * set the bubble side, the thumbnail and the upload percentage. A tap sends the whole Message to
 * this app's picture pager. A long press builds a delete, quote, optional recall and forward menu,
 * and each choice is dispatched by its label; forwarding and quoting use the hosting
 * ConversationActivity.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.tech.ConversationActivity;
import com.lanmerel.femv2.common.AppContext;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * Registers this provider for ImageMessage content; the built-in progress is turned off because
 * bindView draws its own percentage text.
 */
@ProviderTag(messageContent = ImageMessage.class, showProgress = false, showReadState = true)
public class ImageMessgeProvider extends ImageMessageItemProvider {
    Context context;
    /**
     * Set on each long press to whether that menu included the recall item.
     */
    boolean hasRecall = false;

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.rc_msg);
        holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);
        // bindView takes the cached views back from this tag, so every row built here must carry a
        // ViewHolder.
        view.setTag(holder);

        this.context = AppContext.getInstance();

        return view;
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        if (content != null) {
            // The implicit action is limited to this app's package, and the whole Message rather
            // than only its content goes in the extra; null content makes a tap do nothing.
            Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview");
            intent.setPackage(view.getContext().getPackageName());
            intent.putExtra("message", message.getMessage());
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, ImageMessage content, UIMessage message) {
        long timesDelta = RongIM.getInstance().getDeltaTime();
        // Subtracts RongIM's delta time from the local clock so that it can be compared with the
        // message's sent time in the recall window check.
        long currenttime = System.currentTimeMillis() - timesDelta;
        boolean isSend;
        // A message counts as sent unless it is still SENDING or has FAILED.
        isSend = message.getSentStatus().equals(Message.SentStatus.SENDING) ? false : !message.getSentStatus().equals(Message.SentStatus.FAILED);
        boolean enableMessageRecall = false;
        int messageRecallInterval = -1;
        try {
            // If the first lookup fails, both values keep their defaults, false and -1; if only
            // the interval is missing, the window becomes -1000 ms.
            enableMessageRecall = AppContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
            messageRecallInterval = AppContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);
        } catch (Resources.NotFoundException e) {
            RLog.e(ImageMessageItemProvider.class.getSimpleName(), "rc_message_recall_interval not configure in rc_config.xml");
            e.printStackTrace();
        }

        String[] items;

        String delTitle = view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete);
        final String transTitle = view.getContext().getString(R.string.translate);
        final String recallTitle = view.getContext().getString(R.string.rc_dialog_item_message_recall);
        String reply = view.getContext().getString(R.string.msgReply);
        final String save = view.getContext().getString(R.string.savetemp);
        final String reference = view.getContext().getString(R.string.rc_reference);
        //只有自己已发送成功、且在撤回时限内的消息才显示撤回项
        if (isSend && enableMessageRecall
                && (currenttime - message.getSentTime()) <= messageRecallInterval * 1000
                && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())
                && !message.getConversationType().equals(Conversation.ConversationType.CUSTOMER_SERVICE)
                && !message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                && !message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)
                && !message.getConversationType().equals(Conversation.ConversationType.SYSTEM)
                && !message.getConversationType().equals(Conversation.ConversationType.CHATROOM)) {
            // Recall needs the current user's own sent message, still inside the window, outside
            // customer-service, public-service, system and chatroom conversations. Seconds are
            // turned into milliseconds, so an interval of 120 allows up to 120000 ms. Items are
            // shown in this array's order.
            items = new String[]{delTitle, reference, recallTitle, transTitle};
            hasRecall = true;
        } else {
            items = new String[]{delTitle, reference, transTitle};
            hasRecall = false;
        }

        final String extra = reply;
        // Maps each dialog position to its label, so a click is dispatched by text and not by a
        // fixed index, which differs between the three-item and four-item menus.
        SparseArray<String> itemArray = new SparseArray<String>(items.length);
        for (int i = 0; i < items.length; i++) {
            itemArray.put(i, items[i]);
        }
        OptionsPopupDialog
                .newInstance(view.getContext(),
                        items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                String title = itemArray.get(which);
                if (delTitle.equals(title)) {
                    // Cancels any upload still in progress before the local copy is deleted by its
                    // messageId.
                    SendImageManager.getInstance().cancelSendingImage(message.getConversationType(), message.getTargetId(), message.getMessageId());
                    /**
                     * 删除消息时，使用到的 Id 为消息的 messageId
                     */
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                } else if (transTitle.equals(title)) {
                    // The content is stored on ConversationActivity before the contact list opens
                    // for a result; the Activity cast is inside the try, so a failure only prints
                    // a stack trace.
                    try {
                        Intent intent = new Intent(view.getContext(), RongContactListActivity.class);
                        intent.putExtra("activity_type_key", 1);
                        if (view.getContext() instanceof ConversationActivity) {
                            ((ConversationActivity) view.getContext()).setMsgContent(message.getContent());//留着用于转发
                        }
                        ((Activity) view.getContext()).startActivityForResult(intent, 32);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (recallTitle.equals(title)) {
                    RongIM.getInstance().recallMessage(message.getMessage(), getPushContent(view.getContext(), message));
                } else if (extra.equals(title)) {
                    // Mentions the original sender in this conversation and then opens the
                    // keyboard on the activity's input view.
                    RongMentionManager.getInstance().mentionMember(message.getConversationType(), message.getTargetId(), message.getUserInfo().getUserId());
                    showInputKeyBoard(view.getContext(), ((ConversationActivity) view.getContext()).getInputView());
                } else if (save.equals(title)) {
                } else if (reference.equals(title)) {
                    ((ConversationActivity) view.getContext()).showReference(message);
                }
            }
        }).show();
    }

    private void showInputKeyBoard(Context mContext, View view) {
        try {
            // Focus comes first so that showSoftInput has a focused target; if that call returns
            // false, the keyboard is toggled with SHOW_FORCED, and exceptions are only printed.
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                view.requestFocus();
                if (!inputManager.showSoftInput(view, 0)) {
                    //强制打开键盘
                    inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(View view, int position, ImageMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
        } else {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
        }
        holder.img.setResource(content.getThumUri());

        int progress = message.getProgress();
        // The text shows only while the message is sending and below 100, so progress 42 reads
        // 42%; otherwise it is hidden, so a recycled row keeps no old value.
        if (message.getSentStatus().equals(Message.SentStatus.SENDING) && progress < 100) {
            holder.message.setText(progress + "%");
            holder.message.setVisibility(View.VISIBLE);
        } else {
            holder.message.setVisibility(View.GONE);
        }
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        // Returns the same localized image label for every message, whatever the data holds.
        return new SpannableString(AppContext.getInstance().getResources().getString(R.string.rc_message_content_image));
    }

    /**
     * Holds the two views found in newView.
     */
    private static class ViewHolder {
        TextView message;
        AsyncImageView img;
    }

}
