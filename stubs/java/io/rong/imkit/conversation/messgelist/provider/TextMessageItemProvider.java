// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.messgelist.provider
// .TextMessageItemProvider): shows a TextMessage. The content view is the app's layout
// "rc_text_message_item" when it has one, else a TextView; either way the text goes to the view
// with id "rc_text".
package io.rong.imkit.conversation.messgelist.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.UiMessage;
import io.rong.imkit.utils.AppResources;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;

public class TextMessageItemProvider extends BaseMessageItemProvider<TextMessage> {

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layout = AppResources.layout(context, "rc_text_message_item");
        View view;
        if (layout != 0) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        } else {
            TextView text = new TextView(context);
            text.setId(AppResources.id(context, "rc_text"));
            int pad = AppResources.dp(context, 8);
            text.setPadding(pad, pad, pad, pad);
            view = text;
        }
        return new ViewHolder(context, view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, TextMessage message,
                                                UiMessage uiMessage, int position, List<UiMessage> list,
                                                IViewProviderListener<UiMessage> listener) {
        TextView text = holder.getView(AppResources.id(holder.getContext(), "rc_text"));
        if (text != null) {
            text.setText(message.getContent());
        }
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, TextMessage message, UiMessage uiMessage, int position,
                                  List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof TextMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, TextMessage message) {
        return new SpannableString(message.getContent() == null ? "" : message.getContent());
    }
}
