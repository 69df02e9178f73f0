package com.lanmerel.femv2.rongcloud.bean;

/**
 * The logged-in user's profile as the personal-info reply gives it. status is
 * "LOGIN_TOKEN_INVALID" when the login token is no longer accepted; sex is 0 unknown, 1 man,
 * 2 woman.
 */
public class UserPersonalInfoV2Bean {
    private String status;
    private int userId;
    private String nickName;
    private String icon;
    private int sex;
    private String email;
    private String address;
    private String company;
    private String mobile;
    private String rongToken;

    /**
     * Never null: a reply without status gives "".
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public int getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRongToken() {
        return rongToken;
    }
}
