/*
 * Builds request URLs for one process-wide server client and hands them to HttpReq for synchronous
 * or asynchronous GET and POST. init stores the primary host, port and HTTPS flag in a static
 * instance. The setters then add the multimode hosts, server type, language, network type and a
 * map of domain states. Each request method passes its path through makeReqUrl. For an "aliyun"
 * server type, makeReqUrl asks getSureIpAndPort to pick a host by language, network type, file
 * type and which domains the map marks "valid". init must run before getInstance, and
 * setServerType before any request, because makeReqUrl reads serverType.
 */
package com.lanmerel.http;

import com.lanmerel.femv2.net.ServerConf;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;

import java.util.concurrent.ConcurrentMap;

/**
 * 封装类，封装多模多环境的http请求
 */
public class HttpServerReq {

    private static final String mMask = "CCDPWebServer";
    private static final String OSS_EN_RESOUCE = "CCDPWebServer/CCDP_Web/"; //OSS中en资源的标志
    private static final String OSS_BIN_PATH = "CCDPWebServer/DevFileTmp/ATmatch/"; //OSS中bin资源的标志

    /**
     * Primary host and port set by init; an int port is stored as its decimal string.
     */
    private String hostName;
    private String port;

    private String serverType; //云端的类型，如aliyun
    private String fixedHostName;
    private String fixedHostPort;
    private String ossHostName;
    private String ossHostPort;
    private String iccdpHostName;
    private String iccdpPort;
    private String esaHostName;
    /**
     * Language code: 1 selects its own routing table in getSureIpAndPort, and every other value
     * shares a second one.
     */
    private int language; //语言
    /**
     * getSureIpAndPort sends every request to the fixed host when this is 1.
     */
    private int networkType; //网络类型
    /**
     * Maps a domain name to its state; isDomainValid accepts only the exact value "valid".
     * setDomainValidMap stores the caller's map by reference, so the caller's later edits are seen
     * here.
     */
    private ConcurrentMap<String, String> mDomainValidList; //可用域名列表

    /**
     * Picks https only for relative paths; rebuilt absolute URLs always use http.
     */
    private boolean isHttps;
    /**
     * Replaced by each init call; null until the first one.
     */
    private static HttpServerReq instance;

    /**
     * The int-port forms convert with Integer.toString, so 8080 becomes "8080".
     */
    private HttpServerReq(String hostName, int port, boolean isHttps) {
        this(hostName, Integer.toString(port), isHttps);
    }

    private HttpServerReq(String hostName, String port, boolean isHttps) {
        this.hostName = hostName;
        this.port = port;
        this.isHttps = isHttps;
    }

    /**
     * The two-argument forms default isHttps to false.
     */
    private HttpServerReq(String hostName, String port) {
        this(hostName, port, false);
    }

    private HttpServerReq(String hostName, int port) {
        this(hostName, Integer.toString(port));
    }

    /**
     * 这个方法在init()之后调用
     */
    public static HttpServerReq getInstance() {
        // Returns the instance from the latest init, or null if init has not run.
        return instance;
    }

    /**
     * 连接多模环境需要的赋值
     *
     * @param fixedHostName 固定IP地址
     * @param fixedHostPort 固定IP地址端口
     * @param ossHostName oss的域名地址
     * @param ossHostPort oss的端口
     * @param iccdpHostName iccdp的域名地址
     * @param iccdpPort iccdp的端口
     * @param esaHostName esa的域名地址
     */
    public void setMultimodeHostConfig(String fixedHostName, String fixedHostPort,
                                       String ossHostName, String ossHostPort,
                                       String iccdpHostName, String iccdpPort,
                                       String esaHostName) {
        this.fixedHostName = fixedHostName;
        this.fixedHostPort = fixedHostPort;
        this.ossHostName = ossHostName;
        this.ossHostPort = ossHostPort;
        this.iccdpHostName = iccdpHostName;
        this.iccdpPort = iccdpPort;
        this.esaHostName = esaHostName;
    }

    /**
     * 手动更新可用域名的map
     */
    public void setDomainValidMap(ConcurrentMap<String, String> validMap) {
        this.mDomainValidList = validMap;
    }

    /**
     * 多模环境设置服务器的参数
     *
     * @param serverType 服务器类型
     * @param language 语言
     */
    public void setServerType(String serverType, int language) {
        this.serverType = serverType;
        this.language = language;
    }

    /**
     * 通知网络发生变化
     *
     * @param networkType 网络变化类型
     */
    public void changeNetwork(int networkType) {
        // Only stores the value; getSureIpAndPort reads it each time it picks a host.
        this.networkType = networkType;
    }

    /**
     * Each init overload discards the previous instance, so the multimode hosts, server type and
     * domain map must be set again afterwards.
     */
    public static void init(String hostName, String port) {
        instance = new HttpServerReq(hostName, port);
    }

    public static void init(String hostName, int port) {
        instance = new HttpServerReq(hostName, port);
    }

    public static void init(String hostName, String port, boolean isHttps) {
        instance = new HttpServerReq(hostName, port, isHttps);
    }

