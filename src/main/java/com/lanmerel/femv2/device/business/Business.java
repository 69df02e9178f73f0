/*
 * Groups the protocol constants for talking to the device: frame marker bytes, encryption and file
 * type codes, transfer stages, file transfer modes, command codes and error codes. Only
 * CommunicationCode holds behaviour: each instance pairs a numeric code with a message. Most
 * messages are read from string resources when that class is first initialised. Callers can also
 * make extra codes at run time from a counter.
 */
package com.lanmerel.femv2.device.business;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;

public final class Business {
    public static class Mark {
        public static final byte C0 = (byte) 0xC0;
        public static final byte E0 = (byte) 0xE0;
        public static final byte ERROR = (byte) 0xB0;
        public static final byte CARD = (byte) 0xA0;
        /**
         * Marker bytes given as characters: 'P' is 0x50 and 'Q' is 0x51.
         */
        public static final byte CAN = (byte) 'P';
        public static final byte KL = (byte) 'Q';
    }

    public static class EncryptType {
        /**
         * The encryption codes start at 1, so a value of 0 matches neither.
         */
        public static final int ENCRYPTION_NO = 0x0001;
        public static final int ENCRYPTION_AES = 0x0002;
    }

    public static class FileType {

        /**
         * 默认的
         */
        public static final int FILE_TYPE_DEFAULT = 0x0000;
        /**
         * Bin格式的CAN 数据记录
         */
        public static final int FILE_TYPE_CAN_LOG = 0x0001;
        /**
         * 加密的文件
         */
        public static final int FILE_TYPE_SECURITY_DATA = 0x0002;
        /**
         * EEPROM 读出数据
         */
        public static final int FILE_TYPE_EEPROM_DATA = 0x0003;
        /**
         * FLASH 读出数据
         */
        public static final int FILE_TYPE_FLASH_DATA = 0x0004;
        /**
         * CODE 读出数据
         */
        public static final int FILE_TYPE_CODE_DATA = 0x0005;

        /**
         * 程序文件
         */
        public static final int FILE_TYPE_PROGRAMME = 0x0006;

        /**
         * 手机日志文件
         */
        public static final int FILE_TYPE_MOBILE_LOG = 0xFFFF;
    }

    /**
     * 传输状态
     */
    public enum DeviceState {
        /**
         * The constants run in the order of a transfer, from NONE through TRANS_FILE_DONE.
         */
        NONE, START_OK, TRANS_FILE_INFO, TRANS_FILE_DATA, TRANS_FILE_DONE
    }


    public static class FilesTransMode {
        /**
         * 无文件常传输
         */
        public static final int None = 0;

        /**
         * Pad端 CAN 数据记录传输到 设备
         */
        public static final int CANLogDataTrans = 1;

        /**
         * Pad端 从设备接收文件
         */
        public static final int ReceivingFiles = 2;

        /**
         * Pad端 向 设备传送文件
         */
        public static final int DownloadFiles = 3;
    }


    /**
     * Command is a non-static inner class, but its fields are compile-time constants, so callers
     * read them as Business.Command.X without a Business instance.
     */
    public class Command {

        public static final int CMD_009B = 0x009B;

        public static final int CMD_5104 = 0x5104;
        /**
         * Codes from 0x8000 up turn negative when cast to short: 0xE004 is 57348, stored as
         * 57348-65536 = -8188. A command read into an int without sign extension will not equal
         * these short constants.
         */
        public static final short CMD_E004 = (short) 0xE004;
        public static final short CMD_E005 = (short) 0xE005;

        public static final short CMD_E003 = (short) 0xE003;

        public static final short CMD_ACK = (short) 0x4000;

        public static final short CMD_OVER_BUSINESS = (short) 0x5201;
        public static final short CMD_QUIT = (short) 0x1101;
        public static final short CMD_OVER = (short) 0x1201;

        public static final short CMD_NET_TEST = (short) 0x1301;

        public static final short CMD_E001 = (short) 0xE001;
        public static final short CMD_E002 = (short) 0xE002;

        /**
         * These codes are declared as int, so unlike the short codes above they keep their
         * positive values.
         */
        public static final int CMD_GENERAL_UPLOAD_2107 = 0x2107;

        public static final int CMD_GENERAL_DOWNLOAD_2108 = 0x2108;

        public static final int CMD_UPLOAD_2201 = 0x2201;

        public static final int CMD_MD5_2202 = 0x2202;

        public static final int CMD_DOWNLOAD_2203 = 0x2203;
        // CAN LOG
        public static final int CMD_6107 = 0x6107; // 开始CAN记录读出
        public static final int CMD_6108 = 0x6108; // CAN记录块号发送
        // CAN LOG
        public static final int CMD_6201 = 0x6201; // 开始由终端传送文件
        public static final int CMD_6202 = 0x6202; // 开始向终端传送文件请求
        public static final int CMD_6203 = 0x6203; // 终端发送至Pad操作完成 每个ECU的每个传送文件完成报文返回

        // 安全权限
        public static final int CMD_7106 = 0x7106; // 强制变更加密权限状态请求
        public static final int CMD_7109 = 0x7109; // 安全权限验证通知
    }


    /**
     * 在这里统一定义各种错误
     */
    public static class CommunicationCode {

