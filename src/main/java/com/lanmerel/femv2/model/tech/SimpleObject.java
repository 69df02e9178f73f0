package com.lanmerel.femv2.model.tech;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Common part of GroupInfo and UserInfo: a numeric id, a display name and an avatar file name.
 * Subclasses write their own fields after these three in writeToParcel, and read them back in the
 * same order after calling the Parcel constructor.
 */
public class SimpleObject implements Parcelable, Serializable {
    private int id;
    private String name;
    private String avatar;

    public SimpleObject() {
    }

    public SimpleObject(int id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Reads id, name and avatar in the order writeToParcel writes them.
     */
    protected SimpleObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(avatar);
    }
}
