/*
 * Draws a shared-text chat item by putting the message's title, content and link into three text
 * views of an inflated layout. Read state is shown, items give no summary, and taps do nothing.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.rongcloud.message.ShareTextToACDPMessage;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class ShareTextACDPMessageProvider extends BaseMessageItemProvider<ShareTextToACDPMessage> {
    private static final String TAG = "ShareTextACDPMessageProvider";
    public ShareTextACDPMessageProvider()
    {
        mConfig.showReadState = true;
    }
    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated without a parent, so the holder wraps the bare view built from
        // the share layout.
        int layoutResId = R.layout.rong_sharetextacdp_msg_item;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, null);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, ShareTextToACDPMessage shareTextToACDPMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView tvTitle = viewHolder.getView(R.id.item_msg_sharetextacdp_title);
        TextView tvContent = viewHolder.getView(R.id.item_msg_sharetextacdp_content);
        TextView tvLink = viewHolder.getView(R.id.item_msg_sharetextacdp_link);

        // Each field is set directly from the message; the three views are refreshed on every
        // bind, so recycled holders show the current message.
        tvTitle.setText(shareTextToACDPMessage.getTitle());
        tvContent.setText(shareTextToACDPMessage.getContent());
        tvLink.setText(shareTextToACDPMessage.getLink());
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof ShareTextToACDPMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, ShareTextToACDPMessage shareTextToACDPMessage) {
        return null;
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, ShareTextToACDPMessage data, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Returning false reports the tap as not handled by this provider.
        return false;
    }

}
