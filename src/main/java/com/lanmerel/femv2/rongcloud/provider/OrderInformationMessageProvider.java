/*
 * Renders goods-information messages as a card with title, description and picture, and a tap
 * opens the goods link in a shop page. A long press builds an options menu with a recall entry and
 * a forward entry labelled by the translate string. Recall is offered only for the current user's
 * own messages sent under 30 seconds ago. Picking forward opens the contact list and, when the
 * host is MyConversationActivity, hands it the message content before the contact list starts.
 * Recall goes through recallMessage with a push text naming the sender.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.RongContactListActivity;
import com.lanmerel.femv2.activity.ShopActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.rongcloud.message.OrderInformationMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imkit.widget.dialog.OptionsPopupDialog;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderInformationMessageProvider extends BaseMessageItemProvider<OrderInformationMessage> {

    private static final String TAG = OrderInformationMessageProvider.class.getSimpleName();

    public OrderInformationMessageProvider() {
        // Turns on read-state display for this message type through the base provider's config.
        mConfig.showReadState = true;
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rong_orderinformation_msg_item, null);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(final ViewHolder holder, ViewHolder parentHolder, OrderInformationMessage orderInformationMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView item_msg_title = holder.getView(R.id.item_msg_title);
        TextView item_msg_desc = holder.getView(R.id.item_msg_desc);
        ImageView item_msg_img = holder.getView(R.id.item_msg_img);
        TextView item_msg_send = holder.getView(R.id.item_msg_send);

        item_msg_title.setText(orderInformationMessage.getMsggoodsTitle());
        item_msg_desc.setText(orderInformationMessage.getMsggoodsDesc());

        // Glide loads the picture into the image view, tied to the holder's context.
        Glide.with(holder.getContext()).load(orderInformationMessage.getMsggoodsPic()).into(item_msg_img);
        // The send button in this layout is hidden for every message of this type.
        item_msg_send.setVisibility(View.GONE);
    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, OrderInformationMessage content, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        String link = (content).getMsggoodsLink();
        // Without a link the tap does nothing; either way false is returned so the tap is not
        // marked handled.
        if (link != null) {
            Intent intent = new Intent(viewHolder.getContext(), ShopActivity.class);
            intent.putExtra("load_url_key", link);
            viewHolder.getContext().startActivity(intent);
        }
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof OrderInformationMessage;
    }

    @Override
    protected boolean onItemLongClick(final ViewHolder holder, final OrderInformationMessage content, final UiMessage message,
                                      final int position, final List<UiMessage> list, final IViewProviderListener<UiMessage> listener) {
        final List<String> items = new ArrayList<>();
        final long delta = System.currentTimeMillis() - message.getSentTime();
        // 发送30秒内的自己的消息可撤回
        final long time = 30L;
        // Integer division drops the fraction: a delta of 29999 ms gives 29 and offers recall,
        // while 30000 ms gives 30 and does not; the sender must also be the current user.
        if (delta / 1000 < time && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
            items.add(holder.getContext().getString(R.string.rc_dialog_item_message_recall));
        }
        // This entry is always present, so the menu has one or two items.
        items.add(holder.getContext().getString(R.string.translate));
        OptionsPopupDialog.newInstance(holder.getContext(), items.toArray(new String[items.size()])).setOptionsPopupDialogListener(
                new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // The chosen entry is matched by its label rather than its index, since
                        // the recall entry may be absent and shift positions.
                        if (items.get(which).equals(holder.getContext().getString(R.string.rc_dialog_item_message_recall))) {
                            recallMsg(holder.getContext(), message);
                        } else if (items.get(which).equals(holder.getContext().getResources().getString(R.string.translate))) {
                            // If the context is not an Activity the cast below throws, and the
                            // catch prints it so the menu closes without forwarding.
                            try {
                                // 选择要转发的联系人
                                Intent intent = new Intent(holder.getContext(), RongContactListActivity.class);
                                intent.putExtra("activity_type_key", 1);
                                if(holder.getContext() instanceof MyConversationActivity){
                                    ((MyConversationActivity)holder.getContext()).setMsgContent(content);
                                }
                                ((Activity) holder.getContext()).startActivityForResult(intent, 32);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ).show();
        // Returns true to mark the long press handled.
        return true;
    }

    private void recallMsg(final Context context, final UiMessage uiMessage) {
        // Recall sends the push text built by getPushContent along with the message.
        RongIM.getInstance().recallMessage(uiMessage.getMessage(), getPushContent(context, uiMessage));
    }

    public String getPushContent(Context context, UiMessage message) {
        String content = "";
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());

        // Formats rc_user_recalled_message with the sender's name from RongUserInfoManager, or an
        // empty name when no user info is returned.
        content = context.getString(R.string.rc_user_recalled_message, userInfo != null ? userInfo.getName() : "");
        return content;
    }

    @Override
    public Spannable getSummarySpannable(Context context, OrderInformationMessage orderInformationMessage) {
        // No summary text for this message type.
        return null;
    }

}