        /**
         * The named codes start at 0x2710 (10000) for the invalid-parameter case; the rest of the
         * series runs in decimal from 10007 to 10019.
         */
        public static final int E_INVALID_PARAMETER_CODE = 0x2710;
        public static final int E_POST_RSA_RSP_CODE = 10007;
        public static final int E_FAIL_TO_CONNECT9002_CODE = 10008;
        public static final int E_FAIL_TO_CONNECT9003_CODE = 10009;
        public static final int E_POST_AES_RSP_CODE = 10010;
        public static final int E_POST_DEDUCT_POINT_CODE = 10011;
        public static final int E_POST_START_FUNCTION_CODE = 10012;
        public static final int E_POST_DOWNLOAD_FILE_CODE = 10013;
        public static final int E_GET_DEV_INFO_CODE = 10014;
        public static final int E_QUERY_DEVICE_ID_CODE = 10015;
        public static final int E_QUERY_RSA_REQ_CODE = 10016;
        public static final int E_QUERY_AES_REQ_CODE = 10017;
        public static final int E_FIX_QUERY_DEDUCT_POINT_REQ_CODE = 10018;
        public static final int E_FIX_FIXED_DEDUCT_POINT_REQ_CODE = 10019;


        /**
         * These objects are created when CommunicationCode is first initialised. Reading only the
         * int constants above does not start that, because the compiler inlines them. Most of the
         * initialisers below read string resources through AppContext.getInstance(), so that
         * context must be usable before any of these objects is first touched.
         */
        public static final CommunicationCode E_INVALID_PARAMETER = // 10000
                make(E_INVALID_PARAMETER_CODE, "Invalid parameter.");

        public static final CommunicationCode E_7F = // 10001
                make(0x2711, "communication exception.");

        public static final CommunicationCode E_NOT_ENOUGH_LENGTH = // 10002
                make(0x2712, "package not enough.");

        public static final CommunicationCode E_INVALID_COMMAND = // 10003
                make(0x2713, "invalid command from device.");

        public static final CommunicationCode E_FILE_TRANSLATING = // 10004
                make(0x2714, "file is translating.");

        public static final CommunicationCode E_FILE_DOWNLOADING = // 10005
                make(0x2715, "file is downloading.");

        public static final CommunicationCode E_NO_FILE_TRANSLATING =
                make(0x2716, "no file is translating.");// 10006

        public static final CommunicationCode E_GET_DEV_INFO =
                make(E_GET_DEV_INFO_CODE, AppContext.getInstance().getString(R.string.getDeviceInfoFail));

        public static final CommunicationCode E_QUERY_DEVICE_ID =
                make(E_QUERY_DEVICE_ID_CODE, AppContext.getInstance().getString(R.string.getDeviceInfoIdFail));
        public static final CommunicationCode E_QUERY_RSA_REQ =
                make(E_QUERY_RSA_REQ_CODE, AppContext.getInstance().getString(R.string.getDeviceRSAFail));
        public static final CommunicationCode E_QUERY_AES_REQ =
                make(E_QUERY_AES_REQ_CODE, AppContext.getInstance().getString(R.string.getDeviceAESFail));
        public static final CommunicationCode E_FIX_QUERY_DEDUCT_POINT_REQ =
                make(E_FIX_QUERY_DEDUCT_POINT_REQ_CODE, AppContext.getInstance().getString(R.string.getDeviceInformationSystem));
        public static final CommunicationCode E_FIX_FIXED_DEDUCT_POINT_REQ =
                make(E_FIX_FIXED_DEDUCT_POINT_REQ_CODE, AppContext.getInstance().getString(R.string.resetOperationRecordFailure));

        public static final CommunicationCode E_POST_RSA_RSP =
                make(E_POST_RSA_RSP_CODE, AppContext.getInstance().getString(R.string.loginDeviceServerFail));
        public static final CommunicationCode E_FAIL_TO_CONNECT9002 =
                make(E_FAIL_TO_CONNECT9002_CODE, AppContext.getInstance().getString(R.string.workConnectDeviceFail));
        /**
         * This message is a literal string, not a string resource.
         */
        public static final CommunicationCode E_FAIL_TO_CONNECT9003 =
                make(E_FAIL_TO_CONNECT9003_CODE, " 重连设备失败");
        /**
         * This uses the same resource message as E_POST_RSA_RSP, so only the code tells the two
         * apart.
         */
        public static final CommunicationCode E_POST_AES_RSP =
                make(E_POST_AES_RSP_CODE, AppContext.getInstance().getString(R.string.loginDeviceServerFail));
        public static final CommunicationCode E_POST_DEDUCT_POINT_RSP =
                make(E_POST_DEDUCT_POINT_CODE, AppContext.getInstance().getString(R.string.pointsFailureCorrection));
        public static final CommunicationCode E_POST_START_FUNCTION =
                make(E_POST_START_FUNCTION_CODE, AppContext.getInstance().getString(R.string.workAsureStartFuncFailed));
        public static final CommunicationCode E_POST_DOWNLOAD_FILE_RSP =
                make(E_POST_DOWNLOAD_FILE_CODE, AppContext.getInstance().getString(R.string.fileDownloadError));

        /**
         * Each call takes the next value of the run-time counter: the first call gets 0xFF000000
         * (negative as an int), the next 0xFF000001, and so on.
         */
        public static CommunicationCode make(String description) {
            return new CommunicationCode(CUSTOM_CODE++, description);
        }

        private static CommunicationCode make(int code, String description) {
            return new CommunicationCode(code, description);
        }

        /**
         * Declared after the constants above, but none of their initialisers reads it; only the
         * public make does, and only at run time.
         */
        private static int CUSTOM_CODE = 0xFF000000;

        private int mCode;
        private String mDescription;

        private CommunicationCode(int code, String description) {
            mCode = code;
            mDescription = description;
        }

        public int getCode() {
            return mCode;
        }

        public String getDescription() {
            return mDescription;
        }

    }
}
