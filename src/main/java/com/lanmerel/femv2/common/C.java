/*
 * Groups the app's shared constants into nested classes and computes nothing. They cover model
 * file names, integer codes carried in Handler messages between UI, JavaScript and device,
 * data-type keys, network icon codes, server reply types, picture request codes and RPC command
 * IDs. Callers name them through the nesting, for example C.UI.setJsReady or
 * C.RPC.CMD.CMD_CCDP_LOGIN.
 */
package com.lanmerel.femv2.common;

/**
 * Holds no members of its own apart from the static nested classes, so it serves only as a
 * namespace.
 */
public final class C {

    /**
     * Inside C, the simple name File means this nested class, not java.io.File. Other code reaches
     * it as C.File.
     */
    public static final class File {

        // 车型相关文件[txt]
        public static final String SYSTEM_TXT = "system.txt";
        /**
         * Each model file has a txt and an xml form, except system.txt, which has only a txt form.
         */
        public static final String CARCODE_TXT = "carcode.txt";
        public static final String CAR_TXT = "car.txt";
        public static final String CAR_M_TXT = "carm.txt";

        // 车型相关文件[xml]
        public static final String CARCODE_XML = "carcode.xml";
        public static final String CAR_XML = "car.xml";
        public static final String CAR_M_XML = "carm.xml";

    }

    /**
     * 与Handler处理传递参数的标识定义常量放在此处
     */
    public static final class UI {
        /**
         * Every value in UI is currently distinct, but the list is not in numeric order; for
         * example, setJsReady 1000 sits beside netSpeed 5000. Check the whole class before adding
         * a code.
         */
        public static final int transToUi = 0;              //与UI交互传递消息what
        public static final int DEV_TO_JS = 1;              //from 硬件 to js
        public static final int ServerToJs = 2;             //from 服务器发给Js 的内容
        public static final int JSCHAT = 9;


        public static final int setJsReady = 1000;           //UI通知界面，js加载完毕，可以抛事件出来
        public static final int closeRMT = 5001;
        public static final int netSpeed = 5000;

        public static final int setJavaReady = 1003;        //JS通知UI，java加载完毕，可以使用Java的所有方法
        public static final int setProgressValue = 1004;    //UI控制进度条显示功能
        public static final int setServerReady = 1005;      //java通知js，服务器连接成功
        public static final int setCardIdAndDevId = 1006;  //java通知js，登录成功后，UI在JS设置CraId
        public static final int setErrorInfo = 1007;        //UI抛异常信息到js
        public static final int DOWNLOAD_PIC_FROM_SERVER = 1008;

        public static final int jsInitReady = 1010;         //UI通知界面，js开始加载完毕，可以关闭浮层动画

        public static final int sendURL2JS = 1011;          //UI通知JS，展示的页面
        public static final int sendCarVoltage2JS = 1013;   //UI通知JS，刷新车辆电压
        public static final int sendNetWorkConnectIcon= 1014;   //UI通知JS，刷新网络连接图标
        /**
         * ScreenInfo 7777, inputHeight 8888 and devDebug 9999 use repeated-digit values that lie
         * outside the numbered ranges.
         */
        public static final int ScreenInfo = 7777;
        public static final int inputHeight = 8888;
        //开发者模式定义
        public static final int devDebug = 9999;   //开发者模式
        /**
         * Three upload codes hold different values: jsReqUploadFile 3011, JS_UPLOAD_FILE_TO_SERVER
         * 3032 and JS_REQ_UPLOAD_FILE 3035.
         */
        public static final int jsReqUploadFile = 3011;
        /**
         * Its value is 1009, outside the 3000 range that most JS_REQ codes use.
         */
        public static final int JS_REQ_PICTURE = 1009;


