/*
 * Builds server URLs for resources, updates, logs and service pages by joining a relative path
 * onto a host chosen at call time. Most builders go through getConnUrl, which reads the
 * switch_server setting: when it is on, getSureIpAndPort picks a host, with or without a port,
 * from the current language number, the network type given to setNetWorkType and the reachability
 * map given to setDomainValidMap. When it is off, the dev_server setting or a built-in developer
 * address is used instead. The host fields are set only by initServerUrl, so it has to run before
 * any URL is built.
 */
package com.lanmerel.femv2.net;

import android.content.Context;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.utils.AppBuildUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.concurrent.ConcurrentMap;

public class ServerConf {
    private static final String RES_BASE_PATH = "CCDPWebServer/CCDP_Web";

    /**
     * Unlike RES_BASE_PATH this ends in a slash; getSureIpAndPort routes any path containing it to
     * the OSS host chain.
     */
    private static final String OSS_EN_RESOUCE = "CCDPWebServer/CCDP_Web/";
    public static final String INIT_ZIP_FILE_NAME = "0.zip";
    private static final String DEV_IP = "192.168.1.37";
    private static final String UPDATE_RES_ROOT_PATH = "CCDPWebServer/";
    private static final String ROOT_PATH = "CCDPWebServer/";
    private static final String UPDATE_MIDDLE_RELATION = "Version/online";

    private static final String DOWNLOAD_BIN_PATH = "CCDPWebServer/DevFileTmp/";

    private static final String UPDATE_STMT_FILE = "0.txt";

private static final String CCDP2SERVER = "CCDP2Server.aspx";
    /**
     * A path under this folder that also contains ".bin" may be served from the OSS host.
     */
    private static final String OSS_BIN_PATH = "CCDPWebServer/DevFileTmp/ATmatch/";

    private static final String GXTC_IP = "203.0.113.20";
    private static final String ALY_IP = "203.0.113.10";


    private static final String CHK_UPDATE_RES_ROOT_PATH = "CCDPWebServer/GetWebVersion_Old.aspx";
    private static final String INIT_ZIP_END_PATH = "Zip/0.zip";

    public static final String AUTH_INFO_LS_PATH = "CCDPWebServer/CCDP2Server.aspx";
    public static final String CCDP_WEB = "CCDP_Web";

    public static final String AUTH_FILES_PATH = "CCDPWebServer/CCDP2Server.aspx";
    public static final String DEVICE_AUTHORIZE_HTTP_URL = "http://backend.service-one.example/";
    public static final String DEVFILETMP_LICENSE_PATH = "devFileTmp/license/";





    /**
     * getServerPath compares networkType with this constant, while getSureIpAndPort tests the same
     * value 1 directly; both then use the fixed address.
     */
    private static final int serverConnectTypeMask = 1;
    /**
     * Stays 0 until setNetWorkType is called.
     */
    private static int networkType;
    private static String hostName;
    private static String port;

    private static String fixedHostName;
    private static String fixedHostPort;
    private static String ossHostName;
    private static String ossHostPort;
    private static String iccdpHostName;
    private static String iccdpPort;
    private static String esaHostName;
    /**
     * A host counts as reachable only when it maps to "valid"; the caller's map is kept by
     * reference and read on every call, so later changes to it change the host choice.
     */
    private static ConcurrentMap<String, String> mDomainValidList;

    /**
     * Fills the host and port pairs that getSureIpAndPort chooses from.
     */
    public static void initServerUrl(){
        hostName = "cdn.service-one.example";
        port = "80";
        fixedHostName = "203.0.113.10";
        fixedHostPort = "8090";
        ossHostName = "cdn.service-two.example";
        ossHostPort = "80";
        iccdpHostName = "www.service-one.example";
        iccdpPort = "8090";
        esaHostName = "esa.service-one.example";
    }


    public static String getServerName(Context context) {

        // Takes index 0 when the AppBuildUtils check is true and index 1 otherwise, so the
        // serverList array needs at least two entries.
        String[] serverList = context.getResources().getStringArray(R.array.serverList);

        int temp = (AppBuildUtils.isResAliyunNew() ? 0 : 1);
        return serverList[temp];

    }
    public static String getDownloadInitZipUrl(String selectlanguage) {
        // For language "EN" the path is "CCDPWebServer/CCDP_Web/EN/Zip/0.zip"; it contains
        // OSS_EN_RESOUCE, so outside language number 1, on a network type other than 1, it may be
        // served by the OSS host.
        return getConnUrl(String.format("%s/%s/%s", RES_BASE_PATH, selectlanguage, INIT_ZIP_END_PATH));
    }

    public static String getHttpServerUpdateResUrl() {

        return getConnUrl(UPDATE_RES_ROOT_PATH);
    }

    public static  String getServerHost() {
        return getConnUrl("");
    }
    public static String getHttpServerChkUpdateResUrl() {
        return getConnUrl(CHK_UPDATE_RES_ROOT_PATH);
    }
    public static String getUserLogUploadURL(){
        return FileUtils.combinePath(getServerBaseUrl(), "UserLogUpload.aspx");
    }

