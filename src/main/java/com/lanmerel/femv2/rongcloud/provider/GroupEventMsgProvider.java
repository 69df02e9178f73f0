/*
 * Renders group-member event messages as a chat item with a sentence and an optional button. On
 * each bind, getEventMsgToShow turns the message type and the user and admin names into a
 * localized sentence. The same sentence is passed on to the detail page when the button is tapped.
 * The button is shown only to the member the event is about, and never for an "AddGroupMember"
 * event, so an invitation has no reason page.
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
import com.lanmerel.femv2.activity.tech.GroupManageLimitDetail;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.message.GroupMemberEventMessage;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class GroupEventMsgProvider extends BaseMessageItemProvider<GroupMemberEventMessage> {

    private static final String TAG = GroupEventMsgProvider.class.getSimpleName();

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rong_yh_msg_item, null);
        return new ViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(final ViewHolder holder, ViewHolder parentHolder, final GroupMemberEventMessage groupMemberEventMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        TextView tvText = holder.getView(R.id.item_msg);
        TextView tvBtn = holder.getView(R.id.item_msg_btn);
        // eventStmt is final so the click listener below can carry the exact text shown in the
        // item.
        final String eventStmt = getEventMsgToShow(holder.getContext(), groupMemberEventMessage);
        tvText.setText(eventStmt);

        // Starts hidden, and any exception while reading the login info, for example when no user
        // is logged in, leaves it false so the button stays hidden.
        boolean bVis = false;
        try {
            bVis = UserLoginManager.getInstance().getLoginInfo().getUserId() == groupMemberEventMessage.getUserId() &&
                    !"AddGroupMember".equals(groupMemberEventMessage.getMsgType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Visibility is set on every bind because holders are reused; a holder that last showed a
        // visible button for another message is reset here.
        tvBtn.setVisibility(bVis ? View.VISIBLE : View.GONE);
        if (bVis) {
            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到原因展示页面

                    Intent intent = new Intent(holder.getContext(), GroupManageLimitDetail.class);
                    intent.putExtra("admin_name", groupMemberEventMessage.getAdminName());
                    intent.putExtra("admin_id", groupMemberEventMessage.getAdminId());
                    intent.putExtra("admin_ico", groupMemberEventMessage.getAdminIcon());
                    intent.putExtra("event_stmt", eventStmt);
                    intent.putExtra("reason_stmt", groupMemberEventMessage.getReason());

                    holder.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds the event sentence by picking a string resource per type, formatted with the user
     * name as the first argument and the admin name as the second, e.g. "BanGroupMember" yields
     * groupMemberManagerBan(userName, adminName). An unknown type returns the empty string. So
     * does any exception, including a null type reaching the switch.
     */
    private String getEventMsgToShow(Context context, GroupMemberEventMessage msg){
        String text = "";
        try {
            String userName = msg.getUserName();
            String adminName = msg.getAdminName();
            // When no context is given it falls back to the main activity held in AppContext, so
            // resources can still be resolved.
            if(context == null){
                context = AppContext.mainActivity;
            }
            switch (msg.getMsgType()) {
                case "RemoveGroupMember":
                    //管理员移除成员消息
                    text = context.getString(R.string.groupMemberManagerRemove, userName, adminName);
                    break;
                case "AddGroupMember":
                    //管理员邀请成员进入群组消息
                    text =  context.getString(R.string.groupMemberManagerAdd, userName, adminName);
                    break;
                case "ConfinedGroupMember":
                    //成员被限制发言消息
                    text =  context.getString(R.string.groupMemberManagerConfined, userName, adminName);
                    break;
                case "LiftConfinedGroupMember":
                    //成员被取消限制发言消息
                    text =  context.getString(R.string.groupMemberManagerLiftConfined, userName, adminName);
                    break;
                case "BanGroupMember":
                    //成员在群被封禁消息
                    text =  context.getString(R.string.groupMemberManagerBan, userName, adminName);
                    break;
                case "LiftBanGroupMember":
                    //成员在群取消被封禁消息
                    text =  context.getString(R.string.groupMemberManagerLiftBan, userName, adminName);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    @Override
    public Spannable getSummarySpannable(Context context, GroupMemberEventMessage groupMemberEventMessage) {
        // Returns no summary text for this message type.
        return null;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Routes every GroupMemberEventMessage to this provider.
        return messageContent instanceof GroupMemberEventMessage;
    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, GroupMemberEventMessage groupMemberEventMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Returns false, leaving the item itself without click handling; only the button above
        // reacts to taps.
        return false;
    }

}
