package com.lanmerel.femv2.device.mode;

import java.io.Serializable;

/**
 * Mutable holder for one device's details. Every field starts as null, zero or false until it is
 * set.
 */
public class DeviceInfo implements Serializable {
    private String mMac;            // mac
    private String mIp;             // ip
    private long mTime;             // time

    private String mDeviceID;
    private String mSTM8;
    private String m3GMODE;
    /**
     * Kept as a signed byte, so raw values above 0x7F read back as negative.
     */
    private byte mVersion;
    private boolean mIsCheck;
    private String name;
    private String mVersionInfo;
    private String mACDPVersion;
    private int deviceVersionType;//设备明码版本类型
    private int loadDevStatue;//加载基础代码状态

    public DeviceInfo() {

    }


    /**
     * Sets only mac, ip and time. All other fields keep their defaults.
     */
    public DeviceInfo(String mac, String ip, long time) {
        mMac = mac;
        this.mIp = ip;
        mTime = time;
    }

    public String getVersionInfo() {
        return mVersionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        mVersionInfo = versionInfo;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public String getSTM8() {
        return mSTM8;
    }

    public void setSTM8(String STM8) {
        mSTM8 = STM8;
    }

    public String get3GMODE() {
        return m3GMODE;
    }

    public void set3GMODE(String _3GMODE) {
        m3GMODE = _3GMODE;
    }

    public byte getVersion() {
        return mVersion;
    }

    public void setVersion(byte version) {
        mVersion = version;
    }

    public void setIsCheck(boolean isCheck) {
        mIsCheck = isCheck;
    }

    public boolean isCheck() {
        return mIsCheck;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getACDPVersion() {
        return mACDPVersion;
    }

    public void setACDPVersion(String ACDPVersion) {
        mACDPVersion = ACDPVersion;
    }

    public int getDeviceVersionType() {
        return deviceVersionType;
    }

    public void setDeviceVersionType(int deviceVersionType) {
        this.deviceVersionType = deviceVersionType;
    }

    public int getLoadDevStatue() {
        return loadDevStatue;
    }

    public void setLoadDevStatue(int loadDevStatue) {
        this.loadDevStatue = loadDevStatue;
    }

    /**
     * Null fields print as "null", so a partly filled instance still prints without error.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "mMac='" + mMac + '\'' +
                ", mIp='" + mIp + '\'' +
                ", mTime=" + mTime +
                ", mDeviceID='" + mDeviceID + '\'' +
                ", mSTM8='" + mSTM8 + '\'' +
                ", m3GMODE='" + m3GMODE + '\'' +
                ", mVersion=" + mVersion +
                ", mIsCheck=" + mIsCheck +
                ", name='" + name + '\'' +
                ", mVersionInfo='" + mVersionInfo + '\'' +
                ", mACDPVersion='" + mACDPVersion + '\'' +
                ", deviceVersionType=" + deviceVersionType +
                ", loadDevStatue=" + loadDevStatue +
                '}';
    }
}
