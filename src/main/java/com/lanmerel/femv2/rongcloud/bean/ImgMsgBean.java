/*
 * Holds an image URI and accompanying text for type RC:ImgMsg, and converts them to JSON and to an
 * Android Parcel. MsgItem.parseFromJson fills it, leaving imageUri null when the JSON has none,
 * and writeToParcel and the Parcel constructor carry both strings in the order imageUri then
 * content.
 */
package com.lanmerel.femv2.rongcloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImgMsgBean implements Parcelable {

    public String imageUri;
    public String content;

    public ImgMsgBean() {
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A null imageUri or content drops that key, since org.json removes a mapping put with a null
     * value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("imageUri", imageUri);
        json.put("content", content);
        return json;
    }

    protected ImgMsgBean(Parcel in) {
        imageUri = in.readString();
        content = in.readString();
    }

    public static final Creator<ImgMsgBean> CREATOR = new Creator<ImgMsgBean>() {
        @Override
        public ImgMsgBean createFromParcel(Parcel in) {
            return new ImgMsgBean(in);
        }

        @Override
        public ImgMsgBean[] newArray(int size) {
            return new ImgMsgBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUri);
        dest.writeString(content);
    }

    @Override
    public String toString() {
        return "ImgMsgBean{" +
                "imageUri=" + imageUri +
                ", content='" + content + '\'' +
                '}';
    }
}