    public static String getServerBaseUrl() {
        return getConnUrl(ROOT_PATH);
    }

    public static String getServerRelativeBaseUrl(){
        return ROOT_PATH;

    }

    public static String getCCDP2server() {

        // Plain concatenation works because the base ends in "CCDPWebServer/"; the host is chosen
        // for that base path, not for the .aspx name, so this URL never takes the esa host.
        return getServerBaseUrl() + CCDP2SERVER;
    }

    public static String getDownloadBinPath(String relativeFilePath) {

        return getConnUrl(FileUtils.combinePath(DOWNLOAD_BIN_PATH, relativeFilePath));
    }

    public static String getUpdateStmtPath(String selectlanguage, String fileName) {

        // A null fileName falls back to "0.txt", giving the segments CCDPWebServer/CCDP_Web, the
        // language, Version/online and 0.txt.
        return getConnUrl(FileUtils.combinePath(RES_BASE_PATH, selectlanguage, UPDATE_MIDDLE_RELATION, (fileName == null ? UPDATE_STMT_FILE : fileName)));
    }
    public static String getUpdateStmtPathnew(String selectlanguage, String fileName) {

        // Same as getUpdateStmtPath but without the Version/online segment.
        return getConnUrl(FileUtils.combinePath(RES_BASE_PATH, selectlanguage,(fileName == null ? UPDATE_STMT_FILE : fileName)));
    }

    public static String getCCDPServerOnlySubUrl() {
        return CCDP2SERVER;
    }

    public static String getFullResBasePath() {
        return getConnUrl(RES_BASE_PATH);
    }

    public static String getLocalServerRemoteResBasePath(String selectlanguage) {

        return FileUtils.combinePath(getFullResBasePath(), selectlanguage, "Diagnosis");
    }

    public static String getRemoteServerResBasePath(String selectlanguage, String remoteRelativePath) {

        return FileUtils.combinePath(getFullResBasePath(), selectlanguage, remoteRelativePath);
    }

    public static String getResFullUrl(String selectlanguage, String filePath) {

        // Any exception is logged and null is returned, so callers must handle a null URL.
        try {
            return FileUtils.combinePath(getFullResBasePath(), selectlanguage, filePath);

        } catch (Exception e) {
            e.printStackTrace();
            FLog.log("ServerConf", "getResFullUrl:"+e.getMessage());
            FLog.log("ServerConf", "getResFullUrl:"+"language:"+selectlanguage+", relationPath:"+filePath);

        }

        return null;
    }

    public static String getLearningFullUrl(String selectlanguage, String userId) {

        try {
            // Built on RongYunServer's root URL instead of getConnUrl, so switch_server and the
            // host choice do not affect it; an exception returns null.
            return String.format("%s/article/frontIndex?userId=%s&lang=%s", RongYunServer.getInstance().getRootUrl(), userId, selectlanguage);
        } catch (Exception e) {
            e.printStackTrace();
            FLog.log("ServerConf", "getResFullUrl:"+e.getMessage());
            FLog.log("ServerConf", "getResFullUrl:"+"language:"+selectlanguage+", userId:"+userId);

        }

        return null;
    }

    public static String getRootPath(){
        return getConnUrl(ROOT_PATH);
    }

    /**
     * The port is always 10001. The host is the fixed IP when networkType is 1 or the domain is
     * not marked valid, and the domain otherwise; toDevServer then swaps in the dev_server setting
     * when it is set.
     */
    public static String getServerPath() {
        String serverPath = "";
        String ip = "203.0.113.10";
        String port = "10001";


        if (networkType == serverConnectTypeMask) {
            serverPath = String.format("http://%s:%s/", ip, port);

        }
        else {
            if (isDomainValid("www.service-one.example") ) {
                ip = "www.service-one.example";
                serverPath = String.format("http://%s:%s/", ip, port);
            }
            else {
                serverPath = String.format("http://%s:%s/", ip, port);
            }
        }
        return toDevServer(serverPath);
    }

    public static void setNetWorkType(int type) {
        networkType = type;
    }

    public static void setDomainValidMap(ConcurrentMap<String, String> map) {
        mDomainValidList = map;
    }

    private static String getConnUrl(String relativeUrl) {

        // switch_server defaults to true, so release hosts are used unless the setting was turned
        // off.
        boolean isReleaseServer = SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext())
                .get("switch_server", true);

