package com.lanmerel.femv2.rongcloud.bean;

import io.rong.imlib.model.Conversation;

/**
 * A fixed entry of the conversation list that is not a real chat (online customer service,
 * reception hall, change seller, select support): its conversation type and target id, the title
 * and avatar shown, and its unread count.
 */
public class SpecialConversationBean {
    private Conversation.ConversationType conversationType;
    private String unionId;
    private String displayName;
    private String userAvatar;
    private int unreadCount;

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
