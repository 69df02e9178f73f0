/*
 * Shows high-quality voice messages with the kit's default row and adds its own long-press menu.
 * The menu always offers delete and the translate entry, and adds recall only for the user's own
 * messages under 30 seconds old. The chosen label is matched by its text and leads to delete,
 * recall, or the contact list.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import io.rong.imkit.widget.provider.HQVoiceMessageItemProvider;
import io.rong.message.HQVoiceMessage;

import java.util.ArrayList;
import java.util.List;

@ProviderTag(messageContent = HQVoiceMessage.class, showReadState = true)
public class HQVoiceMessageProvider extends HQVoiceMessageItemProvider {
    private static final String TAG = "HQVoiceMessageProvider";
    /**
     * Both overrides only delegate, so the superclass builds and binds the row.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        return super.newView(context,group);
    }

    @Override
    public void bindView(View v, int position, HQVoiceMessage content, UIMessage message) {
        super.bindView(v, position, content, message);
    }

    @Override
    public void onItemLongClick(final View view, int position, final HQVoiceMessage content, final UIMessage message) {
        final List<String> list = new ArrayList<>();
        list.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete));
        // Message age uses the local clock without the server delta. For example, sent at 10,000
        // ms and now 35,000 ms gives 25 seconds, which is under 30, so recall is offered to the
        // sender.
        if (((System.currentTimeMillis() - message.getSentTime()) / 1000) < 30 && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId()))
            list.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall));

        list.add(view.getContext().getResources().getString(R.string.translate));
        // The array is only for display. The listener looks up the label in list, whose order
        // matches it.
        String[] items = list.toArray(new String[list.size()]);
        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                if (list.get(which).equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete))) {
                    // Stops the kit's pending media send for this message, cancels any upload,
                    // then deletes the message locally.
                    SendMediaManager.getInstance().cancelSendingMedia(message.getConversationType(), message.getTargetId(), message.getMessageId());
                    RongIM.getInstance().cancelSendMediaMessage(message.getMessage(),
                            null);
                    RongIM.getInstance().deleteMessages(
                            new int[]{message.getMessageId()}, null);

                }  else if(list.get(which).equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall))){
                    recallMsg(view.getContext(),message);
                }
                else if(list.get(which).equals(view.getContext().getResources().getString(R.string.translate)))
                {
                    resendMsg(view.getContext(),message);
                }
            }
        }).show();
    }
    private void recallMsg(Context context, final UIMessage uiMessage) {
        RongIM.getInstance().recallMessage(uiMessage.getMessage(), getPushContent(context, uiMessage));
    }
    /**
     * Stores the content in ConversationActivity, then opens the contact list for result with
     * activity_type_key 1 and request code 32. Any exception, such as a context that is not an
     * Activity, is printed and logged.
     */
    private void resendMsg(Context context, final UIMessage uiMessage) {
        try {
            Intent intent = new Intent(context, RongContactListActivity.class);
            intent.putExtra("activity_type_key", 1);
            if(context instanceof ConversationActivity){
                 ((ConversationActivity)context).setMsgContent(uiMessage.getContent());
            }
            ((Activity) context).startActivityForResult(intent, 32);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());

        }
    }
}
