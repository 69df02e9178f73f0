// Stand-in for the RongCloud IM SDK (io.rong.message.MediaMessageContent): base of message bodies
// that carry a file: local path, remote (media) url and name; the shared JSON/Parcel base info
// (the extra) that subclasses write first is MessageContent's.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String name;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
