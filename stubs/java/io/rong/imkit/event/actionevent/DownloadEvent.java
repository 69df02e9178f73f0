// Stand-in for the RongCloud IM SDK (io.rong.imkit.event.actionevent.DownloadEvent): progress of a media download.
// Nothing is downloaded here (media stay local), so none is ever sent.
package io.rong.imkit.event.actionevent;

import io.rong.imlib.model.Message;

public class DownloadEvent {
    private final Message message;
    private final int progress;

    public DownloadEvent(Message message, int progress) {
        this.message = message;
        this.progress = progress;
    }

    public Message getMessage() {
        return message;
    }

    public int getProgress() {
        return progress;
    }
}