        //JS获取日志时间
        public static final int jsReqClientLogData = 3022;         //UI通知界面，js申请打印日志
        public static final int jsReqDebugLogData = 3023;           //JS通知UI，申请调试日志
        public static final int jsReqEndData = 3024;
        public static final int JS_REQ_SEARCH_FILE = 3025;
        public static final int JS_REQ_SAVE_FILE_INFO = 3026;
        public static final int jsLoginServer = 3027;
        public static final int JS_REQ_MD5 = 3028;
        public static final int JS_REQ_LIST_FILES = 3029;
        public static final int jsLoadHelpHtml  = 3033;
        public static final int JS_REQ_SAVE_FILE =3034;
        public static final int JS_REQ_UPLOAD_FILE = 3035;
        public static final int JS_REQ_RELATIVE_PATH =3036;
        public static final int JS_REQ_OPEN_HEX_EDITOR =3037;
        public static final int JS_REQ_OPEN_HELP_PAGE =3038;
        public static final int JS_REQ_SHARE =3039;


        //下面是操作单元CMD命令集
        public static final int CMD7106 = 7106;


        /**
         * ADD_RESULT 1001 and ADD_STATUS 1002 fill the values between setJsReady 1000 and
         * setJavaReady 1003.
         */
        public static final int ADD_RESULT = 1001;           //UI通知界面，这是启动方法的结果
        public static final int ADD_STATUS = 1002;           //UI通知界面，这是启动方法的状态

        public static final int handDtc = 1020;              //开始检测
        public static final int dtcDealOver = 1022;         //检测完毕

        public static final int JS_REQ_CALCULATE = 3021;            //js 要求算一个

        public static final int startBusiness = 1021;
        public static final int isRMTFuncExc = 6000;        //RMT 流程中用于发送字段指令到设备
        public static final int isRMTCommandToJs = 6999;
        public static final int ATMching = 3109;            //校准
        /**
         * Formed by appending 01 to ATMching's 3109 (3109 × 100 + 1 = 310901). It is the only
         * six-digit code in UI.
         */
        public static final int ATMchingForBenz = 310901;            //校准
        public static final int bmwFdecode = 6202;         //bmw F系车型进行硬件解析
        public static final int BMWDATA = 6203;         //bmw F系车型收到的数据

        /**
         * Exit, clear-history and clear-cache count down from 3999: 3999, 3998 and 3997.
         */
        public static final int jsReqExitApp = 3999;         //退出App
        public static final int JS_REQ_CLEAR_CACHE = 3997;
        public static final int JS_REQ_CLEAR_HISTORY = 3998;

        public static final int JS_UPLOAD_FILE_TO_SERVER = 3032;
        public static final int JS_REQ_DOWNLOAD_FILE = 3001;


    }

    /**
     * 数据类型
     */
    public static final class DataType {

        /**
         * Each key string equals its constant name without the KEY_ prefix; for example,
         * KEY_CALC_ONE_PID is "CALC_ONE_PID".
         */
        public static final String KEY_SYS = "SYS";
        public static final String KEY_CTYPE = "CTYPE";
        public static final String KEY_CHANNEL_DATA = "CHANNEL_DATA";
        public static final String KEY_CHANNEL_SUPPORT = "CHANNEL_SUPPORT";
        public static final String KEY_CALC_ONE = "CALC_ONE";
        public static final String KEY_CALC_ONE_GROUP = "CALC_ONE_GROUP";
        public static final String KEY_CALC_ONE_PID = "CALC_ONE_PID";
        public static final String KEY_CALC_ONE_SUPPORT = "CALC_ONE_SUPPORT";
        public static final String KEY_CALC_TWO = "CALC_TWO";
        public static final String KEY_CALC_VER = "CALC_VER";
        public static final String KEY_CALC_VER_SUPPORT = "CALC_VER_SUPPORT";
        public static final String KEY_DTC = "DTC";
        public static final String KEY_EGOS_PID = "EGOS_PID";
        public static final String KEY_EGOS_RESULT = "EGOS_RESULT";
        public static final String KEY_EGOS_SUPPORT = "EGOS_SUPPORT";
        public static final String KEY_EGOS_GROUP = "EGOS_GROUP";
        public static final String KEY_FREEZE_DTC = "FREEZE_DTC";
        public static final String KEY_FREEZE_PAKID = "FREEZE_PAKID";
        public static final String KEY_FREEZE_RESULT = "FREEZE_RESULT";
        public static final String KEY_FREEZE_SUPPORT = "FREEZE_SUPPORT";
        public static final String KEY_BASE_ADJUST = "BASE_ADJUST";
        public static final String KEY_BASE_ADJUST_SUPPORT = "BASE_ADJUST_SUPPORT";
        public static final String KEY_ORGAN_TEST = "ORGAN_TEST";
    }

