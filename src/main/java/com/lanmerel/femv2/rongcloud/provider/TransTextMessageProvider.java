/*
 * Shows a text message as a chat item without a portrait, over a transparent row background. The
 * long-press menu is driven by a listener attached to the inner ll_trans layout each time an item
 * is bound. That menu offers copy, which puts the message text on the clipboard and shows a
 * confirmation toast. The provider-level long-click hook only logs and reports the event as
 * handled.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.rongcloud.message.TransTextMessage;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.log.FLog;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imkit.widget.dialog.OptionsPopupDialog;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;

public class TransTextMessageProvider extends BaseMessageItemProvider<TransTextMessage> {
    private static final String TAG = TransTextMessageProvider.class.getSimpleName();

    public TransTextMessageProvider()
    {
        mConfig.showReadState = true;
        // Portraits are hidden while read state stays on.
        mConfig.showPortrait = false;
    }
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        int layoutResId = R.layout.rong_fast_trans_msg_item;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, null);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, TransTextMessage transTextMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView msg = viewHolder.getView(R.id.item_msg);
        LinearLayout ll_trans = viewHolder.getView(R.id.ll_trans);
        // The text view is set on every bind, so recycled holders always show the current message.
        msg.setText(transTextMessage.getContent());
       ((View)viewHolder.getConvertView().getParent()).setBackgroundColor(viewHolder.getContext().getColor(R.color.transparent));

       // The listener is replaced on each bind, so it always refers to the message bound to this
       // holder.
       ll_trans.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View v) {

               // The menu is built from a one-entry array, and the clicked entry is matched back
               // by comparing its localized text.
               final String[] items = {viewHolder.getContext().getString(R.string.rc_dialog_item_message_copy)};
               OptionsPopupDialog.newInstance(viewHolder.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                   @Override
                   public void onOptionsItemClicked(int which) {
                       if (items[which].equals(viewHolder.getContext().getString(R.string.rc_dialog_item_message_copy))) {
                           try{
                               ClipboardManager clipboard = (ClipboardManager) viewHolder.getContext()
                                       .getSystemService(Context.CLIPBOARD_SERVICE);
                               if (clipboard != null) {
                                   // The clip has a null label and holds the plain message
                                   // content; the toast is shown only when the clipboard service
                                   // is available, and any exception is printed and ignored.
                                   clipboard.setPrimaryClip(ClipData.newPlainText(null, transTextMessage.getContent()));
                                   ToastUtil.showTipMessage(viewHolder.getContext(), viewHolder.getContext().getString(R.string.string_copy_sucess));
                               }
                           }catch (Exception e){
                               e.printStackTrace();
                           }
                       }else if (items[which].equals(viewHolder.getContext().getString(R.string.translate))) {
                           try{
                               Intent intent = new Intent(viewHolder.getContext(), RongContactListActivity.class);
                               intent.putExtra("activity_type_key", 1);
                               if (viewHolder.getContext() instanceof MyConversationActivity) {
                                   TextMessage redirectMsg = TextMessage.obtain(transTextMessage.getContent());
                                   MyConversationActivity myConversationActivity = (MyConversationActivity)viewHolder.getContext();
                                   myConversationActivity.setMsgContent(redirectMsg);
                               }
                               ((Activity)viewHolder.getContext()).startActivityForResult(intent, 32);
                           }catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                   }
               }).show();
               // Returning false leaves the long press unconsumed by this view listener.
               return false;
           }
       });
    }

    @Override
    protected boolean onItemLongClick(ViewHolder viewHolder, TransTextMessage transTextMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Logs and returns true to report the long click as handled here; the copy menu comes from
        // the listener set on ll_trans during bind.
        FLog.testLog(TAG, "=========TransTextMessageProvider==========>>>111");
        return true;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // This provider draws only TransTextMessage content.
        return messageContent instanceof TransTextMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, TransTextMessage transTextMessage) {
        return null;
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, TransTextMessage data, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Taps on the item are not handled and return false.
        return false;
    }
}
