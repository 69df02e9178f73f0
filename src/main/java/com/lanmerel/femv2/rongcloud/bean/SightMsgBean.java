/*
 * Holds the size, name, duration, sight URL and content text that MsgItem.parseFromJson reads for
 * type RC:SightMsg, and converts them to JSON and to an Android Parcel. MsgItem.getSightMsgBean
 * hands it out only when the item's type and content class agree.
 */
package com.lanmerel.femv2.rongcloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SightMsgBean implements Parcelable {
    public SightMsgBean() {
    }

    /**
     * size is a long and duration an int; both read as 0 when the JSON lacks them, because
     * parseFromJson uses optLong and optInt.
     */
    public long size;
    public String name;
    public int duration;
    public String sightUrl;
    public String content;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSightUrl() {
        return sightUrl;
    }

    public void setSightUrl(String sightUrl) {
        this.sightUrl = sightUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads long, string, int, string, string, the exact order writeToParcel writes; swapping the
     * long size and int duration slots would misread every later field.
     */
    protected SightMsgBean(Parcel in) {
        size = in.readLong();
        name = in.readString();
        duration = in.readInt();
        sightUrl = in.readString();
        content = in.readString();
    }

    /**
     * Writes all five keys, including sightUrl, which MsgItem.toJson also uses; any null string
     * field drops its key, since org.json removes a mapping put with null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("size", size);
        json.put("name", name);
        json.put("duration", duration);
        json.put("sightUrl", sightUrl);
        json.put("content", content);
        return json;
    }

    public static final Creator<SightMsgBean> CREATOR = new Creator<SightMsgBean>() {
        @Override
        public SightMsgBean createFromParcel(Parcel in) {
            return new SightMsgBean(in);
        }

        @Override
        public SightMsgBean[] newArray(int size) {
            return new SightMsgBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeString(sightUrl);
        dest.writeString(content);
    }

    @Override
    public String toString() {
        return "SightMsgBean{" +
                "size=" + size +
                ", name='" + name + '\'' +
                ", duration=" + duration +
                ", sightUrl=" + sightUrl +
                ", content='" + content + '\'' +
                '}';
    }
}
