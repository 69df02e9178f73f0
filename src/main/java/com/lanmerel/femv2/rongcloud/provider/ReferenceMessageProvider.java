/*
 * Shows quoted (reference) messages in a RongIM conversation and handles their long-press menu.
 * bindView lets the parent build the row, then overwrites the quoted-content text for text and
 * nested-reference quotes. A long press lists delete, an optional recall, quote and forward, and
 * compares the chosen label with the same string resources to pick the action. Quoting and
 * forwarding need the hosting ConversationActivity.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.tech.ConversationActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendMediaManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.reference.ReferenceMessageItemProvider;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this provider for ReferenceMessage content, with read state shown.
 */
@ProviderTag(messageContent = ReferenceMessage.class, showReadState = true)
public class ReferenceMessageProvider extends ReferenceMessageItemProvider {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = super.newView(context, group);
        return view;
    }

    @Override
    public void bindView(View view, int position, ReferenceMessage content, UIMessage message) {
        // The parent must bind first so that this text view, which it fills, is then overwritten
        // with the custom text.
        super.bindView(view, position, content, message);
        TextView textView = view.findViewById(R.id.rc_msg_tv_reference_content);
        // Only TextMessage and ReferenceMessage quotes are replaced; for any other quoted type, or
        // null content, the parent's text stays.
        if (content != null && content.getReferenceContent() != null) {
            if (content.getReferenceContent() instanceof TextMessage) {
                TextMessage referenceContent = (TextMessage) content.getReferenceContent();
                textView.setText(referenceContent.getContent());
            } else if (content.getReferenceContent() instanceof ReferenceMessage) {
                ReferenceMessage referenceContent = (ReferenceMessage) content.getReferenceContent();
                textView.setText((referenceContent).getEditSendText());
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, ReferenceMessage content, UIMessage message) {
        final List<String> list = new ArrayList<>();
        list.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete));
        // Elapsed time in whole seconds, taken from the local clock with no server delta; a
        // message sent 29.9 s ago gives 29 and still offers recall.
        long delTime = (System.currentTimeMillis() - message.getSentTime()) / (1000);
        if (delTime < 30 && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
            list.add(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall));
        }
        list.add(view.getContext().getResources().getString(R.string.rc_reference));
        list.add(view.getContext().getResources().getString(R.string.translate));
        // Items are delete, recall if offered, quote and forward, so a given index means different
        // actions depending on whether recall is present.
        OptionsPopupDialog.newInstance(view.getContext(), list.toArray(new String[list.size()]))
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // Each check looks the label up again from resources and matches it
                        // against the chosen item's text.
                        if (list.get(which).equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete))) {
                            // Cancels any pending media upload and the media send before the
                            // message is deleted by its messageId.
                            SendMediaManager.getInstance().cancelSendingMedia(message.getConversationType(), message.getTargetId(), message.getMessageId());
                            RongIM.getInstance().cancelSendMediaMessage(message.getMessage(), null);
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        } else if (list.get(which).equals(view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall))) {
                            // Recalls through RongIM, with push text from the inherited
                            // getPushContent.
                            recallMsg(view.getContext(), message);
                        } else if (list.get(which).equals(view.getContext().getResources().getString(R.string.translate))) {
                            // Despite its name, resendMsg forwards the message through the contact
                            // list.
                            resendMsg(view.getContext(), message);
                        } else if (list.get(which).equals(view.getContext().getResources().getString(R.string.rc_reference))) {
                            ((ConversationActivity) view.getContext()).showReference(message);
                        }
                    }
                }).show();
    }

    private void recallMsg(Context context, UIMessage message) {
        RongIM.getInstance().recallMessage(message.getMessage(), getPushContent(context, message));
    }

    private void resendMsg(Context context, UIMessage message) {
        try {
            // Stores the content on ConversationActivity for later forwarding, then opens the
            // contact list for a result.
            Intent intent = new Intent(context, RongContactListActivity.class);
            intent.putExtra("activity_type_key", 1);
            if (context instanceof ConversationActivity) {
                ((ConversationActivity) context).setMsgContent(message.getContent());//留着用于转发
            }
            ((Activity) context).startActivityForResult(intent, 32);
        } catch (Exception e) {
            // A context that isn't an Activity fails the cast, and the failure is only printed
            // here.
            e.printStackTrace();
        }
    }
}
