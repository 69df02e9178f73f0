// Stand-in for the RongCloud IM SDK (io.rong.message.ImageMessage): an image message (thumbnail
// uri, local uri, remote url, full-size flag); JSON {"thumUri","localPath","imageUri","full","extra"}.
// No thumbnail is computed: without one the local image stands for it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private boolean full;

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        message.full = isFull;
        if (localUri != null) {
            message.setName(localUri.getLastPathSegment());
        }
        return message;
    }

    public static ImageMessage obtain(Uri localUri, boolean isFull) {
        return obtain(localUri, localUri, isFull);
    }

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = parse(data);
        parseBaseJsonObject(json);
        thumUri = parseUri(json, "thumUri");
        setLocalPath(parseUri(json, "localPath"));
        setMediaUrl(parseUri(json, "imageUri"));
        full = json.optBoolean("full");
    }

    public ImageMessage(Parcel in) {
        readFromBaseInfoParcel(in);
        thumUri = ParcelUtils.readFromParcel(in, Uri.class);
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
        full = in.readInt() == 1;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public boolean isFull() {
        return full;
    }

    @Override
    public byte[] encode() {
        return toBytes(getBaseJsonObject(), json -> {
            putUri(json, "thumUri", thumUri);
            putUri(json, "localPath", getLocalPath());
            putUri(json, "imageUri", getMediaUrl());
            json.put("full", full);
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToBaseInfoParcel(dest);
        ParcelUtils.writeToParcel(dest, thumUri);
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getMediaUrl());
        dest.writeInt(full ? 1 : 0);
    }

    public static final Creator<ImageMessage> CREATOR = creatorOf(ImageMessage::new, ImageMessage[]::new);
}
