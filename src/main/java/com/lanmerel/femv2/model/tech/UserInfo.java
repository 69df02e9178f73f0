/*
 * User record built on SimpleObject, whose id and name serve as the user id and nick name. It adds
 * account and capWords strings. The record can travel by Serializable or by Parcel: writeToParcel
 * writes SimpleObject's part and then the two strings, and the protected Parcel constructor reads
 * them back in that order.
 */
package com.lanmerel.femv2.model.tech;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UserInfo extends SimpleObject implements Serializable,Parcelable{
    /**
     * Protected so that subclasses can assign it directly.
     */
    protected String account;
    private String capWords;

    public String getCapWords() {
        return capWords;
    }

    public void setCapWords(String capWords) {
        this.capWords = capWords;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Returns SimpleObject's id, so setUserId and setId change the same value.
     */
    public int getUserId() {
        return super.getId();
    }

    public void setUserId(int userId) {
        super.setId(userId);
    }

    public String getNickName() {
        return getName();
    }

    public void setNickName(String nickName) {
        super.setName(nickName);
    }

    public UserInfo(int userId, String nickName, String icon) {
        super(userId, nickName, icon);
    }

    public UserInfo(int userId, String nickName, String icon, String account) {
        super(userId, nickName, icon);
        this.account = account;
    }

    public UserInfo(int userId, String nickName, String icon, String account, String capWords) {
        super(userId, nickName, icon);
        this.account = account;
        this.capWords=capWords;
    }

    /**
     * Relies on SimpleObject's no-argument constructor and leaves account and capWords null.
     */
    public UserInfo(){

    }

    /**
     * Takes only SimpleObject's part from the parcel. account comes from the argument and capWords
     * stays null.
     */
    public UserInfo(Parcel in, String account) {
        super(in);
        this.account = account;
    }

    /**
     * Reads only SimpleObject's part from the parcel. Both strings come from the arguments.
     */
    public UserInfo(Parcel in, String account, String capWords) {
        super(in);
        this.account = account;
        this.capWords=capWords;
    }

    /**
     * createFromParcel always builds a plain UserInfo through the protected Parcel constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Reads account and then capWords after the superclass data, matching writeToParcel.
     */
    protected UserInfo(Parcel in) {
        super(in);
        account=in.readString();
        capWords=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of superclass data, account, then capWords must match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(account);
        dest.writeString(capWords);
    }
}