    /**
     * 网络连接图标类型
     */
    public static final class IconType {
        /**
         * A red icon code is its white counterpart plus 10, so white_usb_icon 2 becomes
         * red_usb_icon 12.
         */
        public static final int white_wifi_icon = 1;
        public static final int white_usb_icon = 2;
        public static final int white_hot_spot_icon = 3;
        public static final int red_wifi_icon = 11;
        public static final int red_usb_icon = 12;
        public static final int red_hot_spot_icon = 13;

    }

    /**
     * 判断服务器返回数据的类型
     */

    public static class ServerType {


        //登录
        public static final String login = "0";
        //定点维修
        public static final String fixPointAndRecord = "1";
        //获取授权
        public static final String authorizedPoints = "2";
        //功能启动
        public static final String functionStart = "3";
        //功能结果
        public static final String functionResult = "4";
        //维修状态
        public static final String statusLog = "5";
        //日志
        public static final String clientLogUpload = "6";
        //客户端退出
        public static final String clientExit = "7";
        //3g 替换 服务器打开的数据
        public static final String check3G = "99";
        //普通诊断
        public static final int Simple_Diagnosis_1 = 100;
        /**
         * The diagnosis codes are ints from 100 to 103, while the other server types in this class
         * are String digits, so the two sets cannot share one comparison.
         */
        public static final int Simple_Diagnosis_2 = 101;
        //专家诊断
        public static final int Expert_Diagnosis_1 = 102;
        public static final int Expert_Diagnosis_2 = 103;

        /**
         * MARK DOWNLOAD HEADER
         */

        public static final String MARK_DOWNLOAD_FILE = "8";


    }


    /**
     * 拍照，取图库标识
     */
    public static class Picture {

        //拍照
        public static final int WHAT_CAPTURE_IMAGE = 0x4001;
        //从图库获取
        public static final int WHAT_GET_CONTENT = 0x4002;
    }

    /**
     * RPC 命令，用于标准接口控制
     */
    public static final class RPC {
        /**
         * Every ID is 0xA40000 plus a low offset, and 0xA40000 is 10747904, so CMD_CCDP_LOGIN
         * 0xA40001 equals 10747905. Declarations are not in numeric order and the offsets have
         * gaps, so check any new ID against the whole list.
         */
        public static final class CMD {

