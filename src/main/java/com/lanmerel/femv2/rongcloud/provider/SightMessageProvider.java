/*
 * Shows short video (sight) messages in a RongIM conversation, keeping the parent's view, binding
 * and summary, and replaces only the long-press menu. The menu lists delete, an optional recall
 * within 30 seconds of sending, and forward. The chosen label is compared with the string
 * resources to pick the action. Forwarding hands the content to ConversationActivity and opens the
 * contact list.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.tech.ConversationActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendMediaManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.SightMessageItemProvider;
import io.rong.message.SightMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this provider for SightMessage content, with the built-in progress off and read state
 * shown.
 */
@ProviderTag(messageContent = SightMessage.class, showProgress = false, showReadState = true)
public class SightMessageProvider extends SightMessageItemProvider {
    private static final String TAG = SightMessageProvider.class.getSimpleName();

    @Override
    public Spannable getContentSummary(SightMessage data) {
        // Summary, binding and view creation are all left to SightMessageItemProvider.
        return super.getContentSummary(data);

    }

    @Override
    public void bindView(View view, int position, SightMessage content, UIMessage message) {
        super.bindView(view, position, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = super.newView(context,group);
        return view;
    }

    @Override
    public void onItemLongClick(View view, int position, SightMessage content, UIMessage message) {
        final List<String> list = new ArrayList<>();
        list.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete));
        // Seconds since sending by the local clock; recall is offered only when this is under 30
        // and the current user sent the message.
        long delTime = (System.currentTimeMillis() - message.getSentTime()) / (1000);
        if(delTime<30 && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())){
            list.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall));
        }
        // No quote item here, so the menu holds two or three entries.
        list.add(view.getContext().getResources().getString(R.string.translate));
        OptionsPopupDialog.newInstance(view.getContext(), list.toArray(new String[list.size()]))
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        if(list.get(which).equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete))){
                            // Stops any upload or media send in progress before the local message
                            // is deleted by its messageId.
                            SendMediaManager.getInstance().cancelSendingMedia(message.getConversationType(), message.getTargetId(), message.getMessageId());
                            RongIM.getInstance().cancelSendMediaMessage(message.getMessage(), null);
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        }else if(list.get(which).equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall))){
                            recallMsg(view.getContext(), message);
                        }else if(list.get(which).equals(view.getContext().getResources().getString(R.string.translate))){
                            // Forwards rather than resends: the content goes to
                            // ConversationActivity and the contact list opens.
                            resendMsg(view.getContext(), message);
                        }
                    }
                }).show();
    }

    private void recallMsg(Context context, UIMessage message) {
        RongIM.getInstance().recallMessage(message.getMessage(), getPushContent(context, message));
    }

    private void resendMsg(Context context, UIMessage message) {
        try {
            Intent intent = new Intent(context, RongContactListActivity.class);
            intent.putExtra("activity_type_key", 1);
            if (context instanceof ConversationActivity) {
                ((ConversationActivity) context).setMsgContent(message.getContent());//留着用于转发
            }
            ((Activity) context).startActivityForResult(intent, 32);
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the exception message as well; if an exception has no message, this call gets
            // null.
            Log.e(TAG, e.getMessage());
        }
    }

}
