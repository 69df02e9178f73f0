/*
 * Holds application-wide constants and shared state. It defines connection and receive timeouts in
 * milliseconds and socket buffer sizes in bytes. It also holds volatile flags that are read and
 * written across threads, update and document addresses, and the device type codes that are
 * compared against CURRENT_VERSION_NUMBER.
 */
package com.lanmerel.femv2.acdp2tcp;

public class ConstDefine {

    public static final  int DEF_CONNECT_TIMEOUT=10000;//10s
    public static final  int DEF_RECV_TIMEOUT=3000;//3s
    public static final  int DEF_RECV_TIMEOUT_TCP=3600000;//60m
    public static final  int DEF_RECV_BUFFER_SIZE=1024*10;//10k
    public static final  int DEF_SEND_BUFFER_SIZE=1024*10;//10k
    public static volatile int LOAD_DEV_STATUE;
    public static volatile String DeviceName;
    public static volatile boolean isBindSeller = false;
    public static volatile boolean isAreadyUpdateShowIcon = false;
    /**
     * Starts at -1, which equals UNCONNECT's value. The ACDP_II check in Controller therefore
     * fails until a real device version is stored here.
     */
    public static volatile int CURRENT_VERSION_NUMBER = -1;

   public static volatile boolean isUpdateApkPath1 = true;
    /**
     * This is a pattern with one %s slot, to be filled in by String.format.
     */
    public static final String UPDATE_APK_PATH1_VERSION = "https://store.example/software/%s";
    public static final String UPDATE_APK_PATH2_VERSION = "https://www.vendor.example/version/%s";

    public static final String UPDATE_APK_PATH1 = "https://store.example/software/android.txt";

    public static final String UPDATE_APK_PATH2 = "https://www.vendor.example/version/android.txt";

    public static final String TECH_XIE_YI_CH = "http://203.0.113.10:8090/CCDPWebServer/CCDP_Web/zh-cn/xieyi.pdf";
    public static final String TECH_XIE_YI_EN = "http://203.0.113.10:8090/CCDPWebServer/CCDP_Web/en/xieyi.pdf";
    /**
     * The codes are compared by integer value through getValue, not by enum constant. Any stored
     * version number must therefore use exactly these numbers.
     */
    public static enum DeviceActionType {
        //未连接
        UNCONNECT(-1),
        MINI_ACDP(1),
        ACDP_II(2),;

        public int value;

        DeviceActionType(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

}
