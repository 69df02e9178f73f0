/*
 * Renders order-detail messages as a card showing title, status, order number, goods count and an
 * image taken from the message link. A copy button puts the order number on the clipboard. The
 * constructor turns on the read-state display for this message type, and each bind rewires the
 * copy button to the holder it belongs to. Item taps are left unhandled and no summary text is
 * supplied.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.rongcloud.message.OrderDetailMessage;
import com.lanmerel.femv2.ui.UrlImageView;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class OrderDetailMessageProvider extends BaseMessageItemProvider<OrderDetailMessage> {

    private static final String TAG = OrderDetailMessageProvider.class.getSimpleName();

    public OrderDetailMessageProvider() {
        // mConfig comes from the base provider; setting showReadState here applies to every item
        // this provider draws.
        mConfig.showReadState = true;
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rong_orderdetail_msg_item, null);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(final ViewHolder holder, ViewHolder parentHolder, OrderDetailMessage content, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView item_msg_orderdetail_title = holder.getView(R.id.item_msg_orderdetail_title);
        TextView item_msg_orderdetail_status = holder.getView(R.id.item_msg_orderdetail_status);
        // Final so the click listener can read it; the listener reads the view's text at click
        // time, so it copies whatever order number this holder currently shows.
        final TextView item_msg_orderdetail_sn = holder.getView(R.id.item_msg_orderdetail_sn);
        TextView item_msg_orderdetail_goosnum = holder.getView(R.id.item_msg_orderdetail_goosnum);
        TextView item_msg_orderdetail_copy = holder.getView(R.id.item_msg_orderdetail_copy);
        UrlImageView item_msg_orderdetail_img = holder.getView(R.id.item_msg_orderdetail_img);

        item_msg_orderdetail_title.setText(content.getOrderTitle());
        item_msg_orderdetail_status.setText(content.getOrderStatus());
        item_msg_orderdetail_sn.setText(content.getOrderSn());
        item_msg_orderdetail_goosnum.setText(content.getOrderGoodsNum());
        // The link field is used as the image URL.
        item_msg_orderdetail_img.setImageURL(content.getLink());

        // The copied text is trimmed, so surrounding whitespace in the displayed number is not
        // copied, and the toast repeats the same trimmed number.
        item_msg_orderdetail_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取剪贴板管理服务
                ClipboardManager cm = (ClipboardManager) holder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                //将文本内容放到系统剪贴板里
                cm.setText(item_msg_orderdetail_sn.getText().toString().trim());
                //弹出提示，告知用户已复制到剪贴板
                Toast.makeText(holder.getContext(), "订单号已经复制：" + item_msg_orderdetail_sn.getText().toString().trim(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Routes every OrderDetailMessage to this provider.
        return messageContent instanceof OrderDetailMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, OrderDetailMessage orderDetailMessage) {
        return null;
    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, OrderDetailMessage content, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Returns false so a tap on the card itself is not handled here.
        return false;
    }
}
