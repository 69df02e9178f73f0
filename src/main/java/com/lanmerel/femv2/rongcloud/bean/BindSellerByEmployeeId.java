package com.lanmerel.femv2.rongcloud.bean;

/**
 * The seller found (or bound) by employee number: IM id, shown name and avatar address.
 */
public class BindSellerByEmployeeId {
    private String unionId;
    private String displayName;
    private String userAvatar;

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }
}
