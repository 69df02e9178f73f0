// Stand-in for the RongCloud IM SDK (io.rong.message.VoiceMessage): a short voice message (audio
// file uri + duration in seconds); JSON {"uri","duration","extra"}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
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
        JSONObject json = MediaMessageContent.parse(data);
        uri = MediaMessageContent.parseUri(json, "uri");
        duration = json.optInt("duration");
        if (json.has("extra")) {
            setExtra(json.optString("extra"));
        }
    }

    public VoiceMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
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
        JSONObject json = new JSONObject();
        try {
            MediaMessageContent.putUri(json, "uri", uri);
            json.put("duration", duration);
            json.put("extra", getExtra());
        } catch (JSONException e) {
            // Plain values cannot fail.
        }
        return MediaMessageContent.toBytes(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, uri);
        dest.writeInt(duration);
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) {
            return new VoiceMessage(source);
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
