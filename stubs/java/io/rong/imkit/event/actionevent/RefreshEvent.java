// Stand-in for the RongCloud IM SDK (io.rong.imkit.event.actionevent.RefreshEvent): something
// shown changed and should be drawn again: a message, or (message null) the conversation list.
package io.rong.imkit.event.actionevent;

import io.rong.imlib.model.Message;

public class RefreshEvent {
    private final Message message;

    public RefreshEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
