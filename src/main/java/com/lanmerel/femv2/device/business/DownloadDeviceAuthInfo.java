/*
 * Fetches the list of function modules a device is authorized for from the server, without
 * blocking, and hands the list to a listener. The async entry sends the fields DataType,
 * ServerType "10" and a Base64-encoded JSON body that carries the device id, posts them through
 * HTTPClient, and reads the XML reply into ServerRsp with XStream. When the reply's CodeType is
 * "0", the payload is Base64-decoded twice into JSON, and its "modules" array becomes
 * DeviceAuthInfoMode objects. Every outcome, including early validation failures, goes through
 * callback.
 */
package com.lanmerel.femv2.device.business;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.thoughtworks.xstream.XStream;
import com.lanmerel.femv2.device.mode.DeviceAuthInfoMode;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HTTPClient;
import com.lanmerel.femv2.xml.mode.ServerRsp;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDeviceAuthInfo {

    /**
     * Values passed as resultCode to the listener; only CODE_SUCCESS and CODE_ERROR are produced
     * in this class.
     */
    public final static int CODE_OTHER = 1;
    public final static int CODE_ERROR = -1;
    public final static int CODE_SUCCESS = 0;
    private static String TAG = "DownloadDeviceAuthInfo";

    /**
     * authInfoList is non-null only together with CODE_SUCCESS; on CODE_ERROR it is null and desc
     * carries the reason.
     */
    public interface DownloadDeviceAuthInfoListener {
        void downloadDeviceAuthInfoResult(int resultCode, String desc, List<DeviceAuthInfoMode> authInfoList);
    }

    public static List<Dictionary<String, String>> getAutoInfoListSyn(String deviceId) {
        synchronized (DownloadDeviceAuthInfo.class) {
            return null;
        }
    }

    /**
     * The class lock is held only while the request is built and queued. The response handler runs
     * after this method returns, so the lock does not cover the network wait, though callback
     * takes the class lock again when it reports.
     */
    public static synchronized void getAutoInfoListAsync(String deviceId, final DownloadDeviceAuthInfoListener listener) {
        // A null id fails at once with CODE_ERROR, and no request is sent.
        if (deviceId == null) {
            callback(CODE_ERROR, "Device info invalidate", null, listener);
            return;
        }
        String url = ServerConf.getCCDP2server();
        Map<String, String> args = new HashMap<>();
        args.put("DataType", "0");
        args.put("ServerType", "10");
        JSONObject json = getJSONObjectArgs(deviceId);
        if (json == null) {
            callback(CODE_ERROR, "Prepare args for server failed", null, listener);
            return;
        }
        // Example: device "D1" gives {"deviceId":"D1"}, whose bytes are Base64-encoded and sent as
        // the DataPack field.
        String DataPack = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        args.put("DataPack", DataPack);
        HTTPClient.post(url, new RequestParams(args), new AsyncHttpResponseHandler() {
            // The reply body is read as XML text in the platform default charset; CodeType "0" is
            // the only value treated as success.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str_xml = new String(responseBody);
                XStream xStream = new XStream();
                xStream.processAnnotations(ServerRsp.class);
                ServerRsp obj = (ServerRsp) xStream.fromXML(str_xml);
                if (obj != null) {
                    if (obj.CodeType.equals("0")) {
                        // CodeData is wrapped twice: the first decode yields Base64 text, and the
                        // second yields the JSON string.
                        String str_data = new String(Base64.decode(obj.CodeData, Base64.DEFAULT));
                        str_data = new String(Base64.decode(str_data, Base64.DEFAULT));
                        Log.e(TAG, str_data);
                        List<DeviceAuthInfoMode> authInfoList;
                        try {
                            JSONObject jo = new JSONObject(str_data);
                            // The value is discarded, but getString throws if "deviceId" is
                            // missing, so such a reply ends in the error callback.
                            jo.getString("deviceId");
                            JSONArray ja = jo.getJSONArray("modules");
                            Log.e(TAG, "ja.len:" + ja.length());
                            // The list is sized to the array and filled in order, so three module
                            // objects give a list of three.
                            authInfoList = new ArrayList<>(ja.length());
                            for (int i = 0; i < ja.length(); i++) {
                                jo = ja.getJSONObject(i);
                                // All four string keys are required, and a missing one throws,
                                // which drops the whole list. The last argument is always 0 here.
                                DeviceAuthInfoMode mode = new DeviceAuthInfoMode(jo.getString("functionId"),
                                        jo.getString("functionName"),
                                        jo.getString("authorizedTime"),
                                        jo.getString("functionNameEn"), 0);
                                authInfoList.add(mode);
                            }
                            callback(CODE_SUCCESS, "OK", authInfoList, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback(CODE_ERROR, e.getMessage(), null, listener);
                        }
                    } else
                        callback(CODE_ERROR, "Server return failed", null, listener);
                } else {
                    callback(CODE_ERROR, "Parse data failed", null, listener);
                }
            }

            // Every HTTP failure status or transport error maps to the same generic CODE_ERROR.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback(CODE_ERROR, "Load data failure", null, listener);
            }
        });
    }

    /**
     * Returns null only if put throws, which the caller reports as "Prepare args for server
     * failed".
     */
    private static synchronized JSONObject getJSONObjectArgs(String deviceId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }


    /**
     * Central delivery point for all results; with a null listener the result is dropped without
     * notice.
     */
    private static synchronized void callback(int resultCode, String desc, List<DeviceAuthInfoMode> authInfoList,
                                              DownloadDeviceAuthInfoListener listener) {
        if (listener != null)
            listener.downloadDeviceAuthInfoResult(resultCode, desc, authInfoList);
    }
}
