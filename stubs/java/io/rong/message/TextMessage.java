// Stand-in for the RongCloud IM SDK (io.rong.message.TextMessage): a text message, JSON
// {"content","extra"} on the wire.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.util.Collections;
import java.util.List;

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
        JSONObject json = parse(data);
        parseBaseJsonObject(json);
        if (json.has("content")) {
            content = json.optString("content");
        }
    }

    public TextMessage(Parcel in) {
        readFromBaseInfoParcel(in);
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
        return toBytes(getBaseJsonObject(), json -> json.put("content", content));
    }

    @Override
    public List<String> getSearchableWord() {
        return content == null ? null : Collections.singletonList(content);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToBaseInfoParcel(dest);
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<TextMessage> CREATOR = creatorOf(TextMessage::new, TextMessage[]::new);
}
