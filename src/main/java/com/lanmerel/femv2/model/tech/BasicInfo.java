package com.lanmerel.femv2.model.tech;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Identity shared by LoginInfo, DetailInfo and TechInfo: user id, nick name and avatar file name.
 * Search results are handed between screens as this class through an Intent (Parcelable).
 */
public class BasicInfo implements Parcelable, Serializable {
    /**
     * Package-visible: the managers in this package read it directly.
     */
    protected int userId;
    protected String nickName;
    protected String avatar;

    public BasicInfo(int userId, String nickName, String avatar) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
    }

    /**
     * Reads userId, nickName and avatar in the order writeToParcel writes them.
     */
    protected BasicInfo(Parcel in) {
        userId = in.readInt();
        nickName = in.readString();
        avatar = in.readString();
    }

    public static final Creator<BasicInfo> CREATOR = new Creator<BasicInfo>() {
        @Override
        public BasicInfo createFromParcel(Parcel in) {
            return new BasicInfo(in);
        }

        @Override
        public BasicInfo[] newArray(int size) {
            return new BasicInfo[size];
        }
    };

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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
        dest.writeInt(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
    }
}
