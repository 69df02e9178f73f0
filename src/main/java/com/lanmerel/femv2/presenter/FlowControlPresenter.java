/*
 * Connects a diagnostic web page in a WebView to the device, server and plugin layers. Page
 * requests arrive as EventBus events and are dispatched by action code. Results go back as script
 * calls built by JavascriptMaker and loaded on the WebView's thread. A login request starts the
 * before-business flow over a DeviceTcpHelper. The inner FlowStub is shared with all three flows:
 * it forwards their output to the page and moves the TCP listener from the before flow to the
 * business flow, then starts the after flow, as FlowStep values arrive. The constructor registers
 * with EventBus, so shutdown must be called to unregister.
 */
package com.lanmerel.femv2.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.orhanobut.logger.Logger;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.activity.FlowControl;
import com.lanmerel.femv2.activity.HelpActivity;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.business.Business;
import com.lanmerel.femv2.device.business.DeviceFileWriter;
import com.lanmerel.femv2.device.business.Flow;
import com.lanmerel.femv2.device.business.FlowAfterBusiness;
import com.lanmerel.femv2.device.business.FlowBeforeBusiness;
import com.lanmerel.femv2.device.business.FlowFemBusiness;
import com.lanmerel.femv2.device.business.FlowStep;
import com.lanmerel.femv2.device.business.FunctionUrl;
import com.lanmerel.femv2.device.business.IFlowStub;
import com.lanmerel.femv2.device.mode.Request2Js;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.PluginManager;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.javascript.JSReques2APP;
import com.lanmerel.femv2.javascript.JSReques2Server;
import com.lanmerel.femv2.javascript.JavascriptMaker;
import com.lanmerel.femv2.net.HostPot;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.localserver.YHLocalServer;
import com.lanmerel.log.FLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPluginCallback so that PluginManager results come back through the two sendToUI
 * methods.
 */
public class FlowControlPresenter implements IPluginCallback {
    private final static String TAG = "FlowControlPresenter";

    private Context mContext;
    private WebView mWebView;
    private DeviceTcpHelper mDevTcpHelper;
    /**
     * Runs the main business steps. It becomes the TCP listener once changeFlow gets
     * RUN_PROGRAM_DATA_RSP, and it also supplies the DeviceFileWriter used by the AT matching
     * upload.
     */
    private FlowFemBusiness mBusinessFlow;
    private Flow mAfterBusinessFlow;
    private FlowBeforeBusiness mBeforeBusinessFlow;
    /**
     * DTC entries from action 1020, each stored as a JSON string with system, code, codedesc and
     * status. Duplicates are skipped, and nothing in this class clears the list.
     */
    private ArrayList<CharSequence> mDtcs;
    private FlowStub mFlowStub;
    private PluginManager mPluginManager;
    /**
     * True from exeBissiness until FlowStep.FINISH. While it is set, a repeated login request is
     * answered with setServerReady instead of restarting the flows.
     */
    private AtomicBoolean mIsStartBusiness;
    /**
     * Built from the login request data in exeBissiness and handed to the flows through
     * FlowStub.getFunctionUrl; it is null until then.
     */
    private FunctionUrl mFunctionUrl;
    private boolean isShutdown = false;
    private Timer mVoltageTimer;
    private boolean isLog = false;

    /**
     * Builds the three flows around one FlowStub so they all report back to this presenter, then
     * registers for EventBus events. The TCP helper is created with the device host known at this
     * moment and starts with the before-business flow as its listener.
     */
    public FlowControlPresenter(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
        mPluginManager = new PluginManager(mContext, this);
        //if true,already start business,others start business
        mIsStartBusiness = new AtomicBoolean(false);

        // 各个流程的初始化
        mFlowStub = new FlowStub();
        mBeforeBusinessFlow = new FlowBeforeBusiness(mContext, mFlowStub);
        mBusinessFlow = new FlowFemBusiness(mContext, mFlowStub);
        mAfterBusinessFlow = new FlowAfterBusiness(mContext, mFlowStub);

        mDtcs = new ArrayList<CharSequence>();

        EventBus.getDefault().register(this);

        mDevTcpHelper = new DeviceTcpHelper(DeviceManager.device().mHost, DeviceManager.HARDWARE_TCP_PORT_BIOS, mBeforeBusinessFlow);
    }

