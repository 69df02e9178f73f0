package com.lanmerel.femv2.rongcloud.bean;

/**
 * An IM user's profile as the user-info reply gives it, seen by the current user: name, the note
 * name and remark the current user gave him, and portrait address.
 */
public class CustomUserInfo {
    private String name;
    private String noteName;
    private String remark;
    private String portraitUri;

    public String getName() {
        return name;
    }

    public String getNoteName() {
        return noteName;
    }

    public String getRemark() {
        return remark;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
