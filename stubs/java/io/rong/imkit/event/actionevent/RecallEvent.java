// Stand-in for the RongCloud IM SDK (io.rong.imkit.event.actionevent.RecallEvent): a message recalled (removed
// from the store) in a conversation.
package io.rong.imkit.event.actionevent;

import io.rong.imlib.model.Conversation;

public class RecallEvent {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final int messageId;

    public RecallEvent(Conversation.ConversationType conversationType, String targetId, int messageId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getMessageId() {
        return messageId;
    }
}
