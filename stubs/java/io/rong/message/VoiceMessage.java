// Stand-in for the RongCloud IM SDK (io.rong.message.VoiceMessage): a short voice message (audio
// file uri + duration in seconds); JSON {"uri","duration","extra"}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri;
        message.duration = duration;
        return message;
    }

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject json = parse(data);
        parseBaseJsonObject(json);
        uri = parseUri(json, "uri");
        duration = json.optInt("duration");
    }

    public VoiceMessage(Parcel in) {
        readFromBaseInfoParcel(in);
        uri = ParcelUtils.readFromParcel(in, Uri.class);
        duration = in.readInt();
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public byte[] encode() {
        return toBytes(getBaseJsonObject(), json -> {
            putUri(json, "uri", uri);
            json.put("duration", duration);
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToBaseInfoParcel(dest);
        ParcelUtils.writeToParcel(dest, uri);
        dest.writeInt(duration);
    }

    public static final Creator<VoiceMessage> CREATOR = creatorOf(VoiceMessage::new, VoiceMessage[]::new);
}
