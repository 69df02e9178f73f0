/*
 * Carries three free-form strings, action, data and extra, as a chat message registered under the
 * tag "YH:StsMsg" with the counted and persisted flags. encode() writes them as a UTF-8 JSON
 * object with those three keys, and the byte[] constructor reads the same keys back, so the key
 * names in both places must stay matched. A Parcel carries the three strings in the order action,
 * data, extra. The data string may itself hold JSON, and getSellerIdFromData reads a seller id
 * from it.
 */
package com.lanmerel.femv2.rongcloud.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知客户自己的会话状态消息
 */
@MessageTag(flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED, value = "YH:StsMsg")
public class NotifyCustomersOfConversationMsg extends MessageContent implements Parcelable {
    private String action;
    private String data;
    private String extra;

    public static final Creator<NotifyCustomersOfConversationMsg> CREATOR = new Creator<NotifyCustomersOfConversationMsg>() {
        @Override
        public NotifyCustomersOfConversationMsg createFromParcel(Parcel in) {
            return new NotifyCustomersOfConversationMsg(in);
        }

        @Override
        public NotifyCustomersOfConversationMsg[] newArray(int size) {
            return new NotifyCustomersOfConversationMsg[size];
        }
    };

    public NotifyCustomersOfConversationMsg() {
    }

    /**
     * A missing key comes back as "". A failure to decode or parse is only printed, and all three
     * fields are then left null.
     */
    public NotifyCustomersOfConversationMsg(byte[] data) {
        super(data);

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.action = jsonObject.optString("action", "");
            this.data = jsonObject.optString("data", "");
            this.extra = jsonObject.optString("extra", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in the same order that writeToParcel writes: action, data, extra.
     */
    protected NotifyCustomersOfConversationMsg(Parcel in) {
        action = in.readString();
        data = in.readString();
        extra = in.readString();
    }


    // 将消息内容编码为 UTF-8 的 JSON 字节
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null fields are written as "", so decoding this output gives "" for them rather than
            // null.
            jsonObject.put("action", action != null ? action : "");
            jsonObject.put("data", data != null ? data : "");
            jsonObject.put("extra", extra != null ? extra : "");
            String jsonString = jsonObject.toString();
            return jsonString.getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This line runs only when building or encoding the JSON throws, and the caller then gets
        // an empty array rather than null.
        return new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(data);
        dest.writeString(extra);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    /**
     * These accessors override the base class ones, so extra is kept in this class's own field,
     * which is the one that encode() and the Parcel carry.
     */
    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Fills a new instance through the setters. Any argument may be null, and encode() later
     * writes a null as "".
     */
    public static NotifyCustomersOfConversationMsg obtain(String action, String data, String extra) {
        NotifyCustomersOfConversationMsg notifyCustomersOfConversationMsg = new NotifyCustomersOfConversationMsg();
        notifyCustomersOfConversationMsg.setAction(action);
        notifyCustomersOfConversationMsg.setData(data);
        notifyCustomersOfConversationMsg.setExtra(extra);
        return notifyCustomersOfConversationMsg;
    }

    /**
     * Parses data as a JSON object and returns its "sellerId" value. For data {"sellerId":"42"} it
     * returns "42". Null or empty data, data that is not JSON, or a missing key all give "".
     */
    public String getSellerIdFromData() {
        String uid = "";
        if (this.data != null && !this.data.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(this.data);
                uid = jsonObject.optString("sellerId", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return uid;
    }
}
