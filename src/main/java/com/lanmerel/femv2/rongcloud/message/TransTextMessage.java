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
 * The tag string identifies this type between peers. The message is stored and counted as unread.
 */
@MessageTag(value = TransTextMessage.MSG_TAG_VALUE, flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TransTextMessage extends MessageContent {
    private final static String TAG = TransTextMessage.class.getSimpleName();

    public static final String MSG_TAG_VALUE = "app:transTextMsg";

    /**
     * Has no default, so it stays null until set or decoded.
     */
    private String content; // 消息文本内容

    public String getContent() {
        return content;
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null content encodes as
            // "{}".
            jsonObj.put("content",  getContent());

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

    public TransTextMessage(String content) {
        this.content = content;
    }

    /**
     * Decodes the output of encode(). If "content" is absent, the field stays null, so a null
     * content survives the round trip.
     */
    public TransTextMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,"UnsupportedEncodingException:"+ e.getMessage());
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {
                setContent(jsonObject.optString("content"));
            }

        } catch (JSONException e) {
            Log.e(TAG,"JSONException:"+ e.getMessage());
        }
    }

    /**
     * There is a single field, written and read in the same slot as writeToParcel.
     */
    public TransTextMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransTextMessage> CREATOR = new Creator<TransTextMessage>() {

        @Override
        public TransTextMessage createFromParcel(Parcel source) {
            return new TransTextMessage(source);
        }

        @Override
        public TransTextMessage[] newArray(int size) {
            return new TransTextMessage[size];
        }
    };
}
