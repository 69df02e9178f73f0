/*
 * Customizes the RongCloud voice-message bubble: a long press opens a dialog with delete, recall
 * (for the user's own messages under 30 seconds old) and forward entries. View creation and
 * binding delegate unchanged to VoiceMessageItemProvider. Recall and delete pass their work to
 * RongIM without inspecting results. Forward stores the message content on a ConversationActivity
 * and opens the contact list.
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
import io.rong.imkit.widget.provider.VoiceMessageItemProvider;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

@ProviderTag(messageContent = VoiceMessage.class, showReadState = true)
public class VoiceMessageProvider extends VoiceMessageItemProvider {

    private static final String TAG = VoiceMessageProvider.class.getSimpleName();

    public VoiceMessageProvider(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return super.newView(context, viewGroup);
    }

    @Override
    public void bindView(View v, int position, VoiceMessage data, UIMessage message) {

        super.bindView(v, position, data, message);
    }


    @Override
    public void onItemLongClick(final View view, int position, VoiceMessage content, final UIMessage message) {

        final List<String> list = new ArrayList<String>();

        // Delete is always first. Recall appears only inside the 30-second window, so index
        // lookups go through the list rather than fixed positions.
        list.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete));

        // Integer seconds since sending. For example, 29.9 s truncates to 29 and offers recall,
        // while 30 s does not; the current user must also be the sender.
        long timeTemp = (System.currentTimeMillis() - message.getSentTime()) / 1000;
        if (timeTemp < 30 && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
            list.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall));
        }

        list.add(view.getContext().getResources().getString(R.string.translate));

        OptionsPopupDialog.newInstance(view.getContext(), list.toArray(new String[list.size()]))
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        if (list.get(which).equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete))) {
                            // Any in-progress upload or send is cancelled through both managers
                            // before the local delete. All three calls pass no callback, so
                            // failures are ignored.
                            SendMediaManager.getInstance().cancelSendingMedia(message.getConversationType(), message.getTargetId(), message.getMessageId());
                            RongIM.getInstance().cancelSendMediaMessage(message.getMessage(), null);
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        } else if (list.get(which).equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall))) {
                            recallMsg(view.getContext(), message);
                        } else if (list.get(which).equals(view.getContext().getResources().getString(R.string.translate))) {
                            resendMsg(view.getContext(), message);
                        }
                    }
                }).show();
    }

    private void recallMsg(Context context, UIMessage message) {
        // Uses the default push text from getPushContent and passes no callback, so the outcome is
        // not handled here.
        RongIM.getInstance().recallMessage(message.getMessage(), getPushContent(context, message));
    }


    private void resendMsg(Context context, UIMessage message) {

        // Identical to the text provider's forward path. Content is stored on the
        // ConversationActivity, and the contact list starts with request code 32. A non-Activity
        // context's ClassCastException is caught and logged.
        try {
            Intent intent = new Intent(context, RongContactListActivity.class);
            intent.putExtra("activity_type_key", 1);
            if (context instanceof ConversationActivity) {
                ((ConversationActivity) context).setMsgContent(message.getContent());    //只有这里要存 转发时用
            }
            ((Activity) context).startActivityForResult(intent, 32);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }
}
