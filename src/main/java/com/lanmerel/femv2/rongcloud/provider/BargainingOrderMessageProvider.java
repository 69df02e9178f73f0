/*
 * Renders a custom bargaining-order chat message as a card and lets the user resend it from the
 * card. isMessageViewType claims BargainingOrderMessage contents, onCreateMessageContentViewHolder
 * inflates the card layout, and bindMessageContentViewHolder fills the order fields and wires the
 * send button. onItemClick opens the order link in ShopActivity. The send button's state lives in
 * the message's msgsendstatus string: "0" shows it, "1" hides it, and the button's click chain
 * replaces the shown message with a copy whose status is "1".
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.ShopActivity;
import com.lanmerel.femv2.rongcloud.message.BargainingOrderMessage;

import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class BargainingOrderMessageProvider extends BaseMessageItemProvider<BargainingOrderMessage> {
    private static final String TAG = BargainingOrderMessageProvider.class.getSimpleName();

    public BargainingOrderMessageProvider() {
        // Turns on the read-state indicator that the base provider draws for this item type.
        mConfig.showReadState = true;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof BargainingOrderMessage;
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int i) {
        // The view is inflated without a parent, so layout params from the XML root are not
        // applied; the holder wraps it with the parent's context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rong_bargainingorder_msg_item, null);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder messageViewHolder, BargainingOrderMessage bargainingOrderMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView ordertitle = (TextView) holder.getView(R.id.item_msg_ordertitle);
        TextView ordersn = (TextView) holder.getView(R.id.item_msg_ordersn);
        TextView productprice = (TextView) holder.getView(R.id.item_msg_productprice);
        TextView expressprice = (TextView) holder.getView(R.id.item_msg_expressprice);
        TextView totalprice = (TextView) holder.getView(R.id.item_msg_totalprice);
        TextView sendtext = (TextView) holder.getView(R.id.item_msg_send);

        ordertitle.setText(bargainingOrderMessage.getOrderTitle());
        ordersn.setText(bargainingOrderMessage.getOrderSn());
        productprice.setText(bargainingOrderMessage.getProductPrice());
        expressprice.setText(bargainingOrderMessage.getExpressPrice());
        totalprice.setText(bargainingOrderMessage.getTotalPrice());
        sendtext.setText(bargainingOrderMessage.getButtonTip());

        // Values other than "1" and "0", null included, change nothing, so the button keeps
        // whatever visibility the view holder already had.
        if ("1".equals(bargainingOrderMessage.getMsgsendstatus())) {
            sendtext.setVisibility(View.GONE);
        } else if ("0".equals(bargainingOrderMessage.getMsgsendstatus())) {
            sendtext.setVisibility(View.VISIBLE);
        }


        sendtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the single latest message in the private conversation with the order's
                // user. Only whether the list is non-empty is checked, so an empty conversation
                // makes the click do nothing.
                RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, bargainingOrderMessage.getMsguserid(), 1, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (messages.size() > 0) {
                            // Deletion takes an array of ids; this one holds only the id of the
                            // tapped card's message.
                            int[] msgids = new int[1];
                            msgids[0] = uiMessage.getMessage().getMessageId();

                            // The tapped message is deleted first, and the replacement is sent
                            // only after the delete succeeds, so a failed delete leaves the old
                            // card and sends nothing.
                            IMCenter.getInstance().deleteMessages(Conversation.ConversationType.PRIVATE, uiMessage.getTargetId(), msgids, new RongIMClient.ResultCallback<Boolean>() {

                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    // Resend the order as already sent so the send button stays hidden
                                    String userid = bargainingOrderMessage.getMsguserid();
                                    // Builds the copy from the tapped message's getters, passing
                                    // total price before express price; the last two arguments are
                                    // the user id and the status "1".
                                    BargainingOrderMessage bargainingOrderMessage1 = new BargainingOrderMessage(
                                            bargainingOrderMessage.getOrderTitle(),
                                            bargainingOrderMessage.getOrderSn(),
                                            bargainingOrderMessage.getProductPrice(),
                                            bargainingOrderMessage.getTotalPrice(),
                                            bargainingOrderMessage.getExpressPrice(),
                                            bargainingOrderMessage.getButtonTip(),
                                            bargainingOrderMessage.getLink(),
                                            userid,
                                            "1");
                                    Message message = Message.obtain(bargainingOrderMessage.getMsguserid(), Conversation.ConversationType.PRIVATE, bargainingOrderMessage1);
                                    // Sends the copy into the private conversation with the
                                    // order's user, passing a fixed string and null alongside it;
                                    // the attach and error callbacks do nothing.
                                    RongIM.getInstance().sendMessage(message, "时间自定义消息1111", null, new IRongCallback.ISendMessageCallback() {
                                        @Override
                                        public void onAttached(Message message) {
                                        }
                                        @Override
                                        public void onSuccess(Message message) {
                                            // Also marks the in-memory original as sent, so if
                                            // this message object is bound again its button is
                                            // hidden.
                                            bargainingOrderMessage.setMsgsendstatus("1");
                                        }
                                        @Override
                                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                        }
                                    });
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
        });
    }

    @Override
    public Spannable getSummarySpannable(Context context, BargainingOrderMessage bargainingOrderMessage) {
        // No summary text is produced for this message type; the caller receives null.
        return null;
    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, BargainingOrderMessage bargainingOrderMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Only a non-null link opens ShopActivity, passed under the "load_url_key" extra; an empty
        // string still launches it.
        String linktext = bargainingOrderMessage.getLink();
        if (null != linktext) {
            Intent intent = new Intent(viewHolder.getContext(), ShopActivity.class);
            intent.putExtra("load_url_key", linktext);
            viewHolder.getContext().startActivity(intent);
        }

        // Returns false whether or not an activity was started.
        return false;
    }

}
