package com.lanmerel.femv2.model.tech;

/**
 * One row of the device binding list. type 1 is a device bound to the user (id and name shown),
 * type 2 a user bound to the device (user name shown). primary is "1" for the main binding.
 */
public class BindDeviceInfo {
    private int type;
    private String userName;
    private String deviceId;
    private String deviceName;
    private String primary;

    public BindDeviceInfo(int type, String userName, String deviceId, String deviceName, String primary) {
        this.type = type;
        this.userName = userName;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.primary = primary;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPrimary() {
        return primary;
    }
}
