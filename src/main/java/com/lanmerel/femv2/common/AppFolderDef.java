/*
 * Resolves named app folders to absolute paths under a storage root and creates the standard
 * folder tree. init asks ToolsStorage for a storage directory with a 1 GB minimum, keeps it in the
 * static storagePath, and then creates the folders. Until that succeeds, getPath and getRootDir
 * return null. getPath places each key under the root, under .using/CCDP_Web/<language>, under
 * logs, data or UserData, or under a server folder chosen from a shared setting. The language and
 * the server folder are read on every call, so one key can map to a different path after either of
 * them changes.
 */
package com.lanmerel.femv2.common;

import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToolsStorage;
import com.lanmerel.log.FLog;

import java.io.File;

/**
 * 应用程序目录结构定义
 */

public class  AppFolderDef {

    private static final String TAG = "AppFolderDef";
//关键
    //手机存储上的根目录名
    public static final String ROOT_DIR = "lanmerel_acdp";

    //目录列表文件
    public static final String USER_DIR_LIST = "ftpPath.json";

    //当前使用的ccdp_Web zip 包加载后文件都存放此文件夹
    public static final String RES_DIR = "CCDP_Web";
    /**
     * Holds the same value as RES_DIR, so the String switch in getPath can use only one of them as
     * a case label: it matches on CCDP_WEB and uses RES_DIR as a path segment.
     */
    public static final String CCDP_WEB = "CCDP_Web";

    //版本描述文件
    public static final String RES_VER_DESC_FILE_NAME = "version.txt";
    public static final String RES_VER_DOWN_FILE_NAME = "ver_down.txt";


//系统目录

    public static final String Documents = "Documents";
    public static final String BUSINESS = "Business";

    /**
     * getPath puts this inside the language folder under DevFiles, next to ACDP-II.
     */
    public static final String MINI_ACDP = "Mini-ACDP";

    public static final String MINI_ACDP2 = "ACDP-II";


    /**
     * getPath has no case for this key, nor for IMAGES, CSS, FAQ, BUSINESS or CARTYPE, and returns
     * null for them.
     */
    public static final String ZIP = "Zip";

    /**
     * getPath resolves this to root/.using/CCDP_Web/<language>/Diagnosis, so the folder moves when
     * the language changes.
     */
    public static final String DIAGMOSIS = "Diagnosis";

    public static final String ISN = "ISN";
    public static final String LICENSE = "license";
    public static final String ICPROG = "ICProg";

    public static final String IMAGES = "images";
    public static final String CSS = "css";
    public static final String USER_DATA = "UserData";
    // 硬件下载的文件存放 含有缓存
    public static final String HEX_DIR = "IC";
    //旧的下载的文件夹
    public static final String HEX_DIR_OLD = "ic";

    /**
     * Server folder names. getServerPath returns one of the two, and JS_FILES, ATmatch and the
     * lowercase ic folder resolve under it.
     */
    public static final String ALIYUN_DIR = "aliyun";
    public static final String DEVELOPER_DIR = "develope";
    //设置目录
    public static final String SETTING = "setting";

    public static final String FAQ ="FAQ";

    //日志目录
    public static final String LOG_DIR = "logs";
    /**
     * The three log subfolders resolve under logs, which checkDirForExist creates before them.
     */
    public static final String LOG_APP_DIR = "app_logs";
    public static final String LOG_LOCAL_SERVER_DIR = "local_server_logs";
    public static final String ACCESS_LOG_DIR = "access_logs";
    public static final String APK = "apk";
    //数据目录
    public static final String DATA_DIR = "data";
    //升级目录
    public static final String UPDATE = "update";
    //上传图片的目录
    public static final String UPLOAD = "upload";
    //文件下载目录
    public static final String DOWNLOAD= "download";
    public static final String JS_FILES = "js_files";
    //临时目录
    public static final String TEMP = "temp";
    //用户登陆信息存放文件名
    public static final String LOGIN_INFO = "login.dat";