            /**
             * REGISTER, LOGIN and SEND_CAPTCHA take offsets 0x00, 0x01 and 0x02, but they are
             * declared in the order 00, 02, 01.
             */
            public static final int CMD_CCDP_REGISTER = 0xA40000;
            public static final int CMD_CCDP_SEND_CAPTCHA = 0xA40002;
            public static final int CMD_CCDP_LOGIN = 0xA40001;
            public static final int CMD_CCDP_LOGOUT = 0xA40003;
            public static final int CMD_CCDP_HEARTBEAT = 0xA40004;
            public static final int CMD_CCDP_ADD_ACTIVEINFO = 0xA40005;
            public static final int CMD_CCDP_ADD_JUDGEACTIVEINFO = 0xA40006;
            public static final int CMD_CCDP_UP_LOAD_PIC = 0xA40007;
            public static final int CMD_CCDP_QUERY_BRANDLIST = 0xA40008;
            public static final int CMD_CCDP_QUERY_SERVELIST = 0xA40009;
            public static final int CMD_CCDP_QUERY_USERDETAILINFO = 0xA4000A;
            /**
             * ADD_USERAUTHENTICATION is 0x0F, though it is declared before 0x0C to 0x0E.
             */
            public static final int CMD_CCDP_ADD_USERAUTHENTICATION = 0xA4000F;
            public static final int CMD_CCDP_MODIFY_USERINFO = 0xA4000C;
            public static final int CMD_CCDP_QUERY_USERINFO = 0xA4000D;
            public static final int CMD_CCDP_QUERY_USERBYCONDITIONS = 0xA4000E;
            public static final int CMD_CCDP_GET_RONG_TOKEN = 0xA40010;
            public static final int CMD_CCDP_REQ_ASSIST = 0xA40011;
            public static final int CMD_CCDP_ACCEPT_ASSIST = 0xA40012;
            public static final int CMD_CCDP_END_ASSIST = 0xA40013;
            /**
             * PUSHDEVICEID (0xA40014) and PUSH_DEVICEID (0xA40032) differ only by an underscore,
             * yet they hold different values.
             */
            public static final int CMD_CCDP_PUSHDEVICEID = 0xA40014;
            public static final int CMD_CCDP_PUSHREMOTECONTROL = 0xA40015;
            public static final int CMD_CCDP_QUERY_ASSISTMETO = 0xA40016;
            public static final int CMD_CCDP_QUERY_ASSISTTOME = 0xA40017;
            public static final int CMD_CCDP_UPDATE_ASSISTREPORT = 0xA40018;
            public static final int CMD_CCDP_ADD_EVALUATE = 0xA40019;
            public static final int CMD_CCDP_QUERY_REASON = 0xA4001A;
            public static final int CMD_CCDP_QUERY_FILTERLIST = 0xA4001B;
            public static final int CMD_CCDP_QUERY_CONTACTSFRIEND = 0xA4001D;
            public static final int CMD_CCDP_QUERY_MYFRIEND = 0xA4001C;
            public static final int CMD_CCDP_ADD_FRIEND = 0xA4001E;
            public static final int CMD_CCDP_ACCEPT_FRIEND = 0xA4001F;
            public static final int CMD_CCDP_DELETE_FRIEND = 0xA40020;
            public static final int CMD_CCDP_QUERY_GROUP = 0xA40021;
            public static final int CMD_CCDP_QUERY_GROUPINFO = 0xA40023;
            public static final int CMD_CCDP_UPDATE_GROUP = 0xA40025;
            public static final int CMD_CCDP_QUITORDELETE_GROUP = 0xA40024;
            public static final int CMD_CCDP_ADD_GROUP = 0xA40022;
            public static final int CMD_CCDP_QUERY_REPORTREASON = 0xA40027;
            public static final int CMD_CCDP_ADD_REPORTGROUP = 0xA40026;
            public static final int CMD_CCDP_DELETE_ASSISTMETORECORD = 0xA40029;
            public static final int CMD_CCDP_DELETE_ASSISTTOMERECORD = 0xA40028;
            public static final int CMD_CCDP_PUSHURL = 0xA4002B;
            public static final int CMD_CCDP_SRC_VERSION = 0xA4002C;
            public static final int CMD_CCDP_SELECT_FRIEND_RELATION = 0xA4002A;
            /**
             * SELECT_HISTORY_DIAGNOSIS is 0x3C. It is declared among lower values, apart from
             * HISTORY_DIAGNOSIS 0x3B further down.
             */
            public static final int CMD_CCDP_SELECT_HISTORY_DIAGNOSIS = 0xA4003C;
            /**
             * The PUSH_ codes use 0x30 to 0x3A. PUSH_CONTROLCMD is 0x33, though it is declared
             * after 0x36.
             */
            public static final int CMD_CCDP_PUSH_REQASSIST = 0xA40030;
            public static final int CMD_CCDP_PUSH_RESPASSIST = 0xA40031;
            public static final int CMD_CCDP_PUSH_DEVICEID = 0xA40032;
            public static final int CMD_CCDP_PUSH_ENDASSIST = 0xA40034;
            public static final int CMD_CCDP_PUSH_DISMISSGROUPMSG = 0xA40035;
            public static final int CMD_CCDP_PUSH_FRIENDRELATION = 0xA40036;
            public static final int CMD_CCDP_PUSH_CONTROLCMD = 0xA40033;
            /**
             * PUSH_USERSTATUS 0x37 and PUSH_USER_STATE 0x39 have near-identical names but separate
             * values.
             */
            public static final int CMD_CCDP_PUSH_USERSTATUS = 0xA40037;
            public static final int CMD_CCDP_PUSH_USER_STATE = 0xA40039;
            public static final int CMD_CCDP_PUSH_SRC_VERSION = 0xA4003A;
            public static final int CMD_CCDP_HISTORY_DIAGNOSIS = 0xA4003B;
            public static final int CMD_CCDP_HISTORY_DIAGNOSIS_DETAILE_COUNT = 0xA4003E;
            public static final int CMD_CCDP_HISTORY_DIAGNOSIS_DETAILE = 0xA4003D;
            public static final int CMD_CCDP_REQASSISTLOG = 0xA4003F;
            /**
             * Offsets 0x4A to 0x4C are declared in reverse: SETTING is 0x4C, CONTACTS is 0x4B and
             * TRANSMIT is 0x4A.
             */
            public static final int CMD_CCDP_ASSITOR_SETTING = 0xA4004C;
            public static final int CMD_CCDP_CONTACTS = 0xA4004B;
            public static final int CMD_CCDP_TRANSMIT = 0xA4004A;
            public static final int CMD_CCDP_GET_REGISTER_CODE = 0xA4004E;
            public static final int CMD_CCDP_FORGET_PASSWORD = 0xA4004F;
            public static final int CMD_CCDP_BIND_DEVUSER = 0xA40050;
            public static final int CMD_CCDP_GET_DEVICE_LIST = 0xA40051;
            public static final int CMD_CCDP_SET_MAIN_BIND = 0xA40052;
            public static final int CMD_CCDP_GROUP_USR_REMOVE = 0xA40055;
            public static final int CMD_CCDP_GROUP_USR_LIMIT_BAN = 0xA40056;
            public static final int CMD_CCDP_GROUP_USR_LIMIT_LIFT_BAN = 0xA40057;
            public static final int CMD_CCDP_GET_GROUP_LIMIT_INFO_LIST_BAN = 0xA40058;
            public static final int CMD_CCDP_GROUP_USR_LIMIT_CONFINED = 0xA40059;
            /**
             * LIFT_CONFINED is 0x5C while INFO_LIST_CONFINED is 0x5B, so the declaration order
             * runs backward here.
             */
            public static final int CMD_CCDP_GROUP_USR_LIMIT_LIFT_CONFINED = 0xA4005C;
            public static final int CMD_CCDP_GET_GROUP_LIMIT_INFO_LIST_CONFINED = 0xA4005B;
            /**
             * GROUP_ADD_MEMBER 0x53 and QUERY_USERNICKNAME 0x54 fill the values between
             * SET_MAIN_BIND 0x52 and GROUP_USR_REMOVE 0x55.
             */
            public static final int CMD_CCDP_GROUP_ADD_MEMBER = 0xA40053;
            public static final int CMD_CCDP_QUERY_USERNICKNAME = 0xA40054;
            /**
             * The last three group member queries step by two: 0x5E, 0x60 and 0x62.
             */
            public static final int CMD_CCDP_GROUP_GET_MEMBERS = 0xA4005E;
            public static final int CMD_CCDP_GROUP_GET_SALES_MEMBER = 0xA40060;
            public static final int CMD_CCDP_GROUP_GET_TECH_MEMBER = 0xA40062;

        }
    }
}
