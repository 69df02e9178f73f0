/*
 * Holds device state for the whole process. One UDPProcessor and one mutable Device record are
 * built when the class loads and are returned by the static accessors UDP() and device(). A
 * singleton DeviceManager carries the current DeviceInfo. The LENGTH constants fix the sizes of
 * the byte buffers in Device, and the port constants name the device's UDP and TCP endpoints.
 */
package com.lanmerel.femv2.device;

import com.lanmerel.femv2.device.business.FlowStep;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.device.udp.UDPProcessor;

public class DeviceManager {

    /**
     * 承载硬件的软件版本信息
     */
    public static final int LENGTH_VERSION = 1;
    /**
     * Each LENGTH constant below sizes one of Device's preallocated byte arrays.
     */
    public static final int LENGTH_RSA = 256;
    public static final int LENGTH_AES = 16;
    public static final int LENGTH_UUID = 16;
    public static final int LENGTH_DEVICE_ID = 16;
    public static final int LENGTH_DEVICE_VERSION = 6;
    public static final int LENGTH_SECURITY_VERSION = 6;

    public static final int HARDWARE_UDP_PORT = 6001;
    /**
     * DevAccess uses this port with Device.mHost to open its TCP connection.
     */
    public static final int HARDWARE_TCP_PORT_BIOS = 6002;

    public final static String RESTART_ACTION = "COM.LANMEREL.FEM.UDP.RESTART";
    /**
     * Built once when the class loads; UDP() hands out this same instance every time.
     */
    private static UDPProcessor mUDP = UDPProcessor.UDPProcessorFactory.create();
    /**
     * The single Device record whose public fields callers read and change directly; DevAccess
     * reads mHost from it.
     */
    private static Device mDevice = new Device();
    private DeviceInfo cDeviceInfo;

    public static UDPProcessor UDP() {
        return mUDP;
    }

    public static Device device() {
        return mDevice;
    }

    public void setDeviceInfo(DeviceInfo info) {
        this.cDeviceInfo = info;
    }

    /**
     * Plain record with public fields; the byte arrays start at their fixed lengths, so callers
     * fill them in place rather than replacing them.
     */
    public static class Device {

        public byte[] bHost;
        public String mHost;

        public boolean mConnected;

        public byte[] mDeviceID = new byte[LENGTH_DEVICE_ID];
        public byte[] mDeviceVersion = new byte[LENGTH_DEVICE_VERSION];
        public byte[] mSecurityVersion = new byte[LENGTH_SECURITY_VERSION];
        public String sDeviceID;
        public String sDeviceVersion;
        public String sSecurityVersion;
        public byte[] mRequestRSA = new byte[LENGTH_RSA];
        public byte[] mResponseRSA = new byte[LENGTH_RSA];
        public byte[] mAES = new byte[LENGTH_AES];
        public byte[] mUUID = new byte[LENGTH_UUID];
        public FlowStep mCurrentStep;

        public byte mVersion;

        public byte mDTC;

        public byte mSignal;

        public byte mVoltageH = 0;
        public byte mVoltageL = 0;
        public String mVoltage = "";

        public String devName;  //平板名

        public String mSTM8;
        public String m3GMODE;
    }


    public static DeviceManager getInstance() {
        return mInstance;
    }

    public static DeviceManager mInstance = new DeviceManager();

    /**
     * The private constructor leaves mInstance as the only instance made in this class.
     */
    private DeviceManager() {

    }

    public DeviceInfo getDeviceInfo() {
        return cDeviceInfo;
    }
}