    /**
     * Same set-up as the other constructor, except that the handler is passed to the business
     * flow.
     */
    public FlowControlPresenter(Context context, WebView webView, Handler handler) {
        mContext = context;
        mWebView = webView;
        mPluginManager = new PluginManager(mContext, this);
        //if true,already start business,others start business
        mIsStartBusiness = new AtomicBoolean(false);

        // 各个流程的初始化
        mFlowStub = new FlowStub();
        mBeforeBusinessFlow = new FlowBeforeBusiness(mContext, mFlowStub);
        mBusinessFlow = new FlowFemBusiness(mContext, mFlowStub, handler);
        mAfterBusinessFlow = new FlowAfterBusiness(mContext, mFlowStub);

        mDtcs = new ArrayList<CharSequence>();

        EventBus.getDefault().register(this);

        mDevTcpHelper = new DeviceTcpHelper(DeviceManager.device().mHost, DeviceManager.HARDWARE_TCP_PORT_BIOS, mBeforeBusinessFlow);
    }

    public FlowStub getFlowStub() {
        return mFlowStub;
    }

    /**
     * isShutdown makes the EventBus unregister run at most once; later calls do nothing.
     */
    public void shutdown() {
        if (!isShutdown) {
            isShutdown = true;
            unregister();
        }
    }

