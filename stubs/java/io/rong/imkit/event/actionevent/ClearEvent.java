// Stand-in for the RongCloud IM SDK (io.rong.imkit.event.actionevent.ClearEvent): all messages of a conversation
// cleared.
package io.rong.imkit.event.actionevent;

import io.rong.imlib.model.Conversation;

public class ClearEvent {
    private final Conversation.ConversationType conversationType;
    private final String targetId;

    public ClearEvent(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
