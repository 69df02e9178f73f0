// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversationlist.provider
// .BaseConversationProvider): the row of the conversation list, for every conversation unless the
// app registers its own. The row is the app's layout "rc_conversationlist_item" when it has one,
// else built in code; it shows portrait, title, latest message summary, time and unread count in
// the views with ids rc_conversation_portrait / _title / _content / _date / _unread_count.
package io.rong.imkit.conversationlist.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.utils.AppResources;
import io.rong.imkit.widget.adapter.IViewProvider;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;

import java.util.List;

public class BaseConversationProvider implements IViewProvider<BaseUiConversation> {

    @Override
    public boolean isItemViewType(BaseUiConversation item) {
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layout = AppResources.layout(context, "rc_conversationlist_item");
        if (layout != 0) {
            return new ViewHolder(context, LayoutInflater.from(context).inflate(layout, parent, false));
        }
        int pad = AppResources.dp(context, 10);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView portrait = new ImageView(context);
        portrait.setId(AppResources.id(context, "rc_conversation_portrait"));
        int size = AppResources.dp(context, 48);
        row.addView(portrait, new LinearLayout.LayoutParams(size, size));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        TextView title = new TextView(context);
        title.setId(AppResources.id(context, "rc_conversation_title"));
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);
        TextView content = new TextView(context);
        content.setId(AppResources.id(context, "rc_conversation_content"));
        content.setSingleLine(true);
        content.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(content);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout side = new LinearLayout(context);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setGravity(Gravity.END);
        TextView date = new TextView(context);
        date.setId(AppResources.id(context, "rc_conversation_date"));
        side.addView(date);
        TextView unread = new TextView(context);
        unread.setId(AppResources.id(context, "rc_conversation_unread_count"));
        unread.setTextColor(Color.RED);
        side.addView(unread);
        row.addView(side);
        return new ViewHolder(context, row);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, BaseUiConversation item, int position, List<BaseUiConversation> list,
                               IViewProviderListener<BaseUiConversation> listener) {
        Context context = holder.getContext();
        TextView title = holder.getView(AppResources.id(context, "rc_conversation_title"));
        if (title != null) {
            title.setText(item.mCore.getConversationTitle());
        }
        TextView content = holder.getView(AppResources.id(context, "rc_conversation_content"));
        if (content != null) {
            content.setText(item.mConversationContent);
        }
        TextView date = holder.getView(AppResources.id(context, "rc_conversation_date"));
        if (date != null) {
            long time = item.mCore.getSentTime();
            date.setText(time > 0 ? DateFormat.format("MM-dd HH:mm", time) : "");
        }
        TextView unread = holder.getView(AppResources.id(context, "rc_conversation_unread_count"));
        if (unread != null) {
            int count = item.mCore.getUnreadMessageCount();
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
        }
        ImageView portrait = holder.getView(AppResources.id(context, "rc_conversation_portrait"));
        if (portrait != null) {
            portrait.setImageDrawable(null);
            if (!TextUtils.isEmpty(item.mCore.getPortraitUrl())) {
                Glide.with(portrait).load(item.mCore.getPortraitUrl()).into(portrait);
            }
        }
        holder.getConvertView().setBackgroundColor(item.mCore.isTop() ? Color.rgb(0xF2, 0xF2, 0xF2) : Color.TRANSPARENT);
    }
}
