// Stand-in for the RongCloud IM SDK (io.rong.message.SightMessage): a short video message (local
// path / remote url, name, size, duration in seconds, thumbnail uri);
// JSON {"name","size","duration","localPath","sightUrl","thumbUri","extra"}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.File;

import org.json.JSONObject;

@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class SightMessage extends MediaMessageContent {
    private int duration;
    private long size;
    private Uri thumbUri;

    public static SightMessage obtain(Uri localPath, int duration) {
        SightMessage message = new SightMessage();
        message.setLocalPath(localPath);
        message.duration = duration;
        if (localPath != null && localPath.getPath() != null) {
            File file = new File(localPath.getPath());
            message.setName(file.getName());
            message.size = file.length();
        }
        return message;
    }

    public SightMessage() {
    }

    public SightMessage(byte[] data) {
        JSONObject json = parse(data);
        parseBaseJsonObject(json);
        setName(json.optString("name", null));
        size = json.optLong("size");
        duration = json.optInt("duration");
        setLocalPath(parseUri(json, "localPath"));
        setMediaUrl(parseUri(json, "sightUrl"));
        thumbUri = parseUri(json, "thumbUri");
    }

    public SightMessage(Parcel in) {
        readFromBaseInfoParcel(in);
        setName(ParcelUtils.readFromParcel(in));
        size = in.readLong();
        duration = in.readInt();
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
        thumbUri = ParcelUtils.readFromParcel(in, Uri.class);
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    @Override
    public byte[] encode() {
        return toBytes(getBaseJsonObject(), json -> {
            json.put("name", getName());
            json.put("size", size);
            json.put("duration", duration);
            putUri(json, "localPath", getLocalPath());
            putUri(json, "sightUrl", getMediaUrl());
            putUri(json, "thumbUri", thumbUri);
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToBaseInfoParcel(dest);
        ParcelUtils.writeToParcel(dest, getName());
        dest.writeLong(size);
        dest.writeInt(duration);
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getMediaUrl());
        ParcelUtils.writeToParcel(dest, thumbUri);
    }

    public static final Creator<SightMessage> CREATOR = creatorOf(SightMessage::new, SightMessage[]::new);
}
