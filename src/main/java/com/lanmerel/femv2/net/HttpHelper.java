/*
 * Gives the app static helpers over the HttpServerReq singleton for device authorization lookups,
 * auth and APK file downloads, update checks, generic async requests and a timed content-length
 * probe. Server calls go through getPostEntity, which builds a form with DataType, ServerType and
 * a Base64 JSON DataPack holding the device ID, posted to one relative endpoint. Replies arrive as
 * XML ServerRsp whose CodeData is Base64-decoded twice into JSON holding a modules array.
 * Synchronous methods block the calling thread and report failure as null, false or -1 rather than
 * throwing. Async methods only forward a response handler.
 */
package com.lanmerel.femv2.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.thoughtworks.xstream.XStream;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoMode;
import com.lanmerel.femv2.support.UpdateCheckApkInfo;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.femv2.xml.mode.ServerRsp;
import com.lanmerel.http.HttpConfig;
import com.lanmerel.http.HttpServerReq;
import com.lanmerel.log.FLog;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    private static long mFileSize = 0;
    private static final Object mGetFileSizeLock = new Object();

    /**
     * This sends a ServerType "10" request and builds one DeviceAuthInfoMode per module, always
     * with 0 as the last argument. It returns null on no response, a non-zero CodeType, or any
     * JSON error, so one bad module drops the whole list.
     */
    public static List<DeviceAuthInfoMode> getDevAuthInfoList(String deviceID) {
        byte[] httpRspStr = HttpServerReq.getInstance().postReqSyn(
                "CCDPWebServer/CCDP2Server.aspx", getPostEntity(deviceID, "10"));
        if (httpRspStr == null)
            return null;

        // The body bytes are decoded with the platform default charset.
        String tmpStr = new String(httpRspStr);
        XStream stream = new XStream();
        stream.processAnnotations(ServerRsp.class);
        // With XStream's type permissions in place, only the whitelisted ServerRsp type may be
        // created from the XML.
        stream.allowTypes(new Class[]{ServerRsp.class});
        ServerRsp rsp = (ServerRsp) stream.fromXML(tmpStr);
        if (rsp != null && rsp.CodeType.equals("0")) {
            // CodeData is Base64 encoded twice. The first decode yields the Base64 text of the
            // payload, and the second gives the JSON bytes.
            byte[] b = Base64.decode(rsp.CodeData, Base64.DEFAULT);
            b = Base64.decode(b, Base64.DEFAULT);
            String loadInfoStr = new String(b);

            try {
                JSONObject loadInfoJsonObject = new JSONObject(loadInfoStr);
                JSONArray modules = loadInfoJsonObject.getJSONArray("modules");
                List<DeviceAuthInfoMode> list = new ArrayList<DeviceAuthInfoMode>(modules.length());

                for (int i = 0; i < modules.length(); i++) {
                    JSONObject temp = modules.getJSONObject(i);
                    list.add(new DeviceAuthInfoMode(temp.getString("functionId"), temp.getString
                            ("functionName"), temp.getString("authorizedTime"), temp.getString
                            ("functionNameEn"), 0));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * This uses the same envelope as getDevAuthInfoList, but sends ServerType "9", reads a string
     * response, and returns the modules array without parsing its entries.
     */
    public static JSONArray getDevAuthFileLoadInfo(String deviceID) {
        String httpRspStr = HttpServerReq.getInstance().postReqSynStr(
                "CCDPWebServer/CCDP2Server.aspx", getPostEntity(deviceID, "9"));
        if (httpRspStr == null)
            return null;
        XStream stream = new XStream();
        stream.processAnnotations(ServerRsp.class);
        stream.allowTypes(new Class[]{ServerRsp.class});
        ServerRsp rsp = (ServerRsp) stream.fromXML(httpRspStr);
        if (rsp != null && rsp.CodeType.equals("0")) {
            try {
                byte[] b = Base64.decode(rsp.CodeData, Base64.DEFAULT);
                b = Base64.decode(b, Base64.DEFAULT);
                String loadInfoStr = new String(b);
                JSONObject jo = new JSONObject(loadInfoStr);
                return jo.getJSONArray("modules");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static byte[] getAuthFile(String filePath) {
        // The file path is resolved against the server's relative base URL, and the raw result of
        // getReqSyn is returned.
        String url = FileUtils.combinePath(
                new String[]{ServerConf.getServerRelativeBaseUrl(), filePath});
        return HttpServerReq.getInstance().getReqSyn(url);
    }

    /**
     * The value is stored as its toString form. A JSONException gives null, which getPostEntity
     * passes on as a null entity.
     */
    private static JSONObject getJSONObjectArgs(String key, Object data) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(key, data.toString());
            return jo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DataType is fixed at "0" and cpsName is null, so the form is encoded in utf-8.
     */
    private static UrlEncodedFormEntity getPostEntity(String deviceID, String serverType) {
        return getPostEntity(deviceID, "0", serverType, null);
    }

    private static UrlEncodedFormEntity getPostEntity(String deviceID, String serverType, String
            cpsName) {
        return getPostEntity(deviceID, "0", serverType, cpsName);
    }

    /**
     * All three overloads end here. The order of the arguments is deviceID, dataType, serverType,
     * then charset name.
     */
    private static UrlEncodedFormEntity getPostEntity(String deviceID, String dataType, String
            serverType, String cpsName) {
        JSONObject jo = getJSONObjectArgs("deviceId", deviceID);
        if (jo == null)
            return null;

        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("DataType", dataType));
        formparams.add(new BasicNameValuePair("ServerType", serverType));
        // For example, {"deviceId":"A1"} becomes its Base64 text. Base64.DEFAULT adds a trailing
        // line break, which the form encoding then escapes.
        byte[] b = jo.toString().getBytes();
        formparams.add(new BasicNameValuePair("DataPack", Base64.encodeToString
                (b, Base64.DEFAULT)));

        UrlEncodedFormEntity entity = null;
        try {
            // A null charset falls back to utf-8. An unsupported charset is logged and gives a
            // null entity.
            if (cpsName == null)
                cpsName = "utf-8";
            entity = new UrlEncodedFormEntity(formparams, cpsName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * The two keys are posted synchronously. The reply's "data" member is read as text and parsed
     * again. Any missing field or parse error gives null.
     */
    public static UpdateCheckApkInfo getCheckApkUpdateInfo() {
        List<NameValuePair> formparams = new ArrayList<>();
        formparams.add(new BasicNameValuePair("_api_key", "YOUR_PGYER_API_KEY"));
        formparams.add(new BasicNameValuePair("appKey", "YOUR_PGYER_APP_KEY"));

        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(formparams, "utf-8");
            String rspStr = HttpServerReq.getInstance().postReqSynStr(
                    "https://www.pgyer.com/apiv2/app/check", entity);
            if (rspStr != null) {
                try {
                    JSONObject rspJsonObject = new JSONObject(rspStr);
                    JSONObject dataObj = new JSONObject(rspJsonObject.getString("data"));
                    UpdateCheckApkInfo updateCheckApkInfo = new UpdateCheckApkInfo(dataObj
                            .getString("buildVersion"), dataObj.getString("buildVersionNo"), dataObj
                            .getInt("buildBuildVersion"),
                            dataObj.getString("buildUpdateDescription"), dataObj.getString
                            ("buildShortcutUrl"), dataObj.getString("downloadURL"), false);
                    // The flag is set only when Util.compareVersion of the built-in version string
                    // against the server's buildVersion is negative.
                    updateCheckApkInfo.setHaveNewVersion(Util.compareVersion("3.0.165",
                            updateCheckApkInfo.getBuildVersion()) < 0);
                    return updateCheckApkInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * This sends the same request as getCheckApkUpdateInfo, but the handler gets the raw reply
     * with no parsing or version comparison.
     */
    public static void apkUpdateInfoAsyn(AsyncHttpResponseHandler responseHandler) {
        RequestParams httpParams = new RequestParams();
        httpParams.add("_api_key", "YOUR_PGYER_API_KEY");
        httpParams.add("appKey", "YOUR_PGYER_APP_KEY");
        HttpServerReq.getInstance().postReqAsyn("https://www.pgyer.com/apiv2/app/check", httpParams,
                responseHandler);
    }

    public static String downloadApkFile(String downloadURL, String apkName) {
        if (StringUtils.isEmpty(downloadURL) || StringUtils.isEmpty(apkName))
            return null;

        try {
            String apkFullPath = FileUtils.combinePath(
                    new String[]{AppFolderDef.getPath("apk"), apkName});
            // The whole file is read into memory. The old file is deleted and the folder created
            // only after a non-null body arrives, so a failed download leaves any existing APK in
            // place.
            byte[] apkByts = HttpServerReq.getInstance().getReqSyn(downloadURL);
            if (apkByts != null) {
                FileUtils.deleteFile(apkFullPath);
                FileUtils.makeDirs(AppFolderDef.getPath("apk"));
                // The path is returned only when the write succeeds; otherwise the result is null.
                if (FileUtils.write(apkByts, apkFullPath)) {
                    return apkFullPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Unlike downloadApkFile, this neither deletes the old target nor creates parent folders, so
     * the result depends entirely on FileUtils.write.
     */
    public static boolean downloadFile(String downloadURL, String fileFullPath) {
        if (StringUtils.isEmpty(downloadURL) || StringUtils.isEmpty(fileFullPath))
            return false;

        try {
            byte[] fileByts = HttpServerReq.getInstance().getReqSyn(downloadURL);
            if (fileByts != null) {
                return FileUtils.write(fileByts, fileFullPath);
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This is the same as downloadFile(String, String): a null body or any exception gives false.
     */
    public static boolean downloadFilenew(String downloadURL, String fileFullPath) {
        if (StringUtils.isEmpty(downloadURL) || StringUtils.isEmpty(fileFullPath))
            return false;

        try {
            byte[] fileByts = HttpServerReq.getInstance().getReqSyn(downloadURL);
            if (fileByts != null) {
                return FileUtils.write(fileByts, fileFullPath);
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void downloadApkFile(String downloadURL, FileAsyncHttpResponseHandler
            responseHandler) {
        HttpConfig config = new HttpConfig();
        // Here the request carries a config with encoding turned off, whereas downloadFile(url,
        // handler) passes a null config.
        config.setEncodeEnable(false);
        HttpServerReq.getInstance().getReqAsyn(downloadURL, responseHandler, config);
    }

    public static void downloadFile(String downloadURL, FileAsyncHttpResponseHandler
            responseHandler) {
        downloadFile(downloadURL, responseHandler, null);
    }

    public static void downloadFile(String downloadURL, FileAsyncHttpResponseHandler
            responseHandler, HttpConfig config) {
        HttpServerReq.getInstance().getReqAsyn(downloadURL, responseHandler, config);
    }

    public static void cancelHttpReq(boolean canAbort) {
        HttpServerReq.getInstance().cancelReq(canAbort);
    }

    public static void getReqAsyn(String url, RequestParams param, AsyncHttpResponseHandler
            responseHandler) {
        HttpServerReq.getInstance().getReqAsyn(url, param, responseHandler);
    }

    public static void postReqAsyn(String url, RequestParams params, HttpConfig httpConfig,
                                   AsyncHttpResponseHandler responseHandler) {
        HttpServerReq.getInstance().postReqAsyn(url, params, responseHandler, httpConfig);
    }

    public static void postReqAsyn(String url, RequestParams param, AsyncHttpResponseHandler
            responseHandler) {
        postReqAsyn(url, param, null, responseHandler);
    }

    /**
     * This asks the shared executor for the content length and waits up to timeout milliseconds.
     * It returns the length once known, -1 from getContentLength when the server gives none, and 0
     * on timeout or worker error. A timeout of 0 waits with no limit. Interruption or a negative
     * timeout makes wait throw, which gives -1.
     */
    public static long getFileSize(final String url, int timeout) {
        FLog.log("HttpHelper", "getFileSize", url);
        final String mUrl = url;
        try {
            mFileSize = 0;
            // One-element arrays act as mutable holders, because the inner Runnable can only
            // capture final locals.
            final long[] size = {0};
            final boolean[] done = {false};
            final Object lock = new Object();
            AppContext.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    long len = 0;
                    try {
                        // Calling getContentLength connects implicitly and reads the response
                        // headers, so the connection is opened and closed inside the worker
                        // thread.
                        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl)
                                .openConnection();
                        len = connection.getContentLength();  //获取文件大小
                        FLog.log("HttpHelper", "getFileSize-mFileSize:", len + "");
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The result and the done flag are set under the lock the caller waits on. If
                    // the worker finishes first, done stops the caller from waiting on a notify
                    // that already happened and sleeping out the whole timeout.
                    synchronized (lock) {
                        size[0] = len;
                        done[0] = true;
                        lock.notify();
                    }
                }
            });

            synchronized (lock) {
                // If the timeout passes first, size[0] is still 0 and 0 is returned; the worker's
                // later write has no effect.
                if (!done[0])
                    lock.wait(timeout);
                return size[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static byte[] getFileBytes(String url) {
        return HttpServerReq.getInstance().getReqSyn(url);
    }
}
