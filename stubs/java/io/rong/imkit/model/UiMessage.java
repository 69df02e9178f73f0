// Stand-in for the RongCloud IM SDK (io.rong.imkit.model.UiMessage): a message as the conversation
// screen shows it (the stored Message plus its sending/transfer progress).
package io.rong.imkit.model;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UiMessage {
    private Message message;
    private int progress;

    public UiMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return message.getReceivedStatus();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** The sender as RongUserInfoManager knows him, or null. */
    public UserInfo getUserInfo() {
        return RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
    }
}