        if (isReleaseServer) {
            // A null choice gives an empty string rather than a URL with no host.
            String sureIpAndPort = getSureIpAndPort(relativeUrl);
            if (sureIpAndPort != null){
                // "host,port" pairs carry an explicit port, plain values are a bare host
                if (sureIpAndPort.contains(",")){
                    String [] items = sureIpAndPort.split(",");
                    return String.format("http://%s:%s/%s", items[0], items[1], (null == relativeUrl ? "" : relativeUrl));
                }
                else {
                    return String.format("http://%s/%s", sureIpAndPort, (null == relativeUrl ? "" : relativeUrl));

                }

            }
            else {
                return "";
            }

        }
        else {
            // dev_server already holds "host:port", so no port is added; without it the built-in
            // developer IP on port 8091 is used.
            String devServer = getDevServerSetting();
            if (devServer != null) {
                return String.format("http://%s/%s", devServer, (null == relativeUrl ? "" : relativeUrl));
            }
            return String.format("http://%s:%s/%s", DEV_IP, "8091", (null == relativeUrl ? "" : relativeUrl));

        }
    }

    /**
     * The developer server that the "dev_server" setting names ("host:port"), used only while the
     * developer server is chosen (switch_server off); null otherwise, and the code's own addresses
     * stay.
     */
    public static String getDevServerSetting() {
        SharedDataManager.SharedData data = SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext());
        return data.get("switch_server", true) ? null : data.get("dev_server", null);
    }

    /**
     * The host part of getDevServerSetting(), for the device and the other servers; null when unset.
     */
    public static String getLocalHostSetting() {
        String devServer = getDevServerSetting();
        return devServer == null ? null : devServer.split(":")[0];
    }

    /**
     * url with its scheme, host and port replaced by the developer server setting when it is set;
     * url itself otherwise.
     */
    public static String toDevServer(String url) {
        String devServer = getDevServerSetting();
        if (devServer == null || url == null) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/]*", "http://" + devServer);
    }

    /**
     * True only when the map is set and maps hostName to exactly "valid"; a null or empty map, a
     * missing key or any other value gives false.
     */
    public static boolean isDomainValid(String hostName) {
        if (mDomainValidList ==null)
            return false;
        if (mDomainValidList.size() > 0) {
            if (mDomainValidList != null && mDomainValidList.get(hostName) != null
                    && mDomainValidList.get(hostName).equals("valid"))
                return true;
            else
                return false;
        }
        else {
            return false;
        }
    }

    /**
     * Returns either "host,port" or a bare host for getConnUrl to format, or null when relativeUrl
     * is null (unless language number 1 is on network type 1). Tests run in order, and the first
     * match wins.
     */
    private static  String getSureIpAndPort(String relativeUrl){
        // For language number 1, network type 1 pins the fixed pair before the path is examined,
        // so here even a null path gets a host.
        if (LanguageChange.getLanguageNO()==1){
            if (networkType==1){
                return String.format("%s,%s",fixedHostName,fixedHostPort);
            }else  {
                if (relativeUrl != null){
                    if (relativeUrl.contains(".aspx")){
                        // An .aspx path gets the bare esa host with no port, so the URL uses
                        // http's default port; this test comes before ".lic", so a path containing
                        // both lands here.
                        return esaHostName;
                    }else if (relativeUrl.contains(".lic")){
                        // Fallback order: hostName, then iccdpHostName, then the fixed pair; the
                        // first host marked valid wins.
                        if (isDomainValid(hostName)) {
                            return String.format("%s,%s",hostName,port);
                        }else if (isDomainValid(iccdpHostName)){
                            return String.format("%s,%s",iccdpHostName,iccdpPort);
                        }else
                            return String.format("%s,%s",fixedHostName,fixedHostPort);

                    }else {
                        // In this language, every other non-null path follows the same chain as
                        // ".lic".
                        if (isDomainValid(hostName)) {
                            return String.format("%s,%s",hostName,port);
                        }else if (isDomainValid(iccdpHostName)){
                            return String.format("%s,%s",iccdpHostName,iccdpPort);
                        }else
                            return String.format("%s,%s",fixedHostName,fixedHostPort);
                    }
                }
            }

        }else {
            // Other languages test for a null path first, so a null path gives null even on
            // network type 1.
            if (relativeUrl != null){
                if (networkType==1){
                    return String.format("%s,%s",fixedHostName,fixedHostPort);
                }else if (relativeUrl.contains(".aspx")){
                    return esaHostName;
                }else if (relativeUrl.contains(".lic")){
                    if (isDomainValid(hostName)) {
                        return String.format("%s,%s",hostName,port);
                    }else if (isDomainValid(iccdpHostName)){
                        return String.format("%s,%s",iccdpHostName,iccdpPort);
                    }else
                        return String.format("%s,%s",fixedHostName,fixedHostPort);

                }else if ((relativeUrl.contains(OSS_BIN_PATH) && relativeUrl.contains(".bin")) || relativeUrl.contains(OSS_EN_RESOUCE)){
                    if (isDomainValid(ossHostName)){
                        return String.format("%s,%s",ossHostName,ossHostPort);
                    }else if (isDomainValid(hostName)) {
                        return String.format("%s,%s",hostName,port);
                    }else if (isDomainValid(iccdpHostName)){
                        return String.format("%s,%s",iccdpHostName,iccdpPort);
                    }else
                        return String.format("%s,%s",fixedHostName,fixedHostPort);

                }else {
                    // Remaining paths, such as "CCDPWebServer/" from getServerBaseUrl, always use
                    // the fixed pair, whatever the map says.
                    return String.format("%s,%s",fixedHostName,fixedHostPort);
                }
            }
        }
        // Reached only when relativeUrl is null and, for language number 1, the network type is
        // not 1.
        return null;
    }
}
