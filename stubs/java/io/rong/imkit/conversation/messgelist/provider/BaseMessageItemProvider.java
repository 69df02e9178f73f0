// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.messgelist.provider
// .BaseMessageItemProvider): draws one message row of the conversation screen, built in code: a
// time line (when 3 minutes passed since the previous message), the sender's portrait and name,
// and a bubble holding the content view that the subclass makes and fills. Clicks on the content
// go to onItemClick / onItemLongClick; the default long click shows the long-press menu of
// MessageItemLongClickActionManager.
package io.rong.imkit.conversation.messgelist.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.MessageItemLongClickAction;
import io.rong.imkit.MessageItemLongClickActionManager;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.utils.AppResources;
import io.rong.imkit.widget.adapter.IViewProvider;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imkit.widget.dialog.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public abstract class BaseMessageItemProvider<T extends MessageContent> implements IViewProvider<UiMessage> {
    private static final long TIME_GAP = 3 * 60 * 1000;

    /** What the row shows around the content. */
    public static class MessageItemProviderConfig {
        public boolean showReadState = false;
        public boolean showPortrait = true;
        public boolean centerInHorizontal = false;
        public boolean showContentBubble = true;
    }

    protected MessageItemProviderConfig mConfig = new MessageItemProviderConfig();

    /** The row's holder; it keeps the holder of the content view. */
    private static class MessageViewHolder extends ViewHolder {
        final ViewHolder contentHolder;
        final TextView time;
        final LinearLayout row;
        final ImageView leftPortrait;
        final ImageView rightPortrait;
        final LinearLayout column;
        final TextView name;
        final FrameLayout content;
        final TextView status;

        MessageViewHolder(Context context, View itemView, ViewHolder contentHolder, TextView time, LinearLayout row,
                          ImageView leftPortrait, ImageView rightPortrait, LinearLayout column, TextView name,
                          FrameLayout content, TextView status) {
            super(context, itemView);
            this.contentHolder = contentHolder;
            this.time = time;
            this.row = row;
            this.leftPortrait = leftPortrait;
            this.rightPortrait = rightPortrait;
            this.column = column;
            this.name = name;
            this.content = content;
            this.status = status;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int pad = AppResources.dp(context, 6);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView time = new TextView(context);
        time.setId(AppResources.id(context, "rc_time"));
        time.setGravity(Gravity.CENTER);
        root.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int portraitSize = AppResources.dp(context, 40);
        ImageView leftPortrait = new ImageView(context);
        leftPortrait.setId(AppResources.id(context, "rc_left_portrait"));
        row.addView(leftPortrait, new LinearLayout.LayoutParams(portraitSize, portraitSize));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, 0, pad, 0);
        TextView name = new TextView(context);
        name.setId(AppResources.id(context, "rc_title"));
        column.addView(name);
        FrameLayout content = new FrameLayout(context);
        content.setId(AppResources.id(context, "rc_content"));
        column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView status = new TextView(context);
        status.setId(AppResources.id(context, "rc_status"));
        column.addView(status);
        row.addView(column, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView rightPortrait = new ImageView(context);
        rightPortrait.setId(AppResources.id(context, "rc_right_portrait"));
        row.addView(rightPortrait, new LinearLayout.LayoutParams(portraitSize, portraitSize));
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewHolder contentHolder = onCreateMessageContentViewHolder(content, viewType);
        content.addView(contentHolder.itemView);
        return new MessageViewHolder(context, root, contentHolder, time, row, leftPortrait, rightPortrait, column,
                name, content, status);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindViewHolder(final ViewHolder holder, final UiMessage uiMessage, final int position,
                               final List<UiMessage> list, final IViewProviderListener<UiMessage> listener) {
        final MessageViewHolder row = (MessageViewHolder) holder;
        final Context context = holder.getContext();
        Message message = uiMessage.getMessage();
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;

        boolean showTime = position == 0 || position > list.size()
                || message.getSentTime() - list.get(position - 1).getSentTime() > TIME_GAP;
        row.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        row.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getSentTime()));

        boolean center = mConfig.centerInHorizontal;
        row.row.setGravity(center ? Gravity.CENTER_HORIZONTAL : (sent ? Gravity.END : Gravity.START));
        row.column.setGravity(center ? Gravity.CENTER_HORIZONTAL : (sent ? Gravity.END : Gravity.START));
        UserInfo sender = uiMessage.getUserInfo();
        ImageView portrait = sent ? row.rightPortrait : row.leftPortrait;
        row.leftPortrait.setVisibility(View.GONE);
        row.rightPortrait.setVisibility(View.GONE);
        if (!center && mConfig.showPortrait) {
            portrait.setVisibility(View.VISIBLE);
            portrait.setImageDrawable(null);
            if (sender != null && sender.getPortraitUri() != null) {
                Glide.with(portrait).load(sender.getPortraitUri()).into(portrait);
            }
        }
        boolean showName = !center && !sent && message.getConversationType() == Conversation.ConversationType.GROUP;
        row.name.setVisibility(showName ? View.VISIBLE : View.GONE);
        row.name.setText(sender != null ? sender.getName() : message.getSenderUserId());

        String status = "";
        if (sent && message.getSentStatus() == Message.SentStatus.SENDING) {
            status = "...";
        } else if (sent && message.getSentStatus() == Message.SentStatus.FAILED) {
            status = "!";
        } else if (sent && mConfig.showReadState && message.getSentStatus() == Message.SentStatus.READ) {
            status = AppResources.string(context, "rc_read_receipt_status", "read");
        }
        row.status.setText(status);
        row.status.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);

        if (mConfig.showContentBubble && !center) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(AppResources.dp(context, 6));
            bubble.setColor(sent ? Color.rgb(0xD6, 0xEC, 0xFF) : Color.WHITE);
            row.content.setBackground(bubble);
        } else {
            row.content.setBackground(null);
        }

        final T content = (T) message.getContent();
        View contentView = row.contentHolder.getConvertView();
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(row.contentHolder, content, uiMessage, position, list, listener);
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(row.contentHolder, content, uiMessage, position, list, listener);
            }
        });
        bindMessageContentViewHolder(row.contentHolder, holder, content, uiMessage, position, list, listener);
    }

    @Override
    public boolean isItemViewType(UiMessage item) {
        return isMessageViewType(item.getContent());
    }

    /** Whether this provider gives the conversation-list summary of that content. */
    public boolean isSummaryType(MessageContent content) {
        return isMessageViewType(content);
    }

    protected abstract ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, T t,
                                                         UiMessage uiMessage, int position, List<UiMessage> list,
                                                         IViewProviderListener<UiMessage> listener);

    protected abstract boolean onItemClick(ViewHolder holder, T t, UiMessage uiMessage, int position,
                                           List<UiMessage> list, IViewProviderListener<UiMessage> listener);

    /** Shows the long-press menu of the entries that apply to this message. */
    protected boolean onItemLongClick(ViewHolder holder, T t, final UiMessage uiMessage, int position,
                                      List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        final Context context = holder.getContext();
        final List<MessageItemLongClickAction> actions =
                MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);
        if (actions.isEmpty()) {
            return false;
        }
        String[] titles = new String[actions.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = actions.get(i).getTitle(context);
        }
        OptionsPopupDialog.newInstance(context, titles).setOptionsPopupDialogListener(
                new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        actions.get(which).onClick(context, uiMessage);
                    }
                }).show();
        return true;
    }

    protected abstract boolean isMessageViewType(MessageContent messageContent);

    /** The one-line text of the message in the conversation list; null lets the SDK decide. */
    public abstract Spannable getSummarySpannable(Context context, T t);
}