    public static final String AT_MATCH = "ATmatch";
    public static final String FIRMWARE = "firmware";
    //zone文件夹存放zone文件
    public static final String ZONE = "zone";
    public static final String CAMERA = "camera";
    //缓存目录
    public static final String CACHE = "cache";
    /**
     * Relative path with a trailing slash, built from BUSINESS when the class loads. It is not a
     * getPath key.
     */
    public static final String CARTYPE = BUSINESS +"/images/carType/img/";
    /**
     * Dot-prefixed folder under the root that holds CCDP_Web and the language folders beneath it.
     */
    public static final String USING = ".using";
    public static final String SPFUN ="spfun";
    //设备的缓存文件目录
	public static final String SUBDEVICE = "subDevice";

    // ACDP共享空间的子目录
    private static final String DEV_FILES = "DevFiles";

    /**
     * 存储空间要求的最小可用大小（1GB）
     */
    private static final int MIN_BLOCK_SIZE = 1024 * 1024 * 1024;

    /**
     * Null until init finds a storage directory, and every path method depends on it.
     */
    public static String storagePath;

    /**
     * 获取App的根目录路径
     */
    public static String getRootDir() {
        return getPath(ROOT_DIR);
    }
    /**
     * Reads the shared flag "switch_server", which defaults to true: true gives aliyun and false
     * gives develope. The AppContext instance must already exist.
     */
    public static String getServerPath() {

        boolean ver = SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext()).get("switch_server", true);
        if (ver) {
            return AppFolderDef.ALIYUN_DIR;
        } else {
            return AppFolderDef.DEVELOPER_DIR;
        }


    }

    /**
     * Returns null when init has not set storagePath, and for any key without a case. A null key
     * throws NullPointerException from the String switch. For example, with storagePath "/sdcard",
     * the key LOG_APP_DIR is combined from /sdcard, lanmerel_acdp, logs and app_logs.
     */
    public static String getPath(String name) {
        if (storagePath == null) {
            return null;
        }
        // The root is rebuilt on each call, so a changed storagePath takes effect right away.
        String  ROOT_PATH = FileUtils.combinePath(true, true,storagePath,  AppFolderDef.ROOT_DIR);
        switch (name) {
            case AppFolderDef.ROOT_DIR:
                return ROOT_PATH;
            case AppFolderDef.USER_DATA:
            case AppFolderDef.LOG_DIR:
            case AppFolderDef.DATA_DIR:
            case AppFolderDef.USING:
            case AppFolderDef.SPFUN:
                return FileUtils.combinePath(true, true, ROOT_PATH, name);
            case AppFolderDef.CCDP_WEB:
                return FileUtils.combinePath(true, true, ROOT_PATH, AppFolderDef.USING, name);
            case AppFolderDef.DEVELOPER_DIR:
            case AppFolderDef.ALIYUN_DIR:
                return FileUtils.combinePath(true, true, ROOT_PATH, name);
            case AppFolderDef.DIAGMOSIS:
            case AppFolderDef.ICPROG:
            case AppFolderDef.DEV_FILES:
                // getLang is inserted between CCDP_Web and the key, which ties these folders to
                // the current language.
                return FileUtils.combinePath(true, true, ROOT_PATH, AppFolderDef.USING, AppFolderDef.RES_DIR, getLang(),name);
            case AppFolderDef.MINI_ACDP2:
                return FileUtils.combinePath(true, true, ROOT_PATH, AppFolderDef.USING, AppFolderDef.RES_DIR,getLang(), AppFolderDef.DEV_FILES, name);
            case AppFolderDef.MINI_ACDP:
                return FileUtils.combinePath(true, true, ROOT_PATH, AppFolderDef.USING, AppFolderDef.RES_DIR, getLang(),AppFolderDef.DEV_FILES, name);
            case AppFolderDef.LOG_APP_DIR:
            case AppFolderDef.ACCESS_LOG_DIR:
            case AppFolderDef.LOG_LOCAL_SERVER_DIR:
                return FileUtils.combinePath(true, true, ROOT_PATH,AppFolderDef.LOG_DIR, name);
            case AppFolderDef.TEMP:
            case AppFolderDef.DOWNLOAD:
            case AppFolderDef.UPLOAD:
            case AppFolderDef.LICENSE:
            case AppFolderDef.ZONE:
            case AppFolderDef.UPDATE:
            case AppFolderDef.CAMERA:
            case AppFolderDef.CACHE:
            case AppFolderDef.SUBDEVICE:
            case AppFolderDef.APK:
                // All of these sit under root/data. checkDirForExist creates only license, temp,
                // download, upload, camera and cache, not zone, update, subDevice or apk.
                return FileUtils.combinePath(true, true, ROOT_PATH,AppFolderDef.DATA_DIR, name);
            case AppFolderDef.HEX_DIR:
            case AppFolderDef.ISN:
                // HEX_DIR "IC" and its lowercase old name "ic" resolve to different parents:
                // UserData here and the server folder further down.
                return FileUtils.combinePath(true, true, ROOT_PATH,AppFolderDef.USER_DATA, name);
            case AppFolderDef.JS_FILES:
                // The path is root/<server folder>/data/js_files, and the switch_server setting is
                // read on each call.
                return FileUtils.combinePath(true, true, ROOT_PATH,AppFolderDef.getServerPath(),AppFolderDef.DATA_DIR, name);
            case AppFolderDef.HEX_DIR_OLD:
            case AppFolderDef.AT_MATCH:
                return FileUtils.combinePath(true, true, ROOT_PATH,AppFolderDef.getServerPath(), name);
        }
        return null;
    }
    private static String getLang() {
        // Maps the current language from LanguageChange to the folder name used in the web
        // resource tree.
        return LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
    }
    /**
     * 检查可用的存储空间
     * 调用后获取如下方法获取当前使用目录:
     * AppFolderDef.getRootDir()
     * AppFolderDef.getPath(AppFolderDef.HEX_DIR）
     */
    public static boolean init() {
        // The minimum is 1024*1024*1024 = 1073741824 bytes, which fits under the int limit;
        // doubling it would overflow. It is set before hasAvailableDirectory is asked.
        ToolsStorage storageDir = ToolsStorage.getClassStorageDirectory(false);
        storageDir.setMinBlockSize(MIN_BLOCK_SIZE);
        if (storageDir.hasAvailableDirectory()) {
            storagePath = storageDir.getStorageDir();
            // Success also depends on creating the folder tree. storagePath stays set even if this
            // returns false.
            return checkDirForExist();
        } else {
            // On failure storagePath keeps its previous value, which is null on a first call.
            FLog.log(TAG, "init()", storageDir.getLastErrorString());
            return false;
        }
    }

    /*
     * 检查根目录及子目录是否存在,不存在则创建。
     */
    private static boolean checkDirForExist() {

        //ACDP_II 系统的根目录
        FileUtils.makeDirs(getRootDir());
        //工程运行目录
        FileUtils.makeDirs(getPath(AppFolderDef.USING));
        //用户数据目录
        FileUtils.makeDirs(getPath(AppFolderDef.USER_DATA));
        //应用运行目录
        FileUtils.makeDirs(getPath(AppFolderDef.CCDP_WEB));
        //日志目录
        FileUtils.makeDirs(getPath(AppFolderDef.LOG_DIR));
        FileUtils.makeDirs(getPath(AppFolderDef.LOG_APP_DIR));
        FileUtils.makeDirs(getPath(AppFolderDef.ACCESS_LOG_DIR));
        FileUtils.makeDirs(getPath(AppFolderDef.LOG_LOCAL_SERVER_DIR));
        //固件目录 IC目录
        FileUtils.makeDirs(getPath(AppFolderDef.HEX_DIR));
        //数据目录
        FileUtils.makeDirs(getPath(AppFolderDef.DATA_DIR));
        //license目录
        FileUtils.makeDirs(getPath(AppFolderDef.LICENSE));
        //临时目录
        FileUtils.makeDirs(getPath(AppFolderDef.TEMP));
        //客户端下载的文件存放目录
        FileUtils.makeDirs(getPath(AppFolderDef.DOWNLOAD));

        //上传文件的目录
        FileUtils.makeDirs(getPath(AppFolderDef.UPLOAD));

        // ISN, camera and cache are created here, but other data keys such as zone, update and apk
        // are not.
        FileUtils.makeDirs(getPath(AppFolderDef.ISN));
        FileUtils.makeDirs(getPath(AppFolderDef.CAMERA));
        FileUtils.makeDirs(getPath(AppFolderDef.CACHE));
        // Only the root's existence decides the result; the makeDirs results above are not
        // checked.
        return new File(getRootDir()).exists();
    }
}
