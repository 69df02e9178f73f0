package com.lanmerel.femv2.rongcloud.bean;

/**
 * The seller bound to a device serial number; unionId is the seller's IM id.
 */
public class BindSellerByDeviceNameBean {
    private String unionId;

    public String getUnionId() {
        return unionId;
    }
}