    public static void init(String hostName, int port, boolean isHttps) {
        instance = new HttpServerReq(hostName, port, isHttps);
    }

    public byte[] getReqSyn(String path) {
        return getReqSyn(path, null);
    }

    /**
     * Every request method builds the full URL with makeReqUrl and passes it to HttpReq; the
     * shorter overloads pass null for the missing config, upload file or parameters.
     */
    public byte[] getReqSyn(String path, HttpConfig config) {
        String reqUrl = makeReqUrl(path);
        return HttpReq.getSyncHttp(reqUrl, config);
    }

    public byte[] postReqSyn(String path, UrlEncodedFormEntity entity) {
        return postReqSyn(path, entity, null);
    }

    public byte[] postReqSyn(String path, UrlEncodedFormEntity entity, String uploadFile) {
        return postReqSyn(path, entity, uploadFile, null);
    }

    public byte[] postReqSyn(String path, UrlEncodedFormEntity entity, String uploadFile, HttpConfig config) {
        String reqUrl = makeReqUrl(path);
        return HttpReq.postSyncHttp(reqUrl, entity, uploadFile, config);
    }

    public String postReqSynStr(String path, UrlEncodedFormEntity entity) {
        return postReqSynStr(path, entity, null);
    }

    public String postReqSynStr(String path, UrlEncodedFormEntity entity, String uploadFile) {
        return postReqSynStr(path, entity, uploadFile, null);
    }

    public String postReqSynStr(String path, UrlEncodedFormEntity entity, String uploadFile, HttpConfig config) {
        String reqUrl = makeReqUrl(path);
        return HttpReq.postSyncHttpStr(reqUrl, entity, uploadFile, config);
    }

    public void getReqAsyn(String path, AsyncHttpResponseHandler responseHandler) {
        getReqAsyn(path, null, responseHandler);
    }

    public void getReqAsyn(String path, AsyncHttpResponseHandler responseHandler, HttpConfig config) {
        getReqAsyn(path, null, responseHandler, config);
    }

    public void getReqAsyn(String path, RequestParams entity, AsyncHttpResponseHandler responseHandler) {
        getReqAsyn(path, entity, responseHandler, null);
    }

    public void getReqAsyn(String path, RequestParams entity, AsyncHttpResponseHandler responseHandler, HttpConfig config) {
        String reqUrl = makeReqUrl(path);
        HttpReq.getAsyncHttp(reqUrl, entity, responseHandler, config);
    }

    public void postReqAsyn(String path, RequestParams entity, AsyncHttpResponseHandler responseHandler) {
        postReqAsyn(path, entity, responseHandler, null);
    }

    public void postReqAsyn(String path, RequestParams entity, AsyncHttpResponseHandler responseHandler, HttpConfig config) {
        String reqUrl = makeReqUrl(path);
        HttpReq.postAsyncHttp(reqUrl, entity, responseHandler, config);
    }

    /**
     * Delegates to HttpReq.cancel without using any URL or instance state.
     */
    public void cancelReq(boolean isPost) {
        HttpReq.cancel(isPost);
    }

    /**
     * Has three outcomes. A path containing "http" is treated as a full URL; under "aliyun" it may
     * get a new host and port, then it goes to ServerConf.toDevServer. A relative path under
     * "aliyun" gets its host from getSureIpAndPort. Any other relative path uses the init host and
     * port.
     */
    private String makeReqUrl(String path) {
        // These copies start as the init host and port and are overwritten only when a rerouted
        // host is found.
        String hostName = this.hostName;
        String port = this.port;
        final String IPPort_Split = ":";
        final String Mask_Post_Url = "%s://%s:%s/%s";
        String regex = "http";

        // This is a substring match, so a relative path that merely contains "http" also takes
        // this branch.
        if (path != null && path.contains(regex)) {
            if (serverType.contains("aliyun")) {
                //完整地址指向已知服务器时，按当前可用的服务器重新构造地址
                if ((path.contains(this.hostName) || path.contains(fixedHostName)
                        || path.contains(ossHostName) || path.contains(iccdpHostName)) && !path.contains("technician")) {
                    String[] api = path.split(IPPort_Split); //IP地址:端口/路径
                    int hostLast = api[api.length - 1].indexOf("/"); //最后一个子字符串的第一个/符号

                    // A non-null result has the form "host,port" and is split on the comma.
                    String ipAndPort = getSureIpAndPort(api[api.length - 1].substring(hostLast));
                    if (ipAndPort != null) {
                        String[] ipAndPortArray = ipAndPort.split(",");
                        hostName = ipAndPortArray[0];
                        port =  ipAndPortArray[1];
                    }
                    // The scheme here is always http, regardless of isHttps. A path that matches
                    // none of the known hosts, or that contains "technician", is left unchanged.
                    path = String.format(Mask_Post_Url, regex, hostName, port, api[api.length - 1].substring(hostLast + 1)); //构造纯正的地址
                }
            }
        } else {
            if (serverType.contains("aliyun")) {
                String reqPort = getSureIpAndPort(path);
                if (reqPort != null) {
                    // For ".aspx" paths getSureIpAndPort returns esaHostName alone, with no comma,
                    // so the whole value is used as the authority.
                    if (reqPort.contains(",")) {
                        String[] ipAndPort = reqPort.split(",");
                        String sureIp = ipAndPort[0];
                        String surePort = ipAndPort[1];
                        return String.format(Mask_Post_Url, isHttps ? "https" : regex, sureIp, surePort,
                                path != null && path.trim().length() > 0 ? path.trim() : "");
                    } else {
                        return String.format("%s://%s/%s", isHttps ? "https" : regex, reqPort,
                                path != null && path.trim().length() > 0 ? path.trim() : "");
                    }
                }
                // Reached when getSureIpAndPort returned null, which happens for a null path in
                // every case except language 1 on network type 1.
                return "";
            }

            // Without the "aliyun" server type, relative paths always go to the init host and
            // port.
            return String.format(Mask_Post_Url, isHttps ? "https" : regex, hostName, port, path != null && path.trim().length() > 0 ? path.trim() : "");
        }
        // Every path containing "http" ends here, rebuilt or not; relative paths return earlier
        // and skip this conversion.
        return ServerConf.toDevServer(path);
    }