    /**
     * 收webview的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(JSReques2Server req) {
        // Any non-null server request marks the controller as executing business, even when its
        // action is not handled below.
        if (req != null) {
            Controller.getInstance().isExecutionOfBusiness = true;
        } else {
            return;
        }

        int cmd = req.getAction();
        String reqData = req.getReq();
        if (C.UI.JS_REQ_CALCULATE == cmd) {
            // When the device version stored in shared data is ACDP_II, every ANTISTEEL_CTYPE in
            // the request becomes ANTISTEEL_CTYPE2 before the calculation. -1 is the default when
            // no version was saved, so that case never matches.
            if (SharedDataManager.crop().getSharedData(mContext).get("current_version_number", -1) == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
                reqData = reqData.replace("ANTISTEEL_CTYPE", "ANTISTEEL_CTYPE2");
            }
        }

        // Only the calculate action is handled here; any other action just ends after the flag is
        // set.
        if (C.UI.JS_REQ_CALCULATE == cmd) {
            try {
                JSONObject json = new JSONObject(reqData);
                final String webServerType = json.getString("ServerType");
                final String dataType = json.getString("DataType");
                final String dataPack = json.getString("DataPack");

                // The remote file list is turned into paths relative to CCDP_Web. LocalResManager
                // can then make sure those files exist locally before the local server computes
                // the result.
                String remoteFileList = YHLocalServer.getRemoteFileUrl(webServerType, dataType, dataPack);
                List<String> resList = Util.jsonArrStr2list(remoteFileList);
                List<String> resPathList = Util.resPathFull2relation(resList, "CCDP_Web");

                LocalResManager.getInstance().checkLocalResource(resPathList, new LocalResManager.Handler() {
                    @Override
                    public void onResult() {
                        // The local server's answer goes back on the server channel with the
                        // literal action "success".
                        String callback = YHLocalServer.server(webServerType, dataType, dataPack);
                        rspServerDataToJS("success", callback, null);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(String errMsg) {
                        rspServerDataToJS(C.UI.setErrorInfo, mContext.getString(R.string.loadResFailed), null);
                    }
                });

            } catch (Exception e) {
                // Any exception while parsing the request or starting the resource check is logged
                // and reported to the page as a resource-load failure.
                FLog.log("JSReques2Server---" + e.getMessage());
                rspServerDataToJS(C.UI.setErrorInfo, mContext.getString(R.string.loadResFailed), null);
            }
        }
    }

    /**
     * 收webview的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(JSReques2APP req) {
        if (req == null) {
            return;
        }
        final int action = req.getAction();
        final String reqData = req.getReq();
        final String callbackId = req.getCallbackId();
        // 判断服务器、设备是否连接成功
        if (C.UI.jsLoginServer == action) {
            // Login requests are gated on ConstDefine.LOAD_DEV_STATUE. The values 0, 2 and 4, and
            // any value other than 1 or 3, go straight on. Value 1 asks the user first, and value
            // 3 only offers to finish. Every other action is processed at once.
            if (ConstDefine.LOAD_DEV_STATUE == 0 || ConstDefine.LOAD_DEV_STATUE == 4) {
                processJs2APP(action, reqData, callbackId);
            } else {
                if (ConstDefine.LOAD_DEV_STATUE == 1) {
                    // Confirming continues the login. Closing the tip ends the whole flow, but
                    // only when the host is FlowControl.
                    DialogUtils.getInstance().showTip(mContext, mContext.getString(R.string.string_try_load_dev_title), new DialogUtils.CallBack() {
                        @Override
                        public void onSure() {
                            processJs2APP(action, reqData, callbackId);
                        }

                        @Override
                        public void onClose() {
                            if (mContext instanceof FlowControl) {
                                getFlowStub().changeFlow(FlowStep.FINISH);
                            }
                        }
                    }, false);
                } else if (ConstDefine.LOAD_DEV_STATUE == 2) {
                    processJs2APP(action, reqData, callbackId);
                } else if (ConstDefine.LOAD_DEV_STATUE == 3) {
                    // Here confirming ends the flow and closing does nothing, so in this state the
                    // login request is never processed.
                    DialogUtils.getInstance().showTip(mContext, mContext.getString(R.string.string_does_not_load_dev_title), new DialogUtils.CallBack() {
                        @Override
                        public void onSure() {
                            getFlowStub().changeFlow(FlowStep.FINISH);
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                } else {
                    processJs2APP(action, reqData, callbackId);
                }
            }
        } else {
            processJs2APP(action, reqData, callbackId);
        }
    }

    /**
     * Dispatches a page request by action code. The callbackId is used only by the help page and
     * the plugin actions.
     */
    private void processJs2APP(int action, final String reqData, String callbackId) {
        FLog.testLog(TAG, "action:" + action + "req:" + reqData);
        switch (action) {
            case C.UI.setJsReady:                        //json信息通过setJsReady指令向网页发送
                // Page ready: screen layout data is sent first, then the voltage and signal state
                // from a pool thread.
                setStartMessage();
                sendCarVoltage2JS();
                break;
            case 1020:
                process1020(reqData);
                break;
            case C.UI.jsLoginServer:
                /*判断是否存在主机热点，如果存在提示关闭热点，不存在直接走流程*/
                LogFile(TAG, "processJs2APP", "209 判断设备是否连接成功：指令:" + action + ", 数据：" + DeviceManager.device().mHost);
                // Without a device host no connection can be made, so the page gets an error and
                // business is not started.
                if (TextUtils.isEmpty(DeviceManager.device().mHost)) {
                    rspAppDataToJS(C.UI.setErrorInfo, mContext.getString(R.string.unConnectAbleDev), "");
                } else {
                    /* 如果已经开始业务则直接给网页返回开始业务 */
                    if (mIsStartBusiness.get()) {
                        // Business is already running, so the page is told it is ready again
                        // without starting a second before-business flow.
                        rspAppDataToJS(C.UI.setServerReady, "1", null);
                    } else {
                        // With the Wi-Fi hotspot open, business starts only when the hosting
                        // activity's hint dialog runs the callback. If the context is neither
                        // FlowControl nor HexEditorActivity, nothing starts.
                        if (HostPot.isWifiApOpen(mContext)) {
                            if (mContext instanceof FlowControl) {
                                ((FlowControl) mContext).showHostPotHintDlg(new Runnable() {
                                    @Override
                                    public void run() {
                                        exeBissiness(reqData);
                                    }
                                });
                            } else if (mContext instanceof HexEditorActivity) {
                                ((HexEditorActivity) mContext).showHostPotHintDlg(new Runnable() {
                                    @Override
                                    public void run() {
                                        exeBissiness(reqData);
                                    }
                                });
                            }
                        } else {
                            exeBissiness(reqData);
                        }
                    }
                }
                break;
            case C.UI.jsReqExitApp:
                LogFile(TAG, "processJs2APP", "245 JS退出webview界面：指令:" + action + ", 数据：" + DeviceManager.device().mHost);
                // Exiting goes through the same FINISH step the dialogs use, which stops all flows
                // and closes the device connection.
                mFlowStub.changeFlow(FlowStep.FINISH);
                break;
            // Action 0 shares the help-page handling.
            case 0:
            case C.UI.JS_REQ_OPEN_HELP_PAGE:
                try {
                    // If helpFileIndex is missing or the JSON is bad, the catch below skips
                    // opening the help page and reports nothing to the page.
                    String addr = new JSONObject(reqData).getString("helpFileIndex");
                    JSONObject object = new JSONObject();
                    object.put("CODEDATA", "");
                    object.put("CODETYPE", "0");
                    Bundle bundle = new Bundle();
                    bundle.putString("addr", addr);
                    bundle.putString("json", object.toString());
                    bundle.putString("callback", callbackId);
                    Intent mIntent = new Intent(mContext, HelpActivity.class);
                    mIntent.putExtras(bundle);
                    mContext.startActivity(mIntent);
                } catch (Exception e) {
                    break;
                }
                break;
            // Same resource check and local calculation as the JSReques2Server path. Here the
            // result goes out on the app channel under the calculate action, while failures still
            // go to the server channel.
            case C.UI.JS_REQ_CALCULATE:
                try {
                    JSONObject json = new JSONObject(reqData);
                    final String webServerType = json.getString("ServerType");
                    final String dataType = json.getString("DataType");
                    final String dataPack = json.getString("DataPack");

                    String remoteFileList = YHLocalServer.getRemoteFileUrl(webServerType, dataType, dataPack);
                    List<String> resList = Util.jsonArrStr2list(remoteFileList);
                    List<String> resPathList = Util.resPathFull2relation(resList, "CCDP_Web");

                    LocalResManager.getInstance().checkLocalResource(resPathList, new LocalResManager.Handler() {
                        @Override
                        public void onResult() {
                            String callback = YHLocalServer.server(webServerType, dataType, dataPack);
                            rspAppDataToJS(C.UI.JS_REQ_CALCULATE, callback, null);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onError(String errMsg) {
                            rspServerDataToJS(C.UI.setErrorInfo, mContext.getString(R.string.loadResFailed), null);
                        }
                    });
                } catch (Exception e) {
                    rspServerDataToJS(C.UI.setErrorInfo, mContext.getString(R.string.loadResFailed), null);
                }
                break;
            // Sends the device a header describing a local file; the file bytes are staged in the
            // business flow's writer.
            case C.UI.ATMching:
                sendATMatchingDataHead2Dev(reqData);
                break;
            case C.UI.JS_REQ_RELATIVE_PATH:
                // If the JSON can't be read, the empty path is still passed to goon.
                String filePath = "";
                try {
                    filePath = new JSONObject(reqData).getString("filePath");
                    // Backslashes and forward slashes become File.separator, and a trailing
                    // separator is added. A pair of backslashes is replaced first so it yields one
                    // separator rather than two. For example, a, two backslashes, b, one
                    // backslash, c becomes a/b/c/ on Android.
                    filePath = filePath.replace("\\\\", File.separator);
                    filePath = filePath.replace("\\", File.separator);
                    filePath = filePath.replace("/", File.separator);
                    if (!filePath.endsWith(File.separator)) {
                        filePath += File.separator;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mBusinessFlow.goon(filePath);
                break;
            // The editor is opened with IS_JS_REQ set to true.
            case C.UI.JS_REQ_OPEN_HEX_EDITOR:
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_JS_REQ", true);
                Intent intent = new Intent(mContext, HexEditorActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            // File, MD5, search and upload actions go to PluginManager, which replies
            // asynchronously through sendToUI.
            case C.UI.JS_REQ_DOWNLOAD_FILE:
            case C.UI.JS_REQ_SEARCH_FILE:
            case 3026:
            case C.UI.JS_REQ_MD5:
            case C.UI.JS_REQ_LIST_FILES:
            case C.UI.JS_UPLOAD_FILE_TO_SERVER:
            case C.UI.JS_REQ_SAVE_FILE:
            case 3035:
                mPluginManager.exec(action, reqData, callbackId);
                break;
            default:
                break;
        }
    }

    /**
     * Marks business as started first, so a second login during start-up only gets setServerReady.
     * It then posts the server name and app version to the page, makes sure a TCP helper exists,
     * and starts the before-business flow.
     */
    public void exeBissiness(final String reqData) {
        mIsStartBusiness.set(true);
        mFunctionUrl = new FunctionUrl(reqData);
        rspAppDataToJS(C.UI.ADD_RESULT, mContext.getString(R.string.workServerName, ServerConf.getServerName(mContext)), null);
        rspAppDataToJS(C.UI.ADD_RESULT, mContext.getString(R.string.workMainVersion) + "3.0.165", null);
        if (mDevTcpHelper == null) {
            mDevTcpHelper = new DeviceTcpHelper(DeviceManager.device().mHost, DeviceManager.HARDWARE_TCP_PORT_BIOS, mBeforeBusinessFlow);
        }
        // The listener is set again because a finished earlier run leaves the business flow
        // attached to the reused helper.
        mDevTcpHelper.setListener(mBeforeBusinessFlow);
        // 开始业务
        mBeforeBusinessFlow.start();
    }

    /**
     * 收设备的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(Request2Js req) {
        // Device status event: forwards the ready signal, refreshes the signal icon unless connect
        // mode is 1, then refreshes the voltage.
        Log.i("No subscribers", "onMainThread():request2Js-->更新电压及图标");

        if (req.getAction() == C.UI.setServerReady) {
            rspAppDataToJS(C.UI.setServerReady, "1", null);
        }

        // 更新信号强度
        if (Controller.getInstance().getCurrentConnectMode() != 1) {
            rspAppDataToJS(C.UI.sendNetWorkConnectIcon, "" + Controller.getInstance().getNetWorkConnectIcon(), null);
        }
        // 更新电压
        if (!DeviceManager.device().mConnected) {
            rspAppDataToJS(C.UI.sendCarVoltage2JS, "V", null);
        } else {
            // Nothing is sent for a voltage string that contains "-".
            if (!DeviceManager.device().mVoltage.contains("-")) {
                rspAppDataToJS(C.UI.sendCarVoltage2JS, DeviceManager.device().mVoltage + "V", null);
            }
        }
    }

    /**
     * 发送数据到网页上
     */
    public void rspAppDataToJS(Object action, String data, String extra) {
        if ("V".equals(data)) {
        }

        // Error messages are also written to Logger.
        if (action instanceof Integer && C.UI.setErrorInfo == (Integer) action) {
            Logger.e("rsp:" + data + ", extra:" + extra);
        }
        String jsA = "";
        // Actions that are neither Integer nor String are dropped without sending anything. An
        // Integer action is sent as its decimal text.
        if (action instanceof Integer) {
            jsA = String.valueOf(action);
        } else if (action instanceof String) {
            jsA = (String) action;
        } else {
            return;
        }
        // Builds a call to jsRecvAppData with action, data and extra, and hands the script to
        // loadUrl.
        String js = new JavascriptMaker().function("jsRecvAppData")
                .parameter(jsA)
                .parameter(data)
                .parameter(extra).build();
        loadUrl(js);
    }

    /**
     * 发送数据到网页上
     */
    private void rspDeviceDataToJS(int action, String data) {
        // Device data is upper-cased before it reaches the page, so data must not be null.
        String js = new JavascriptMaker().function("jsRecvDeviceData")
                .parameter(action)
                .parameter(data.toUpperCase()).build();
        loadUrl(js);
    }

    /**
     * 发送数据到网页上
     */
    private void rspServerDataToJS(int action, String data, String extra) {
        // This int-action variant upper-cases data, so data must be non-null. The String-action
        // variant below passes data unchanged.
        String js = new JavascriptMaker().function("jsRecvServerData")
                .parameter(action)
                .parameter(data.toUpperCase())
                .parameter(extra).build();
        loadUrl(js);
    }

    /**
     * 发送数据到网页上
     */
    private void rspServerDataToJS(String action, String data, String extra) {
        String js = new JavascriptMaker().function("jsRecvServerData")
                .parameter(action)
                .parameter(data)
                .parameter(extra).build();
        loadUrl(js);
    }

    private void loadUrl(final String url) {
        // WebView methods must run on its UI thread, and some callers (the voltage task) run on
        // pool threads, so the load is posted to the view.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Collects DTCs that the page reports into mDtcs. The input is an array of systems, each with
     * systemName, time and a DTC array whose entries carry danwei, name and status.
     */
    private void process1020(String reqData) {
        try {
            // Keying by each object's JSON text drops systems that appear twice with identical
            // content. Iteration then follows HashMap order, not input order.
            Map<String, JSONObject> map = new HashMap<>();
            JSONArray systemsData = new JSONArray(reqData);
            JSONArray systemJsonArray = new JSONArray();
            if (systemsData.length() > 0) {
                int length = systemsData.length();
                for (int i = 0; i < length; i++) {
                    JSONObject o = systemsData.getJSONObject(i);
                    map.put(o.toString(), o);
                }
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, JSONObject> entry = (Map.Entry<String, JSONObject>) iterator.next();
                    JSONObject systemInfo = entry.getValue();
                    String systemName = systemInfo.getString("systemName");
                    // time is read, so a missing key throws, but the value is not stored.
                    String time = systemInfo.getString("time");
                    JSONArray dtcArray = systemInfo.getJSONArray("DTC");
                    if (dtcArray != null) {
                        int c = dtcArray.length();
                        for (int j = 0; j < c; j++) {
                            JSONObject dtc = dtcArray.getJSONObject(j);
                            String code = dtc.getString("danwei");
                            String codeDesc = dtc.getString("name");
                            String status = dtc.getString("status");
                            JSONObject model = new JSONObject();
                            model.put("system", systemName);
                            model.put("code", code);
                            model.put("codedesc", codeDesc);
                            model.put("status", status);
                            String modelString = model.toString();
                            // Each DTC is kept as its JSON string, and the contains check keeps
                            // one copy. For example, a code sent again in a later 1020 request is
                            // not added a second time.
                            if (!mDtcs.contains(modelString)) {
                                mDtcs.add(model.toString());
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Any JSON error reports a DTC info error, and entries added before the error stay in
            // mDtcs.
            Log.d("process1020", e.getMessage());
            mFlowStub.sendAppDataToJavascript(C.UI.setErrorInfo, mContext.getString(R.string.DTCInfoError), "");
        }
    }

    /**
     * 发送请求报数据给设备
     */
    private void sendATMatchingDataHead2Dev(String value) {
        // Reads fileName, businessId and processId, loads the whole file into the business flow's
        // DeviceFileWriter with its MD5 and name, then sends a 63-byte header to the device.
        try {
            JSONObject temp = new JSONObject(value);
            String mFilePath = temp.getString("fileName");
            // Ids keep only their low byte; for example, 300 becomes 44.
            byte businessID = (byte) temp.getInt("businessId");
            byte processId = (byte) temp.getInt("processId");
            File mFile = new File(mFilePath);
            if (mFile.exists()) {
                String tempFileName = UUID.randomUUID().toString().replaceAll("-", "");
                byte[] md5 = ToolsMD5.md5(mFile.getAbsolutePath());

                DeviceFileWriter writer = mBusinessFlow.getDeviceFileWriter();
                writer.md5 = md5;
                // The buffer is sized from the file length and rewound after filling, so the
                // writer reads from the start. The whole file is held in memory.
                writer.bFileData = ByteBuffer.allocate((int) mFile.length());
                byte[] data = FileUtils.getFileByte(mFile);
                writer.bFileData.put(data);
                writer.bFileData.position(0);
                writer.mFileSize = data.length;
                byte[] bFileName = new byte[32];
                byte[] _bFileName = mFile.getName().getBytes("UTF-8");
                // keep at most the last 32 bytes of the file name
                int readPos = Math.max(0, _bFileName.length - 32);
                // For example, a 40-byte name gives readPos 8 and copies bytes 8 to 39. A 10-byte
                // name is copied from offset 0, and the other 22 bytes stay zero.
                int readFNameLen = Math.min(_bFileName.length, 32);
                System.arraycopy(_bFileName, readPos, bFileName, 0, readFNameLen);
                writer.bFileName = bFileName;
                // The fixed fields take 47 bytes (2+1+1+2+1+32+4+2+2), which leaves 16 for the MD5
                // digest. A longer digest array overflows the buffer, and the catch reports a file
                // header error.
                ByteBuffer res = ByteBuffer.allocate(63);
                res.put(new byte[]{0x31, (byte) 0x09})
                        .put(businessID)
                        .put(processId)
                        .putShort((short) 58)
                        .put((byte) 0x2)
                        .put(bFileName)
                        .putInt(data.length)
                        .put(md5)
                        .put(new byte[]{0, 0})
                        .put(new byte[]{0, 0});
                // Sent on channel C0 of the helper created in the constructor or in exeBissiness.
                mDevTcpHelper.send(DeviceTcpHelper.C0, res.array());
            } else {
                mFlowStub.sendAppDataToJavascript(C.UI.setErrorInfo, mContext.getString(R.string.fileNotExit), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFlowStub.sendAppDataToJavascript(C.UI.setErrorInfo, mContext.getString(R.string.fileHeadError), "");
        }
    }

    /**
     * Sends the page its layout config under setJsReady. It includes the stored screen x, y and
     * diagonal (each -1 if never saved), the title bar height in dp, the server host and
     * businessRole 0.
     */
    public void setStartMessage() {
        SharedPreferences startData = mContext.getSharedPreferences("ScreenInfo", Context.MODE_PRIVATE);
        long X = startData.getLong("x", -1);
        long Y = startData.getLong("y", -1);
        FLog.log("js-1000", "读取屏幕X:" + X);
        FLog.log("js-1000", "读取屏幕Y:" + Y);
        long screen = startData.getLong("diagonal", -1);

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mOutDisplayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(mOutDisplayMetrics);
        float dimension = mContext.getResources().getDimension(R.dimen.title_height);
        float mDensity = mOutDisplayMetrics.density;
        // Converts the title height from pixels to dp; for example, 144 px at density 3.0 gives
        // 48. The footer is given the same height.
        float headHeight = dimension / mDensity;// titlebar的高度
        float footHeight = headHeight;

        JSONObject info = new JSONObject();
        try {
            // 设置状态栏高度
            // 设置屏幕尺寸
            JSONObject screenInfo = new JSONObject();
            screenInfo.put("screenSize", screen);
            screenInfo.put("headHeight", headHeight);
            screenInfo.put("footHeight", footHeight);
            screenInfo.put("windowsX", X);
            screenInfo.put("windowsY", Y);
            info.put("screenInfo", screenInfo);
            info.put("serverHost", ServerConf.getServerHost());
            info.put("businessRole", 0);
            // 发送给网页配置信息，包括屏幕尺寸，标题的高度等等
        } catch (Exception e) {
            // If building the JSON fails, the error is reported and the partly filled info is
            // still sent below.
            e.printStackTrace();
            mFlowStub.sendAppDataToJavascript(C.UI.setErrorInfo, mContext.getString(R.string.jsonParseError), "");
        }

        rspAppDataToJS(C.UI.setJsReady, info.toString(), null);
    }

    @Override
    public void sendToUI(int action, Object data) {
        // Plugin results arrive as a Bundle holding stringJson and callbackId. Int actions go to
        // the app channel, and the String overload below uses the server channel.
        Bundle b = (Bundle) data;
        rspAppDataToJS(action, b.getString("stringJson"), b.getString("callbackId"));
    }

    @Override
    public void sendToUI(String action, Object data) {
        Bundle b = (Bundle) data;
        rspServerDataToJS(action, b.getString("stringJson"), b.getString("callbackId"));
    }

    /**
     * Handed to all three flows. It turns their output into page calls and drives the switches
     * between flows.
     */
    public class FlowStub implements IFlowStub {
        @Override
        public void device_exception(Business.CommunicationCode code) {
            LogFile(TAG, "device_exception", "发送异常数据到JS：指令:1007, 描述：" + code.getDescription());
            rspAppDataToJS(C.UI.setErrorInfo, code.getDescription(), "");
        }

        @Override
        public void device_exception(String message) {
            LogFile(TAG, "device_exception", "发送异常数据到JS：指令:1007, 描述：" + message);
            rspAppDataToJS(C.UI.setErrorInfo, message, "");
        }

        @Override
        public void sendAppDataToJavascript(int action, String data, Object extra) {
            LogFile(TAG, "sendAppDataToJavascript", "发送APP数据到JS：指令:" + action + ", 数据：" + data + ", 附加数据：" + extra);
            rspAppDataToJS(action, data, extra != null ? extra.toString() : null);
        }

        @Override
        public void sendDeviceDataToJavascript(int action, String data) {
            LogFile(TAG, "sendDeviceDataToJavascript", "发送设备数据到JS：指令:" + action + ", 数据：" + data);
            rspDeviceDataToJS(action, data);
        }

        @Override
        public void sendServerDataToJavascript(int action, String result, String callbackId) {
            LogFile(TAG, "sendServerDataToJavascript", "发送服务器数据到JS：指令:" + action + ", 数据：" + result + ", callbackId:" + callbackId);
            rspServerDataToJS(action, result, callbackId);
        }

        /**
         * This int overload does nothing; only FlowStep values change the flow.
         */
        @Override
        public void changeFlow(int what) {

        }

        @Override
        public void changeFlow(FlowStep what) {
            LogFile(TAG, "sendServerDataToJavascript", "changeFlow 618 what: " + what);
            // Program data response: the before-business flow stops and the business flow takes
            // over the TCP listener. Modes 1 and 22 do this at once. Mode 21 first connects on an
            // executor thread. Any other mode leaves the before flow running.
            if (what == FlowStep.RUN_PROGRAM_DATA_RSP) {
                LogFile(TAG, "sendServerDataToJavascript", "通信模式： " + Controller.getInstance().getCurrentConnectMode());
                if (Controller.getInstance().getCurrentConnectMode() == 1) {
                    mBeforeBusinessFlow.stop();
                    mDevTcpHelper.setListener(mBusinessFlow);
                    mBusinessFlow.start();
                } else if(Controller.getInstance().getCurrentConnectMode() == 21) {
                    mBeforeBusinessFlow.stop();
                    // The connect runs off the main thread. The listener switch and start follow
                    // it in the same task, so the business flow starts only after
                    // connect_ACDP2_Net_6004 returns.
                    AppContext.getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            if(mDevTcpHelper != null){
                                mDevTcpHelper.connect_ACDP2_Net_6004();
                                mDevTcpHelper.setListener(mBusinessFlow);
                                mBusinessFlow.start();
                            }
                        }
                    });
                } else if(Controller.getInstance().getCurrentConnectMode() == 22) {
                    mBeforeBusinessFlow.stop();
                    mDevTcpHelper.setListener(mBusinessFlow);
                    mBusinessFlow.start();
                }
            } else if (what == FlowStep.FINISH_BUSINESS) {
                // Ending business hands over to the after-business flow; the TCP listener is not
                // changed here.
                mBusinessFlow.stop();
                mAfterBusinessFlow.start();
            } else if (what == FlowStep.QUIT_DEVICE_RSP) {
                mAfterBusinessFlow.stop();
            } else if (what == FlowStep.FINISH) {
                // FINISH resets the device load status to 0, stops every flow and clears the
                // started flag so a new login starts afresh. It then closes the connection on a
                // background thread and tells the activity.
                ConstDefine.LOAD_DEV_STATUE = 0;
                mBeforeBusinessFlow.stop();
                mBusinessFlow.stop();
                mAfterBusinessFlow.stop();
                mIsStartBusiness.set(false);
                Controller.getInstance().cleanAllTask();
                //断开设备连接
                AppContext.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mDevTcpHelper != null) {
                            // The helper is closed but kept, so a later exeBissiness reuses this
                            // instance.
                            mDevTcpHelper.close();
                        }
                    }
                });
                notifyEndBusiness2Activity();
            }
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public void notifyEndBusiness2Activity() {
            // Only a FlowControl is told to end, with -99. For any other Activity the cast throws
            // and the empty catch ignores it.
            if (mContext instanceof Activity) {
                try {
                    ((FlowControl) mContext).endThis(-99);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public FunctionUrl getFunctionUrl() {
            return mFunctionUrl;
        }
    }

    /**
     * 解除总线
     */
    private void unregister() {
        // Called once through shutdown; after this the presenter gets no more page or device
        // events.
        LogFile(TAG, "unregister", "解除注册总线");
        EventBus.getDefault().unregister(this);
    }

    /**
     * 发送电压
     */
    private void sendCarVoltage2JS() {
        // Runs on a pool thread and relies on loadUrl to reach the WebView. When the device isn't
        // connected, "V" is sent and the return skips the signal icon.
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!DeviceManager.device().mConnected) {
                        rspAppDataToJS(C.UI.sendCarVoltage2JS, "V", null);
                        return;
                    } else {
                        if (!DeviceManager.device().mVoltage.contains("-")) {
                            LogFile(TAG, "sendCarVoltage2JS", "发送电压到JS" + DeviceManager.device().mVoltage + (int) DeviceManager.device().mSignal);
                            rspAppDataToJS(C.UI.sendCarVoltage2JS, DeviceManager.device().mVoltage + "V", null);
                        }
                    }
                    if (Controller.getInstance().getCurrentConnectMode() != 1) {
                        rspAppDataToJS(C.UI.sendNetWorkConnectIcon, "" + Controller.getInstance().getNetWorkConnectIcon(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes to FLog only when isLog is true.
     */
    private void LogFile(String tag, String fuctionName, String message) {
        if (isLog) {
            FLog.log(tag, fuctionName, message);
        }
    }
}
