package com.lanmerel.femv2.model.tech;

/**
 * A friend offered as a forwarding target. uid is the IM target id; check marks the row in
 * multi-select mode.
 */
public class TranslateInfo {
    private String uid;
    private String nickName;
    private String userName;
    private String icon;
    private boolean check;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
