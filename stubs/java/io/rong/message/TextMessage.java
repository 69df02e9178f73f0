// Stand-in for the RongCloud IM SDK (io.rong.message.TextMessage): a text message, JSON
// {"content","extra"} on the wire.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private String content;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.setContent(text);
        return message;
    }

    public TextMessage() {
    }

    public TextMessage(byte[] data) {
        JSONObject json = MediaMessageContent.parse(data);
        if (json.has("content")) {
            content = json.optString("content");
        }
        if (json.has("extra")) {
            setExtra(json.optString("extra"));
        }
    }

    public TextMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        content = ParcelUtils.readFromParcel(in);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("extra", getExtra());
        } catch (JSONException e) {
            // String values cannot fail.
        }
        return MediaMessageContent.toBytes(json);
    }

    @Override
    public List<String> getSearchableWord() {
        return content == null ? null : Collections.singletonList(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
