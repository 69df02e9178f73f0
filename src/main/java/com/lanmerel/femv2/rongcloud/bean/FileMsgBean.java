/*
 * Describes a file message by size, name and URL, and converts it to JSON and to an Android
 * Parcel. MsgItem.parseFromJson fills it for type RC:FileMsg, and the Parcel constructor and
 * writeToParcel move the same three fields in a fixed order.
 */
package com.lanmerel.femv2.rongcloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMsgBean implements Parcelable {

    public FileMsgBean() {
    }

    public long size;
    public String name;
    public String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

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

    /**
     * Field order size, name, fileUrl must mirror writeToParcel.
     */
    protected FileMsgBean(Parcel in) {
        size = in.readLong();
        name = in.readString();
        fileUrl = in.readString();
    }

    /**
     * The URL goes under the key sightUrl here; MsgItem.toJson builds its own object for this bean
     * and does not call this method.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("size", size);
        json.put("name", name);
        json.put("sightUrl", fileUrl);
        return json;
    }

    public static final Creator<FileMsgBean> CREATOR = new Creator<FileMsgBean>() {
        @Override
        public FileMsgBean createFromParcel(Parcel in) {
            return new FileMsgBean(in);
        }

        @Override
        public FileMsgBean[] newArray(int size) {
            return new FileMsgBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a long then two strings; size is a long, so it must be read back with readLong to
     * keep later fields aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeString(fileUrl);
    }

    @Override
    public String toString() {
        return "SightMsgBean{" +
                "size=" + size +
                ", name='" + name + '\'' +
                ", sightUrl=" + fileUrl +
                '}';
    }
}
