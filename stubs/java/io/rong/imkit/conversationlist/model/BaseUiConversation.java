// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversationlist.model.BaseUiConversation): a
// conversation as the list shows it: the stored Conversation (mCore), its title from the user/group
// cache (a user's alias first; else the stored title; else the target id) and the summary of its
// latest message.
package io.rong.imkit.conversationlist.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class BaseUiConversation {
    public Conversation mCore;
    public Spannable mConversationContent;

    public BaseUiConversation(Context context, Conversation conversation) {
        mCore = conversation;
        String title = null;
        String portrait = null;
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (group != null) {
                title = group.getName();
                portrait = group.getPortraitUri() == null ? null : group.getPortraitUri().toString();
            }
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            if (user != null) {
                title = TextUtils.isEmpty(user.getAlias()) ? user.getName() : user.getAlias();
                portrait = user.getPortraitUri() == null ? null : user.getPortraitUri().toString();
            }
        }
        if (!TextUtils.isEmpty(title)) {
            conversation.setConversationTitle(title);
        } else if (TextUtils.isEmpty(conversation.getConversationTitle())) {
            conversation.setConversationTitle(conversation.getTargetId());
        }
        if (conversation.getPortraitUrl() == null) {
            conversation.setPortraitUrl(portrait);
        }
        mConversationContent = conversation.getLatestMessage() == null ? new SpannableString("")
                : RongConfigCenter.conversationConfig().getMessageSummary(context, conversation.getLatestMessage());
    }
}
