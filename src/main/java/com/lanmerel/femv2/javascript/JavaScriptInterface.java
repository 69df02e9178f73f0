/*
 * Singleton bridge whose @JavascriptInterface methods are callable from a WebView page's scripts.
 * It turns each call into one of several actions: device traffic (a hex string decoded to bytes
 * and sent through the device TCP helper), an EventBus event, a stored download address, an image
 * download into DCIM, or a reply to the page through its CompletionHandler. Logging to file or to
 * logcat is gated by two flags, and both start out false. A Handler registered through
 * setmDevversionHandler receives one message for every second device buffer that matches a fixed
 * hex sequence.
 */
package com.lanmerel.femv2.javascript;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.ui.webview.CompletionHandler;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WEB通信接口程序
 */
public class JavaScriptInterface {
    public final static String JSInterface = "external";
    private static final String TAG = JavaScriptInterface.class.getSimpleName();
    /**
     * This is an eager singleton built when the class loads. Its mShareData initializer calls
     * AppContext at that moment, so the application context must already exist before the class is
     * first touched.
     */
    private static JavaScriptInterface mInstance = new JavaScriptInterface();
    boolean isLogFile = false;
    boolean isLogTerminal = false;
    /**
     * Counts matching device buffers seen since the last reset. The count is reset when a handler
     * is set and again after each message is sent.
     */
    private int countfor31096 = 0;
    private Handler mDevversionHandler;
    private SharedDataManager.SharedData mShareData = SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext());

    private JavaScriptInterface() {
    }

    public static JavaScriptInterface getInstance() {
        return mInstance;
    }

    /**
     * Setting a handler also restarts the count, so the first message needs two fresh matches.
     * Passing null stops counting and messages.
     */
    public void setmDevversionHandler(Handler handler) {
        countfor31096 = 0;
        mDevversionHandler = handler;
    }

    /**
     * 更换服务器地址
     *
     * @param ipConfig
     */
    @JavascriptInterface
    public void forChangeIP(String ipConfig) {
        // Stores the page's string unchanged under the download-address key in shared data.
        mShareData.put("HTML_DOWNLOAD_ADDRESS", ipConfig);
    }

    @JavascriptInterface
    public void SendJsDataToDev(String buffer) {
        // Matches are counted only while a handler is registered. Buffers that arrive without one
        // are not counted.
        if (mDevversionHandler != null) {
            if (buffer.contains("310960")) {
                countfor31096++;
                // On the second match, a message whose bundle holds log="gone" is sent with no
                // delay and the counter resets. Matches 2, 4 and 6 therefore each send one
                // message.
                if (countfor31096 == 2) {
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("log", "gone");
                    message.setData(bundle);
                    mDevversionHandler.sendMessageDelayed(message, 0);
                    countfor31096 = 0;
                }
            }
        }
        // The buffer must be a hex string. Decoding or sending failures that surface as a
        // RuntimeException are printed and dropped, so the page sees no error.
        try {
            if (isLogFile) {
                FLog.log(TAG, "SendJsDataToDev", buffer);
            }
            if (isLogTerminal) {
                Log.d(TAG, "SendJsDataToDev" + ">>>:" + buffer);
            }
            byte[] buf = ToolsHexString.hexStringToByteArray(buffer);
            DeviceTcpHelper.getInstance().send(DeviceTcpHelper.C0, buf);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void RequestDataFromServer(int action, String message, String callbackId) {
        if (isLogFile) {
            FLog.log(TAG, "RequestDataFromServer", "action:" + action + ",  message:" + message + ", callbackId" + callbackId);
        }
        if (isLogTerminal) {
            Log.d(TAG, "RequestDataFromServer" + ">>>action:" + action + ",  message:" + message + ", callbackId" + callbackId);
        }
        // The request is only posted as a JSReques2Server event, with action, message and
        // callbackId passed through unchanged.
        EventBus.getDefault().post(new JSReques2Server(action, message, callbackId));

    }

    @JavascriptInterface
    public void SendToApp(int action, String message, String callbackId) {
        if (isLogFile) {
            FLog.log(TAG, "SendToApp", "action:" + action + ",  message:" + message + ", callbackId" + callbackId);
        }
        if (isLogTerminal) {
            Log.d(TAG, "SendToApp" + ">>>action:" + action + ",  message:" + message + ", callbackId" + callbackId);
        }
        // Any exception that comes out of posting is printed and swallowed, so it does not reach
        // the page.
        try {
            EventBus.getDefault().post(new JSReques2APP(action, message, callbackId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SendRMTEventToApp(int action, String message, String callbackId) {
        if (isLogFile) {
            FLog.log(TAG, "SendRMTEventToApp", "action:" + action + ",  message:" + message + ", callbackId" + callbackId);
        }
        if (isLogTerminal) {
            Log.d(TAG, "SendRMTEventToApp" + ">>>action:" + action + ",  message:" + message + ", callbackId" + callbackId);
        }
    }

    /**
     * paramsObj's text must be a JSON object with a string imageUrl. The file name is the URL's
     * last segment together with its leading slash, so it can be appended directly to the DCIM
     * path. For example, a URL ending in "pics/cat.png" yields "/cat.png" and the target path DCIM
     * + "/cat.png".
     */
    @JavascriptInterface
    public void saveImage(Object paramsObj, CompletionHandler handle) {
        JSONObject paramsJsonObj = null;
        try {
            paramsJsonObj = new JSONObject(paramsObj.toString());

            // A non-string imageUrl throws a ClassCastException here, which the catch below
            // answers with a failure reply.
            String imageUrl = (String) paramsJsonObj.get("imageUrl");
            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/"), imageUrl.length());
            boolean result =

                    HttpHelper.downloadFile(imageUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + fileName);

            JSONObject jsonObject = new JSONObject();
            // Download success is reported as "1" and failure as "0", under the same key the catch
            // branch uses.
            if (result) {
                jsonObject.put("(code ", "1");
            } else {
                jsonObject.put("(code ", "0");
            }
            handle.complete(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            handle.complete("{\"(code \":\"0\"}");
            return;
        }
    }

    /**
     * Replies {"state": true|false} from the login manager's current state and ignores paramsObj.
     */
    @JavascriptInterface
    public void js_isAcdpLogin(Object paramsObj, CompletionHandler handle) {
        boolean isLogin = UserLoginManager.getInstance().isLogin();
        JSONObject json = new JSONObject();
        try {

            json.put("state", isLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handle.complete(json.toString());
    }

    /**
     * Decodes paramsObj's text as GBK URL-encoding, keeps the part after the first "redirect_url="
     * (13 characters long), then requests the user's openid for the logged-in user id.
     */
    @JavascriptInterface
    public void acdpAction(Object paramsObj, CompletionHandler handle) {
        try {
            String address = URLDecoder.decode(paramsObj.toString(), "GBK");
            // If the marker is absent, indexOf returns -1, so -1 + 13 = 12 and the string is kept
            // from index 12 onward.
            address = address.substring(address.indexOf("redirect_url=") + 13, address.length());
            RongYunServerHttp.getInstance().getUserOpenid(UserLoginManager.getInstance().getLoginInfo().getUserId(), new IRSHttpReqCallback() {
                @Override
                public void onResult(Object response) {
                    try {
                        JSONObject json = (JSONObject) response;
                        // A response is read further only when its status equals "ok"; any cast or
                        // lookup failure is printed.
                        if ("ok".equals((String) json.get("status"))) {
                            String openId = (String) json.get("openId");
                            String accessToken = (String) json.get("accessToken");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errMessage) {
                }
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


    }

    @JavascriptInterface
    public void androidShareWechat() {
    }

}
