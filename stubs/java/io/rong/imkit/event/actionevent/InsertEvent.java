// Stand-in for the RongCloud IM SDK (io.rong.imkit.event.actionevent.InsertEvent): a message inserted into a
// conversation without being sent.
package io.rong.imkit.event.actionevent;

import io.rong.imlib.model.Message;

public class InsertEvent {
    private final Message message;

    public InsertEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
