// Stand-in for the RongCloud IM SDK (io.rong.message.HQVoiceMessage): a voice message sent as a
// media file (local path / remote url, name, duration in seconds);
// JSON {"name","localPath","remoteUrl","duration","extra"}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import org.json.JSONObject;

@MessageTag(value = "RC:HQVCMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class HQVoiceMessage extends MediaMessageContent {
    private int duration;

    public static HQVoiceMessage obtain(Uri localPath, int duration) {
        HQVoiceMessage message = new HQVoiceMessage();
        message.setLocalPath(localPath);
        message.setName(localPath == null ? null : localPath.getLastPathSegment());
        message.duration = duration;
        return message;
    }

    public HQVoiceMessage() {
    }

    public HQVoiceMessage(byte[] data) {
        JSONObject json = parse(data);
        parseBaseJsonObject(json);
        setName(json.optString("name", null));
        setLocalPath(parseUri(json, "localPath"));
        setMediaUrl(parseUri(json, "remoteUrl"));
        duration = json.optInt("duration");
    }

    public HQVoiceMessage(Parcel in) {
        readFromBaseInfoParcel(in);
        setName(ParcelUtils.readFromParcel(in));
        setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
        setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
        duration = in.readInt();
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public byte[] encode() {
        return toBytes(getBaseJsonObject(), json -> {
            json.put("name", getName());
            putUri(json, "localPath", getLocalPath());
            putUri(json, "remoteUrl", getMediaUrl());
            json.put("duration", duration);
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToBaseInfoParcel(dest);
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getMediaUrl());
        dest.writeInt(duration);
    }

    public static final Creator<HQVoiceMessage> CREATOR = creatorOf(HQVoiceMessage::new, HQVoiceMessage[]::new);
}
