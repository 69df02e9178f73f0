package com.lanmerel.femv2.rongcloud.bean;

/**
 * One customer of a seller, as a page of the seller's customer list gives it: IM id, shown name
 * and avatar address.
 */
public class CustomersInfoWithSales {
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
