package com.lanmerel.femv2.rongcloud.message;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string identifies this message type between sender and receiver, so both sides must use
 * the same value. The flags store the message and count it as unread.
 */
@MessageTag(value = ShareTextToACDPMessage.MSG_TAG_VALUE, flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ShareTextToACDPMessage extends MessageContent {
    private final static String TAG = ShareTextToACDPMessage.class.getSimpleName();

    public static final String MSG_TAG_VALUE = "app:sharetoACDPMsg";

    /**
     * The fields default to "" so that a decoded message missing a key still returns an empty
     * string from its getter, not null.
     */
    private String link="";  //分享的链接
    private String title ="";
    private String content = ""; // 消息文本内容

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public byte[] encode() {
        // These keys must match the ones read in the byte[] constructor.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("link", getLink());
            jsonObj.put("content",  getContent());
            jsonObj.put("title", getTitle());

        } catch (JSONException e) {
            Log.e(TAG,"JSONException:"+ e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ShareTextToACDPMessage(String link, String content, String title) {
        this.link = link;
        this.content = content;
        this.title = title;
    }

    /**
     * Decodes the bytes written by encode(). A missing key leaves that field at "". A JSON parse
     * error is logged, and all three fields keep their defaults.
     */
    public ShareTextToACDPMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,"UnsupportedEncodingException:"+ e.getMessage());
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("link")) {
                setLink(jsonObject.optString("link"));
            }

            if (jsonObject.has("content")) {
                setContent( jsonObject.optString("content"));
            }
            if (jsonObject.has("title")) {
                setTitle(jsonObject.optString("title"));
            }
        } catch (JSONException e) {
            Log.e(TAG,"JSONException:"+ e.getMessage());
        }
    }

    /**
     * Reads in the same order writeToParcel writes: link, content, title. Changing one order
     * without the other swaps the fields.
     */
    public ShareTextToACDPMessage(Parcel in) {
        setLink(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, link);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareTextToACDPMessage> CREATOR = new Creator<ShareTextToACDPMessage>() {

        @Override
        public ShareTextToACDPMessage createFromParcel(Parcel source) {
            return new ShareTextToACDPMessage(source);
        }

        @Override
        public ShareTextToACDPMessage[] newArray(int size) {
            return new ShareTextToACDPMessage[size];
        }
    };
}
