package com.lanmerel.femv2.rongcloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer a reception message is about: IM id, name, portrait address and an extra marker.
 * The JSON keys (id, name, portrait, extra) are the field names, so Gson and parseFromJson/toJson
 * give the same text.
 */
public class YhUser implements Parcelable {
    private String id;
    private String name;
    private String portrait;
    private String extra;

    public YhUser() {
    }

    /**
     * Reads in the order writeToParcel writes: id, name, portrait, extra.
     */
    protected YhUser(Parcel in) {
        id = in.readString();
        name = in.readString();
        portrait = in.readString();
        extra = in.readString();
    }

    public static final Creator<YhUser> CREATOR = new Creator<YhUser>() {
        @Override
        public YhUser createFromParcel(Parcel in) {
            return new YhUser(in);
        }

        @Override
        public YhUser[] newArray(int size) {
            return new YhUser[size];
        }
    };

    /**
     * Returns null for null input. Missing keys stay null.
     */
    public static YhUser parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        YhUser user = new YhUser();
        user.setId(optString(jsonObject, "id"));
        user.setName(optString(jsonObject, "name"));
        user.setPortrait(optString(jsonObject, "portrait"));
        user.setExtra(optString(jsonObject, "extra"));
        return user;
    }

    private static String optString(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? null : jsonObject.optString(key);
    }

    /**
     * Null fields are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("id", id);
        obj.putOpt("name", name);
        obj.putOpt("portrait", portrait);
        obj.putOpt("extra", extra);
        return obj;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(portrait);
        dest.writeString(extra);
    }

    @Override
    public String toString() {
        return "YhUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", portrait='" + portrait + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
