/*
 * Holds the duration, name and remote URL that MsgItem.parseFromJson reads for type RC:HQVCMsg,
 * and converts them to JSON and to an Android Parcel. The Parcel constructor and writeToParcel
 * must keep one field order: duration as an int, then name and remoteUrl as strings.
 */
package com.lanmerel.femv2.rongcloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HQVMsgBean implements Parcelable {
    public HQVMsgBean() {
    }

    public int duration;
    public String name;
    public String remoteUrl;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /**
     * Reads int, string, string, matching writeToParcel.
     */
    protected HQVMsgBean(Parcel in) {
        duration = in.readInt();
        name = in.readString();
        remoteUrl = in.readString();
    }

    /**
     * Puts all three fields, but with org.json a null name or remoteUrl removes the key rather
     * than storing null, so those keys are absent when unset.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("duration", duration);
        json.put("name", name);
        json.put("remoteUrl", remoteUrl);
        return json;
    }

    public static final Creator<HQVMsgBean> CREATOR = new Creator<HQVMsgBean>() {
        @Override
        public HQVMsgBean createFromParcel(Parcel in) {
            return new HQVMsgBean(in);
        }

        @Override
        public HQVMsgBean[] newArray(int size) {
            return new HQVMsgBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(name);
        dest.writeString(remoteUrl);
    }

    @Override
    public String toString() {
        return "HQVMsgBean{" +
                "duration=" + duration +
                ", name='" + name + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                '}';
    }
}