    /**
     * True only when the map exists, is non-empty and holds exactly "valid" for the name; a
     * missing name or any other value gives false.
     */
    public boolean isDomainValid(String domainName) {
        if (mDomainValidList == null) {
            return false;
        }
        if (mDomainValidList.size() > 0) {
            if (mDomainValidList != null && mDomainValidList.get(domainName) != null && mDomainValidList.get(domainName).equals("valid")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "host,port", or esaHostName alone for ".aspx" paths, or null for a null path. Hosts
     * are tried in the order init host, iccdp, fixed host. Each of the first two is taken only if
     * isDomainValid confirms it, and the fixed host is the last resort with no check.
     */
    private String getSureIpAndPort(String path) {
        final String IpAndPort_Format = "%s,%s";
        // For language 1 the network type is checked before the null test, so network type 1
        // yields the fixed host even for a null path.
        if (language == 1) {
            if (networkType == 1) {
                return String.format(IpAndPort_Format, fixedHostName, fixedHostPort);
            } else { //非内网
                if (path == null) {
                    return null;
                } else if (path.contains(".aspx")) {
                    return esaHostName;
                } else if (path.contains(".lic")) {
                    if (isDomainValid(hostName)) {
                        return String.format(IpAndPort_Format, hostName, port);
                    } else if (isDomainValid(iccdpHostName)) {
                        return String.format(IpAndPort_Format, iccdpHostName, iccdpPort);
                    } else {
                        return String.format(IpAndPort_Format, fixedHostName, fixedHostPort);
                    }
                } else {
                    // Language 1 routes every other path, OSS resources included, through the same
                    // init, iccdp, fixed order as ".lic" files.
                    if (isDomainValid(hostName)) {
                        return String.format(IpAndPort_Format, hostName, port);
                    } else if (isDomainValid(iccdpHostName)) {
                        return String.format(IpAndPort_Format, iccdpHostName, iccdpPort);
                    } else {
                        return String.format(IpAndPort_Format, fixedHostName, fixedHostPort);
                    }
                }
            }
        } else { //其他语言环境
            if (path == null) {
                return null;
            }
            if (networkType == 1) { //内网
                return String.format(IpAndPort_Format, fixedHostName, fixedHostPort);
            } else { //非内网
                if (path.contains(".aspx")) {
                    return esaHostName;
                } else if (path.contains(".lic")) { //请求.lic文件
                    if (isDomainValid(hostName)) {
                        return String.format(IpAndPort_Format, hostName, port);
                    } else if (isDomainValid(iccdpHostName)) {
                        return String.format(IpAndPort_Format, iccdpHostName, iccdpPort);
                    } else {
                        return String.format(IpAndPort_Format, fixedHostName, fixedHostPort);
                    }
                } else { //其他请求
                    // A ".bin" under OSS_BIN_PATH, or anything under OSS_EN_RESOUCE, tries the OSS
                    // host first; for example "CCDPWebServer/CCDP_Web/x.png" gives
                    // "ossHost,ossPort" while the OSS domain is valid.
                    if ((path.contains(OSS_BIN_PATH) && path.contains(".bin")) || path.contains(OSS_EN_RESOUCE)) { //oss中业务逻辑文件和资源
                        if (isDomainValid(ossHostName)) {
                            return String.format(IpAndPort_Format, ossHostName, ossHostPort);
                        } else {
                            if (isDomainValid(hostName)) {
                                return String.format(IpAndPort_Format, hostName, port);
                            } else { //ICCDP
                                if (isDomainValid(iccdpHostName)) {
                                    return String.format(IpAndPort_Format, iccdpHostName, iccdpPort);
                                } else {
                                    return String.format(IpAndPort_Format, fixedHostName, fixedHostPort);
                                }
                            }
                        }
                    } else {
                        // Outside language 1, ordinary paths always go to the fixed host, with no
                        // domain check.
                        return String.format(IpAndPort_Format, fixedHostName, fixedHostPort);
                    }
                }
            }
        }
    }
}
