/*
 * Shows the tool home screen: a grid of functions built from an HTML index page, the connected
 * device's name and signal, and entry points to settings, QR scanning and the shop. The stored
 * "current_version_number" drives most of it; reSetView writes it from the device state,
 * initDataForView reads it to pick the index page, and handItemEvent reads it to pick the menu
 * XML. initDataForView does its file and network work on an executor and posts the finished
 * FunctionItem list back to the UI thread. A grid tap goes to handItemEvent, which opens a menu
 * activity, the hex editor or the shop. For the shop it may first resolve a seller id through
 * showConsultationWindow and the two query methods, which report back through CallBack.
 */
package com.lanmerel.femv2.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.ScanActivity;
import com.lanmerel.femv2.activity.SettingActivity;
import com.lanmerel.femv2.activity.ShopActivity;
import com.lanmerel.femv2.activity.ShowFunctionActivity;
import com.lanmerel.femv2.activity.ShowFunctionTextActivity;
import com.lanmerel.femv2.adapter.FunctionAdapter;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.model.other.FunctionItem;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.bean.BindSellerByDeviceNameBean;
import com.lanmerel.femv2.rongcloud.bean.BindSellerByEmployeeId;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.support.MenuManager;
import com.lanmerel.femv2.support.RefreshWebView;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.ui.TwoOptionSwitch;
import com.lanmerel.femv2.ui.dlg.CustomWindowDialog;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.GetImgUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.QRCodeParseUtils;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.ScreenUtil;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.femv2.xml.mode.Menual;
import com.lanmerel.femv2.xml.xml.ParserMenual;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Acts as the click listener for the retry view, the settings icon and the scan icon; grid taps
 * use a separate listener set each time the adapter is rebuilt.
 */
public class ToolFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ToolFragment";
    /**
     * handItemEvent compares the first four constants with the "key" query parameter taken from
     * each function link in the index page.
     */
    public static final String WEBTYPE_BUSINESS = "business"; //内部跳转指定页面
    public static final String WEBTYPE_APP = "app"; //启动指定的app
    public static final String WEBTYPE_STATIC = "static"; //进入指定静态页面
    public static final String WEBTYPE_YHSTORE = "yhstore"; //进入指定的webview
    public static final String WEBTYPE_MAIN = "main"; //主页
    public static final String HEX_EDITOR = "存储器编程";

    private TextView uITitle;
    /**
     * Static, so it lasts as long as the process; once either button of the shop QR prompt is
     * tapped, onResume stops scanning the latest photo.
     */
    static boolean isLoadShopweb = false;
    private volatile int beforeLoadState = -1;
    private boolean isLoadFailed = true;
    private RongYunUserInfoManager userInfoManager;

    private ImageView mScaningImg;
    private ImageView mSettingImg;
    private TextView mConnectTv;
    private TextView mSignalTv;
    /**
     * Replaced with the shared client each time a fragment instance is created, and read back
     * through the static getInstance.
     */
    public static SerialPortDataCilent serialPortDataCilent;
    /**
     * Holds "current_version_number", the device version that selects the index page, title and
     * menu file; -1 means nothing stored yet.
     */
    private static SharedDataManager.SharedData mShare;
    /**
     * Rewritten by every initDataForView run, and also read later by the background resource sync,
     * so it reflects the most recent run.
     */
    public static String MAIN_PAGE = "index-bmw-fem.html";
    private FunctionAdapter functionAdapter;
    /**
     * True only between onResume and onPause; RefreshWebView events reload the view only while
     * this is set.
     */
    private boolean isFront;
    private GridView gridView;

    private LinearLayout errorLoadLayout;
    private Context mContext;
    public CustomWindowDialog mCustomWindowDialog;

    /**
     * Filled from the root menu's "dir" attribute in handItemEvent and passed on as the
     * "RelationPath" extra.
     */
    private String RelationPath = "";

    /**
     * Reset to 0 each time the consultation dialog is built, switched by the two-option switch,
     * and read when OK is tapped.
     */
    private int bindSellerType = 0; // 0 设备号 1 工号

    /**
     * Registers for EventBus and for the bind and unbind broadcasts here; both are undone in
     * onDestroy, so they stay active while the fragment is only stopped or hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FLog.log(TAG, "onCreate");
        mContext = getActivity();

        EventBus.getDefault().register(this);
        mShare = SharedDataManager.crop().getSharedData(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("udp_dev_bind_event");
        filter.addAction("udp_dev_unbind_event");
        //注册广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On S and later the flags overload is used and the receiver is marked exported; older
            // versions use the two-argument overload.
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else
            mContext.registerReceiver(mReceiver, filter);
        // Runs once for each fragment instance, replacing the static client that getInstance
        // returns.
        initSerialPort();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FLog.log(TAG, "onCreateView");
        LayoutInflater flater = LayoutInflater.from(getActivity());
        View view = flater.inflate(R.layout.fragment_tool, null);
        isLoadFailed = true;
        // initView starts the first load with isReload false and sets isAlreadyShow, so the
        // onResume that follows does not start a second load.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FLog.log(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        FLog.log(TAG, "onStart");
    }

    /**
     * One-shot flag set by initView and cleared by the next onResume, so only the first resume
     * after the view is built skips the reload.
     */
    private boolean isAlreadyShow = false;

    @Override
    public void onResume() {
        super.onResume();

        isFront = true;

        // Runs on every resume until the user answers the shop prompt once; if no shop QR code is
        // found, the flag stays false and the check repeats.
        if (!isLoadShopweb) {
            showDialogForAutoGoShop();
        }
        // Later resumes reload with isReload true, so no loading dialog is shown and the error
        // layout is left as it is.
        if (isAlreadyShow) {
            isAlreadyShow = false;
            return;
        }
        initDataForView(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FLog.log(TAG, "onPause");
        isFront = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        FLog.log(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FLog.log(TAG, "onDestroy");
        try {
            if (mReceiver != null)
                mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FLog.log(TAG, "onDetach");
    }

    /**
     * When a hidden fragment is shown again, the device text is refreshed and reSetView gets a
     * chance to reload the grid.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reloadView();
        }
    }

    /**
     * Events that arrive while the fragment is not in front cause no reload here; the next
     * onResume reloads through initDataForView instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(RefreshWebView refreshWebView) {
        isLoadFailed = true;
        if (isFront) {
            reloadView();
        }
    }

    /**
     * loadHtmlIndex calls reSetView, and setDevBindInfo calls it again; the second call usually
     * falls inside reSetView's one-second window and is skipped.
     */
    private void reloadView() {
        loadHtmlIndex();
        if (DeviceManager.device().mConnected) {
            setDevBindInfo(DeviceManager.device().devName, String
                    .valueOf(DeviceManager.device().mSignal));
        } else {
            if (mSignalTv != null) {
                mSignalTv.setText("");
            }
            if (mConnectTv != null) {
                mConnectTv.setText(getString(R.string.unfindDev));
            }

        }
    }


    /**
     * Wires the three clickable views and caches the widgets that the background load and
     * broadcasts update later.
     */
    private void initView(View view) {
        FLog.log(TAG,"initView");
        view.findViewById(R.id.retry).setOnClickListener(this);
        errorLoadLayout = view.findViewById(R.id.errorLoadLayout);
        uITitle = view.findViewById(R.id.title_tv);
        mSettingImg = view.findViewById(R.id.setting_img);
        mScaningImg = view.findViewById(R.id.scaning_img);
        mSettingImg.setOnClickListener(this);
        mScaningImg.setOnClickListener(this);
        mConnectTv = view.findViewById(R.id.connect_tv);
        mSignalTv = view.findViewById(R.id.signal_tv);
        gridView = view.findViewById(R.id.gridView);
        initDataForView(false);
        isAlreadyShow = true;
    }


    /*显示已配置的首页，*/
    public void loadHtmlIndex() {
        // Makes sure AppFolderDef has its storage path before reSetView runs; the HTML itself is
        // only read when reSetView decides to call initDataForView.
        FLog.log(TAG,"loadHtmlIndex");
        isLoadFailed = false;
        if (AppFolderDef.storagePath == null) {
            AppFolderDef.init();
        }
        reSetView();
    }


    ///////////////////////加载数据显示  start//////////////////

    public void initSerialPort() {
        // The client comes from a shared getInstance and is initialised on each call.
        serialPortDataCilent = SerialPortDataCilent.getInstance(mContext);
        serialPortDataCilent.init();
    }

    /**
     * Returns null until some ToolFragment has run onCreate.
     */
    public static SerialPortDataCilent getInstance() {
        return serialPortDataCilent;
    }

    /**
     * The retry path shows the loading dialog itself because initDataForView with isReload true
     * does not show one; without network it only shows a toast.
     */
    @Override
    public void onClick(View v) {
        FLog.log(TAG,"onClick");
        switch (v.getId()) {
            case R.id.retry:
                if (AppContext.getNetWorkStatus() > 0) {
                    FLog.log(TAG, "点击重试加载界面");
                    ((MainActivity) getActivity()).showProcessState(getString(R.string.loading));
                    isLoadFailed = false;
                    if (AppFolderDef.storagePath == null) {
                        AppFolderDef.init();
                    }
                    initDataForView(true);
                } else {
                    FLog.log(TAG, "点击重试，但网络无效");
                    ToastUtil.showTipMessage(getActivity(),
                            getActivity().getString(R.string.networkunavailable_retry));
                }
                break;
            case R.id.setting_img:
                Intent intent = new Intent(this.mContext, SettingActivity.class);
                this.mContext.startActivity(intent);
                break;
            case R.id.scaning_img:
                // The scanner is started through the hosting activity, so the scan result is
                // delivered to the activity, not to this fragment.
                IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                intentIntegrator.addExtra("isfromshop", "1");
                intentIntegrator.setBeepEnabled(true);//设置是否开启声音提示
                intentIntegrator.setCaptureActivity(ScanActivity.class);
                intentIntegrator.initiateScan(); // 初始化扫描
                break;
            default:
                break;
        }
    }

    /**
     * Handles the bind and unbind broadcasts. Missing extras count as not connected. On connect,
     * an empty device name is filled from DeviceInfo and also copied to ConstDefine.DeviceName.
     * The signal is a signed byte, so String.valueOf gives a value from -128 to 127.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //capture all "udp_dev_bind_event", "udp_dev_unbind_event" event
            String devName = "";
            String devSignal = "";
            boolean isConnect = false;
            byte signal = 0;
            if ("udp_dev_bind_event".equals(intent.getAction())) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    isConnect = b.getBoolean("udp_dev_bind_state_key");
                    signal = b.getByte("udp_dev_bind_signal_key");
                }
                if (isConnect) {
                    if (!TextUtils.isEmpty(DeviceManager.device().devName)) {
                        devName = DeviceManager.device().devName;
                    } else {
                        DeviceInfo mDevInfo = DeviceManager.getInstance().getDeviceInfo();
                        if (mDevInfo != null) {
                            DeviceManager.device().devName = mDevInfo.getName();
                            devName = DeviceManager.device().devName;
                            ConstDefine.DeviceName = mDevInfo.getName();
                        }
                    }
                    devSignal = String.valueOf(signal);
                    setDevBindInfo(devName, devSignal);
                } else {
                    devName = getString(R.string.unfindDev);
                    devSignal = "";
                    setDevBindInfo(getString(R.string.unfindDev), "");
                }
            } else if ("udp_dev_unbind_event".equals(intent.getAction())) {
                setDevBindInfo(getString(R.string.unfindDev), devSignal);
                // Resetting the counter lets reSetView query the device type again after the next
                // connection.
                getDeviceTypeCounts = 0;
            }
        }
    };
    /**
     * Limits the Update.getDeviceType query to one per connection; reSetView increments it and
     * only the unbind broadcast resets it.
     */
    public int getDeviceTypeCounts = 0; // 记录已获取设备型号的次数

    /**
     * Time of the last reSetView pass that got past the throttle; updated at the end of that pass.
     */
    private long lastBindTime = 0;

    /*设置界面信息*/
    private void setDevBindInfo(String devName, String signal) {
        // An empty name shows the "not found" text and also blanks the signal, whatever signal
        // value was passed in.
        if (mConnectTv != null) {
            if (TextUtils.isEmpty(devName)) {
                mConnectTv.setText(getString(R.string.unfindDev));
            } else {
                mConnectTv.setText(devName);
            }
        }
        if (mSignalTv != null) {
            mSignalTv.setText(StringUtils.isEmpty(devName) ? "" : signal);
        }
        reSetView();
    }

    /**
     * Runs at most once per second: calls at 0 ms and 600 ms do only the first, and a call at 1200
     * ms runs again. While connected, the grid reloads only when the device's version type differs
     * from the stored one. Any type other than ACDP_II is stored as MINI_ACDP.
     */
    public void reSetView() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastBindTime > 1000) {   //限制界面按连接状态刷新的频率

            if (DeviceManager.device().mConnected) {
                int currentVersionNumber = mShare.get("current_version_number", -1);
                // Returning here skips the update of lastBindTime, so the next call is not
                // throttled.
                if (DeviceManager.getInstance().getDeviceInfo() == null) {
                    return;
                }

                //显示对应的版本
                if (DeviceManager.getInstance().getDeviceInfo().getDeviceVersionType() != currentVersionNumber) {
                    if (DeviceManager.getInstance().getDeviceInfo().getDeviceVersionType() == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
                        if (uITitle != null)
                            uITitle.setText("ACDP-II");
                        mShare.put("current_version_number", ConstDefine.DeviceActionType.ACDP_II.getValue());
                        initDataForView(true);
                    } else {
                        if (uITitle != null)
                            uITitle.setText("Mini ACDP");
                        mShare.put("current_version_number", ConstDefine.DeviceActionType.MINI_ACDP.getValue());
                        initDataForView(true);
                    }
                }

                // The query runs on a pool thread, so it does not delay the UI update; the counter
                // is increased first, so a second pass while connected does not queue another
                // query.
                if (getDeviceTypeCounts < 1) {   //获取一次设备型号
                    getDeviceTypeCounts += 1;
                    if (DeviceManager.getInstance().getDeviceInfo() != null) {
                        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Update.getDeviceType(DeviceManager.getInstance().getDeviceInfo().getDeviceID(), getContext());
                            }
                        });

                    }
                }

            } else {
                // While disconnected, the grid is reloaded on every pass from the stored version.
                // -1 (never stored) is treated as, and saved as, MINI_ACDP.
                int currentVersionNumber = mShare.get("current_version_number", -1);
                if (currentVersionNumber == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
                    if (uITitle != null)
                        uITitle.setText("ACDP-II");
                    mShare.put("current_version_number", ConstDefine.DeviceActionType.ACDP_II.getValue());
                    initDataForView(true);
                } else {
                    if (uITitle != null)
                        uITitle.setText("Mini ACDP");
                    mShare.put("current_version_number", ConstDefine.DeviceActionType.MINI_ACDP.getValue());
                    initDataForView(true);
                }
            }
            lastBindTime = System.currentTimeMillis();
        }
    }

    /**
     * Called from the executor thread in initDataForView; the text change is posted to the UI
     * thread.
     */
    private void refreshTitle(final String str) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uITitle != null)
                    uITitle.setText(str);
            }
        });
    }

    /*线程池处理 判断程序功能是否有更新*/
    private synchronized void initDataForView(boolean isReload) {
        // Only scheduling happens under the lock; the load itself runs on the executor, so two
        // calls can have loads running at once. A first load shows the loading dialog and the
        // error layout, and a successful UI step hides the error layout again.
        if (!isReload) {
            ((MainActivity) getActivity()).showProcessState(getString(R.string.loading));
            errorLoadLayout.setVisibility(View.VISIBLE);
        }
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Document doc = null;
                    // A stored ACDP_II value selects "index-ACDP-II.html"; -1 or any other value
                    // selects "index-bmw-fem.html" and the Mini ACDP title.
                    int currentVersionNumber = mShare.get("current_version_number", -1);
                    if (currentVersionNumber == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
                        refreshTitle("ACDP-II");
                        MAIN_PAGE = "index-ACDP-II.html";
                    } else {
                        refreshTitle("Mini ACDP");
                        MAIN_PAGE = "index-bmw-fem.html";
                    }

                    // Online builds fetch the remote index only when the local copy under the
                    // root's .using/CCDP_Web/<language> folder is missing; offline builds always
                    // read the local file.
                    if (Util.isOnlineVersion()) {
                        //本地首页不存在时读取远程的，存在则直接读取本地的
                        if (!FileUtils.isFileExist(FileUtils.combinePath(AppFolderDef.getRootDir(), FileUtils.combinePath(".using", FileUtils.combinePath("CCDP_Web", LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), MAIN_PAGE))))) {
                            String remoteUrl = FileUtils.combinePath(ServerConf.getFullResBasePath(),
                                    LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), MAIN_PAGE);   //远程首页地址
                            URL url = new URL(remoteUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            conn.setUseCaches(false);
                            conn.addRequestProperty("Connection", "close");

                            conn.setConnectTimeout(8 * 1000);   //设置连接超时时间
                            conn.setReadTimeout(8 * 1000);
                            // Passing remoteUrl as the base URI lets Jsoup resolve relative links
                            // against the server path; both timeouts are 8 seconds, and a timeout
                            // ends in the catch below.
                            doc = Jsoup.parse(conn.getInputStream(), "UTF-8", remoteUrl);
                            FLog.log(TAG, "ToolFragment 408", "377  remoteUrl " + remoteUrl);
                        } else {
                            String htmlIndexFilePath = FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"),
                                    LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), MAIN_PAGE); //通过本地的解压index文件读取
                            doc = Jsoup.parse(new File(htmlIndexFilePath), "UTF-8");
                            FLog.log(TAG, "ToolFragment 408", "343 remoteUrl " + htmlIndexFilePath);
                        }
                    } else {
                        String htmlIndexFilePath = FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"),
                                LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), MAIN_PAGE);
                        doc = Jsoup.parse(new File(htmlIndexFilePath), "UTF-8");
                    }

                    //获取html文件中所有样式为 "module-list-ul-li" 的标签
                    Elements elementsByClass = doc.getElementsByClass("module-list-ul-li");

                    List<FunctionItem> functionList = new ArrayList<>();
                    for (Element element : elementsByClass) {
                        String name = element.select("span").html();  //功能名称
                        String next_path = element.select("a").attr("href");  //功能链接
                        String img_path = element.select("img").attr("src");   //功能图标路径
                        // The icon path is kept relative to CCDP_Web/<language>, which is the form
                        // LocalResManager.checkResSyn receives below.
                        String icon_path = FileUtils.combinePath("CCDP_Web", LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), img_path);

                        String combineUrl = FileUtils.combinePath("CCDP_Web", LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), next_path);
                        if (combineUrl == null) {
                            continue;
                        }
                        Uri uri = Uri.parse(combineUrl);
                        // For a link "a/b/index.html?key=business" the combined path is
                        // "CCDP_Web/<lang>/a/b/index.html?key=business"; key becomes "business"
                        // and relationPath becomes "CCDP_Web/<lang>/a/b", the folder holding the
                        // menu XML.
                        String key = uri.getQueryParameter("key");  //功能类型
                        String relationPath = combineUrl.substring(0, combineUrl.lastIndexOf(File.separator)); //menual.xml所在目录
                        // Shop items keep the raw href as their relation path; handItemEvent uses
                        // it as the URL to open.
                        if (WEBTYPE_YHSTORE.equals(key)) {  //商城
                            relationPath = element.select("a").attr("href");
                        }
                        FunctionItem functionItem = new FunctionItem(name, relationPath, null, icon_path, "image-text", 0);
                        functionItem.setKey(key);
                        functionList.add(functionItem);
                        // One icon that is not in sync stops the whole load: the list is not
                        // published and the error layout shows. Because this returns from run, the
                        // resource sync at the end is skipped too.
                        if (!LocalResManager.getInstance().checkResSyn(icon_path)) { //同步判断是否和远程文件是不是同样的
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).dismissProcessState();
                                    errorLoadLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        }
                    }

                    // MenuManager gets the new list before the grid does, so both hold the same
                    // items once the UI step runs.
                    MenuManager.getInstance().setMainPageList(functionList);

                    ((MainActivity) getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).dismissProcessState();
                            // A fresh adapter and item listener are set on each successful load;
                            // an empty list leaves the error layout visible.
                            if (functionList.size() > 0) {
                                functionAdapter = new FunctionAdapter(getContext(), functionList, false);
                                gridView.setAdapter(functionAdapter);
                                gridView.deferNotifyDataSetChanged();
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        FunctionItem itemInfo = (FunctionItem) functionAdapter.getItem(position);
                                        handItemEvent(itemInfo);
                                    }
                                });
                                if (errorLoadLayout != null && errorLoadLayout.getVisibility() == View.VISIBLE) {
                                    errorLoadLayout.setVisibility(View.GONE);
                                }
                            } else {
                                errorLoadLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {  //获取html文件任何异常
                    e.printStackTrace();
                    FLog.log(TAG, "ToolFragment 408", e.toString());
                    final MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissProcessState();
                                errorLoadLayout.setVisibility(View.VISIBLE);
                                if (functionAdapter != null && functionAdapter.getCount() <= 0) {
                                    loadHtmlIndex(); /*加载index.html文件*/
                                }
                            }
                        });
                    }
                }
                // Runs after a success or after the catch, but not after the icon check returns
                // early; the sync uses whatever MAIN_PAGE holds when the thread runs.
                if (AppContext.getNetWorkStatus() > 0) {   //联网有效时同步首页资源
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String path = FileUtils.combinePath("CCDP_Web", LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), MAIN_PAGE);
                            LocalResManager.getInstance().checkResSynnew(path);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 实体项目点击事件
     *
     * @param itemInfo 实体项目
     */
    private void handItemEvent(final FunctionItem itemInfo) {
        /*判断类型:
         *  1、业务 business
            2、APP app 存储器编程
            3、静态页面 static
            4、商城 yhstore
       */
        String key = itemInfo.getKey();

        // Links without a "key" query parameter produce a null key, so tapping them does nothing.
        if (key == null)
            return;

        // Business and static items do the menu sync check and XML parsing off the UI thread, then
        // post the activity launch back to it.
        if (key.equals(WEBTYPE_BUSINESS) || key.equals(WEBTYPE_STATIC)) {
            /*业务 business / 静态页面 static*/
            AppContext.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    final String menualRelativePath;
                    FileUtils.combinePath(itemInfo.getRelationPath(), "menual.xml");
                    //根据是ACDP-II还是Mini ACDP加载menual-II.xml或menual.xml
                    if (mShare.get("current_version_number", -1) == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
                        menualRelativePath = FileUtils.combinePath(itemInfo.getRelationPath(), "menual-II.xml");
                    } else {
                        menualRelativePath = FileUtils.combinePath(itemInfo.getRelationPath(), "menual.xml");
                    }

                    /*同步判断menual中的东西是不是和远程相同*/
                    if (LocalResManager.getInstance().checkResSyn(menualRelativePath)) {
                        Menual menualObj = ParserMenual.parserMenual(FileUtils.combinePath(AppFolderDef.getPath(".using"), menualRelativePath));
                        if (menualObj == null) {
                            FLog.log(TAG, "读取菜单文件失败.");
                            return;
                        }
                        // The menu is stored before reading the root menu's "dir" attribute, so
                        // RelationPath and the launched activity both use the menu just parsed.
                        MenuManager.getInstance().setMenu(menualObj);

                        String type = JsonUtil.getString(menualObj.getAttrObj(), "class");
                        ToolFragment.this.RelationPath = JsonUtil.getString(MenuManager.getInstance().getRootMenu().getAttrObj(), "dir");

                        /*判断显示的类型class*/
                        if ("image-text".equals(type)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ToolFragment.this.mContext, ShowFunctionActivity.class);
                                    Menual menual = MenuManager.getInstance().getRootMenu();
                                    if (menual == null) {
                                        FLog.log(TAG, "获取根菜单失败");
                                        return;
                                    }
                                    intent.putExtra("RelationPath", ToolFragment.this.RelationPath);
                                    intent.putExtra("function_id_key", menual.getId());
                                    intent.putExtra("function_bussniss_key", true);
                                    ToolFragment.this.mContext.startActivity(intent);
                                }
                            });
                        } else if ("text".equals(type)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ToolFragment.this.mContext, ShowFunctionTextActivity.class);
                                    Menual menual = MenuManager.getInstance().getRootMenu();
                                    if (menual == null) {
                                        FLog.log(TAG, "获取根菜单失败");
                                        return;
                                    }

                                    intent.putExtra("RelationPath", ToolFragment.this.RelationPath);
                                    intent.putExtra("function_id_key", menual.getId());
                                    intent.putExtra("function_bussniss_key", true);
                                    ToolFragment.this.mContext.startActivity(intent);
                                }
                            });
                        } else {
                            FLog.log(TAG, "未知的显示类型...");
                        }
                    } else {
                        FLog.log(TAG, "文件不存在.");
                    }
                }
            });
        } else if (key.equals(WEBTYPE_APP)) {
            /*APP 存储器编程*/
            startActivity(new Intent(mContext, HexEditorActivity.class));
        } else if (key.equals(WEBTYPE_YHSTORE)) {  //商城
            // A logged-in token is added with "&" when the URL already has a query and with "?"
            // otherwise; for example ".../p?x=1" and token T give ".../p?x=1&tk=T". When not
            // logged in, the URL is unchanged.
            if (TextUtils.isEmpty(itemInfo.getRelationPath()) == false) {
                String next_path = itemInfo.getRelationPath();
                shopNewUrl = next_path;
                if (next_path.contains("?")) {
                    if (UserLoginManager.getInstance().getLoginInfo() != null) {
                        String newUrl = next_path + "&tk=" + UserLoginManager.getInstance().getLoginInfo().getToken();//已经登录
                        shopNewUrl = newUrl;
                    }
                } else {
                    if (UserLoginManager.getInstance().getLoginInfo() != null) {
                        String newUrl = next_path + "?tk=" + UserLoginManager.getInstance().getLoginInfo().getToken();
                        shopNewUrl = newUrl;
                    }
                }

                // For the main shop host, a stored seller id is appended as "si" directly. Without
                // one, the consultation flow supplies it before the shop opens.
                if (shopNewUrl.contains("main-shop.example")) {  /*判断是大盘还是小盘*/
                    userInfoManager = RongYunUserInfoManager.getInstance(getActivity());
                    if (UserLoginManager.getInstance().isLogin()) {
                        String sellServerId = userInfoManager.getSellServerId();
                        if (sellServerId != null && TextUtils.isEmpty(sellServerId) == false) {
                            shopNewUrl += ("&si=" + sellServerId);
                            openShop(shopNewUrl);
                        } else {
                            // Logged-in callbacks: a seller id opens the shop with "si", and a
                            // two-argument reply opens it only when errorMsg is empty, as in the
                            // SELLER_RESIGNED reply of (null, null).
                            showConsultationWindow(true, new CallBack() {
                                @Override
                                public void accept(String content) {
                                    if (!TextUtils.isEmpty(content))
                                        shopNewUrl += ("&si=" + content);

                                    openShop(shopNewUrl);
                                }

                                @Override
                                public void accept(String result, final String errorMsg) {
                                    if (TextUtils.isEmpty(errorMsg)) {
                                        openShop(shopNewUrl);
                                    }
                                }
                            });
                        }
                    } else {
                        // Logged-out callbacks open the shop on a two-argument reply only when
                        // result is empty and errorMsg is not, so a SELLER_RESIGNED reply of
                        // (null, null) does not open it here.
                        showConsultationWindow(false, new CallBack() {
                            @Override
                            public void accept(String content) {
                                if (!TextUtils.isEmpty(content))
                                    shopNewUrl += ("&si=" + content);
                                openShop(shopNewUrl);
                            }

                            @Override
                            public void accept(String result, final String errorMsg) {
                                if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(errorMsg))
                                    openShop(shopNewUrl);
                            }
                        });
                    }

                } else {
                    openShop(shopNewUrl);  /*打开指定的小盘*/
                }
            }
        }
    }

    /**
     * The one-argument form carries a seller union id, or null from the "not entered" link. The
     * two-argument form carries (null, null) for SELLER_RESIGNED, or (null, message) for a status
     * content or a request error.
     */
    public interface CallBack {
        void accept(String content);

        void accept(String content, String errorMsg);
    }

    /**
     * Kept as a field because the dialog callbacks append "si" to it after handItemEvent returns;
     * the next shop tap overwrites it.
     */
    private String shopNewUrl;

    /**
     * Both are set when a query finds a seller or gets SELLER_RESIGNED, and neither is cleared in
     * this class, so later shop taps skip the dialog.
     */
    private String openShopWithDeviceName;
    private String openShopWithEmployeeId;

    /**
     * Lookup order: device name from this session, stored bind_dev_name, employee id from this
     * session, stored bind_employee_id. The dialog appears only when all four are empty. isLoggedIn
     * selects the bind requests that carry the user's union id.
     */
    public void showConsultationWindow(boolean isLoggedIn, CallBack callBack) {
        // Each lookup hit returns straight after starting a query, so the query's callback, not
        // this dialog, decides whether the shop opens.
        String device_name = SharedDataManager.crop().getSharedData(AppContext.getInstance()).get("bind_dev_name", "");
        if (!TextUtils.isEmpty(openShopWithDeviceName)) {
            querySellerInfo(openShopWithDeviceName, isLoggedIn, callBack);
            return;
        } else if (!TextUtils.isEmpty(device_name)) {
            querySellerInfo(device_name, isLoggedIn, callBack);
            return;
        }

        String employeeId = SharedDataManager.crop().getSharedData(AppContext.getInstance()).get("bind_employee_id", "");
        if (!TextUtils.isEmpty(openShopWithEmployeeId)) {
            querySellerInfoByEmployeeId(openShopWithEmployeeId, isLoggedIn, callBack);
            return;
        } else if (!TextUtils.isEmpty(employeeId)) {
            querySellerInfoByEmployeeId(employeeId, isLoggedIn, callBack);
            return;
        }

        // A one-element array so the listeners below can change it; the chosen type string is put
        // in front of the typed number, so prefix P and input "1234" are sent as "P1234".
        String[] deviceTypes = {TechCircleAction.DeviceType.ACDP2.getValue()};

        //添加按钮
        mCustomWindowDialog = new CustomWindowDialog(getActivity(), R.style.CustomDialogEx);
        mCustomWindowDialog.withContentView(R.layout.item_new_seller_request_dialog);

        //添加按钮点击监听
        View rootView = mCustomWindowDialog.getContentView();
        TextView titleTv = rootView.findViewById(R.id.tv_title);
        EditText editText = rootView.findViewById(R.id.et_input);
        TextView not_entered = rootView.findViewById(R.id.tv_yet);
        TextView contentTv = rootView.findViewById(R.id.tv_content_description);
        TextView cancel = rootView.findViewById(R.id.cancel_btn);
        TextView ok = rootView.findViewById(R.id.ok_btn);
        ImageView imageView = rootView.findViewById(R.id.iv_device_type);
        RadioGroup rgLayout = rootView.findViewById(R.id.rg_layout);

        titleTv.setText(getResources().getString(R.string.String_find_your_support));
        not_entered.setPaintFlags(not_entered.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        not_entered.getPaint().setAntiAlias(true);//抗锯齿

        LinearLayout deviceNumberLayout = rootView.findViewById(R.id.ll_device_number);
        LinearLayout employeeIdLayout = rootView.findViewById(R.id.ll_employee_id);
        EditText employeeIdEditText = rootView.findViewById(R.id.et_input_employee_id);
        // Starts in device-number mode so OK validates the device field until the switch selects
        // the employee id.
        bindSellerType = 0;

        TwoOptionSwitch twoOptionSwitch = rootView.findViewById(R.id.optionSwitch);
        twoOptionSwitch.setOnOptionSelectedListener((index, text) -> {
            // 处理选中事件
            if (index == 0) {
                bindSellerType = 0;
                deviceNumberLayout.setVisibility(View.VISIBLE);
                employeeIdLayout.setVisibility(View.GONE);
            } else {
                bindSellerType = 1;
                deviceNumberLayout.setVisibility(View.GONE);
                employeeIdLayout.setVisibility(View.VISIBLE);
            }
        });


        // rb_one is checked before the change listener is attached, so the test below takes the
        // ACDP2 branch and shows its image.
        rgLayout.check(R.id.rb_one);
        if (rgLayout.getCheckedRadioButtonId() == R.id.rb_one) {
            deviceTypes[0] = TechCircleAction.DeviceType.ACDP2.getValue();
            imageView.setImageResource(R.mipmap.imag_acdp2);
        } else {
            deviceTypes[0] = TechCircleAction.DeviceType.ACDP.getValue();
            imageView.setImageResource(R.mipmap.imag_acdp);
        }
        rgLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_one:
                        deviceTypes[0] = TechCircleAction.DeviceType.ACDP2.getValue();
                        imageView.setImageResource(R.mipmap.imag_acdp2);
                        break;
                    case R.id.rb_two:
                        deviceTypes[0] = TechCircleAction.DeviceType.ACDP.getValue();
                        imageView.setImageResource(R.mipmap.imag_acdp);
                        break;
                }
            }
        });
        // Tapping the device image opens a full-screen preview of the image for the selected type.
        imageView.setOnClickListener(v -> {
                    if (deviceTypes[0].equals(TechCircleAction.DeviceType.ACDP2.getValue())) {
                        showImagePreviewDialog(R.mipmap.imag_acdp2);
                    } else {
                        showImagePreviewDialog(R.mipmap.imag_acdp);
                    }
                }
        );

        // Closes the dialog and calls accept(null), so the caller opens the shop without a seller
        // id; the static flag is also set on TechCircleAction.
        not_entered.setOnClickListener(v -> {
            mCustomWindowDialog.dismiss();
            TechCircleAction.noDeviceEnteredForConsultation = true;
            callBack.accept(null);

        });

        //设置取消按钮点击
        cancel.setOnClickListener(v -> {
            mCustomWindowDialog.dismiss();
        });

        //设置确定按钮点击
        ok.setOnClickListener(v -> {
            // Device-number mode needs a non-empty number; on success the dialog closes and the
            // seller id goes to the caller. Two-argument replies go to the caller as well, and any
            // error text is shown in the dialog, which stays open.
            if (bindSellerType == 0) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    querySellerInfo(deviceTypes[0] + editText.getText().toString(), isLoggedIn, new CallBack() {
                        @Override
                        public void accept(String content) {
                            mCustomWindowDialog.dismiss();
                            callBack.accept(content);
                        }

                        @Override
                        public void accept(String result, String errorMsg) {
                            callBack.accept(result, errorMsg);
                            if (!TextUtils.isEmpty(errorMsg)) {
                                contentTv.setText(errorMsg);
                                contentTv.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    ToastUtil.showTipMessage(getActivity(), getResources().getString(R.string.string_enter_your_device_number));
                }
            } else {
                // Employee-id mode sends the input as typed, with no device-type prefix.
                if (TextUtils.isEmpty(employeeIdEditText.getText().toString())) {
                    ToastUtil.showTipMessage(getActivity(), getResources().getString(R.string.String_enter_4_digit_employee_id));
                } else {
                    querySellerInfoByEmployeeId(employeeIdEditText.getText().toString(), isLoggedIn, new CallBack() {
                        @Override
                        public void accept(String content) {
                            mCustomWindowDialog.dismiss();
                            callBack.accept(content);
                        }

                        @Override
                        public void accept(String result, String errorMsg) {
                            callBack.accept(result, errorMsg);
                            if (!TextUtils.isEmpty(errorMsg)) {
                                contentTv.setText(errorMsg);
                                contentTv.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

        });
        // The dialog is 300 dp square and can be closed with back or an outside tap, which also
        // leaves the callback uncalled.
        mCustomWindowDialog.withGravity(Gravity.CENTER)
                .withWidth(ScreenUtil.dp2px(300))
                .withHeight(ScreenUtil.dp2px(300))
                .withCancelable(true)
                .withCanceledOnTouchOutside(true);

        mCustomWindowDialog.showDialog();
    }


    /**
     * isLoggedIn true needs a login, because the user's union id is read from getLoginInfo. A
     * SELLER_RESIGNED reply records the device name, so the next showConsultationWindow goes
     * straight to a query. If reading status or content throws, the reply falls through to bean
     * parsing.
     */
    public void querySellerInfo(String deviceName, boolean isLoggedIn, CallBack callBack) {
        // Logged-in queries go to the bind endpoint with the user's union id; logged-out queries
        // go to the lookup endpoint. Replies that are not a JSONObject call no callback, so an
        // open dialog stays as it is.
        if (isLoggedIn) {
            RongYunServerHttp.getInstance().getBindSellerByDeviceName(UserLoginManager.getInstance().getLoginInfo().getUnionId(), deviceName,
                    new IRSHttpReqCallback() {
                        @Override
                        public void onResult(Object jsonObject) {
                            if (jsonObject instanceof JSONObject) {
                                // A reply with "status" is a message, not a seller:
                                // SELLER_RESIGNED sends (null, null) after closing the dialog, and
                                // any other status sends its "content" as the error text.
                                if (((JSONObject) jsonObject).has("status")) {
                                    try {
                                        if ("SELLER_RESIGNED".equals(((JSONObject) jsonObject).getString("status"))) {
                                            openShopWithDeviceName = deviceName;
                                            if (mCustomWindowDialog != null) {
                                                mCustomWindowDialog.dismiss();
                                            }
                                            callBack.accept(null, null);
                                            return;
                                        }
                                        callBack.accept(null, ((JSONObject) jsonObject).getString("content"));
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A reply without "status" is parsed as a seller. Only a non-empty
                                // union id counts as found; it saves bind_dev_name, and on this
                                // logged-in path also the sell server id, which lets the next shop
                                // tap skip the dialog.
                                BindSellerByDeviceNameBean bean = new Gson().fromJson(jsonObject.toString(), BindSellerByDeviceNameBean.class);
                                if (bean != null) {
                                    if (bean.getUnionId() != null && !TextUtils.isEmpty(bean.getUnionId())) {
                                        SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("bind_dev_name", deviceName);
                                        openShopWithDeviceName = deviceName;
                                        callBack.accept(bean.getUnionId());
                                        RongYunUserInfoManager.getInstance(getActivity()).setSellServerId(bean.getUnionId());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            callBack.accept(null, error);
                        }
                    });
        } else {
            // The logged-out path saves bind_dev_name but not the sell server id, so later taps
            // still go through showConsultationWindow, which then queries directly.
            RongYunServerHttp.getInstance().getFindSellerDeviceName(deviceName,
                    new IRSHttpReqCallback() {
                        @Override
                        public void onResult(Object jsonObject) {
                            if (jsonObject instanceof JSONObject) {
                                if (((JSONObject) jsonObject).has("status")) {
                                    try {
                                        String status = ((JSONObject) jsonObject).getString("status");
                                        if ("SELLER_RESIGNED".equals(status)) {
                                            openShopWithDeviceName = deviceName;
                                            if (mCustomWindowDialog != null) {
                                                mCustomWindowDialog.dismiss();
                                            }
                                            callBack.accept(null, null);
                                            return;
                                        }
                                        callBack.accept(null, ((JSONObject) jsonObject).getString("content"));
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                BindSellerByDeviceNameBean bean = new Gson().fromJson(jsonObject.toString(), BindSellerByDeviceNameBean.class);
                                if (bean != null) {
                                    if (bean.getUnionId() != null && !TextUtils.isEmpty(bean.getUnionId())) {
                                        openShopWithDeviceName = deviceName;
                                        SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("bind_dev_name", deviceName);
                                        callBack.accept(bean.getUnionId());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            callBack.accept(null, error);
                        }
                    });
        }

    }


    /**
     * Works like querySellerInfo, but looks up by employee id: it uses the employee endpoints and
     * BindSellerByEmployeeId, saves bind_employee_id and sets openShopWithEmployeeId. The
     * logged-in path also saves the sell server id.
     */
    public void querySellerInfoByEmployeeId(String employeeId, boolean isLoggedIn, CallBack callBack) {
        if (isLoggedIn) {

            RongYunServerHttp.getInstance().bindSellerByEmployeeNumber(UserLoginManager.getInstance().getLoginInfo().getUnionId(), employeeId,
                    new IRSHttpReqCallback() {
                        @Override
                        public void onResult(Object jsonObject) {
                            if (jsonObject instanceof JSONObject) {
                                if (((JSONObject) jsonObject).has("status")) {
                                    try {
                                        if ("SELLER_RESIGNED".equals(((JSONObject) jsonObject).getString("status"))) {
                                            openShopWithEmployeeId = employeeId;
                                            if (mCustomWindowDialog != null) {
                                                mCustomWindowDialog.dismiss();
                                            }
                                            callBack.accept(null, null);
                                            return;
                                        }
                                        callBack.accept(null, ((JSONObject) jsonObject).getString("content"));
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                BindSellerByEmployeeId bean = new Gson().fromJson(jsonObject.toString(), BindSellerByEmployeeId.class);
                                if (bean != null) {
                                    if (bean.getUnionId() != null && !TextUtils.isEmpty(bean.getUnionId())) {
                                        SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("bind_employee_id", employeeId);
                                        openShopWithEmployeeId = employeeId;
                                        callBack.accept(bean.getUnionId());
                                        RongYunUserInfoManager.getInstance(getActivity()).setSellServerId(bean.getUnionId());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            callBack.accept(null, error);
                        }
                    });
        } else {
            RongYunServerHttp.getInstance().findSellerByEmployeeID(employeeId,
                    new IRSHttpReqCallback() {
                        @Override
                        public void onResult(Object jsonObject) {
                            if (jsonObject instanceof JSONObject) {
                                if (((JSONObject) jsonObject).has("status")) {
                                    try {
                                        String status = ((JSONObject) jsonObject).getString("status");
                                        if ("SELLER_RESIGNED".equals(status)) {
                                            openShopWithEmployeeId = employeeId;
                                            if (mCustomWindowDialog != null) {
                                                mCustomWindowDialog.dismiss();
                                            }
                                            callBack.accept(null, null);
                                            return;
                                        }
                                        callBack.accept(null, ((JSONObject) jsonObject).getString("content"));
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                BindSellerByEmployeeId bean = new Gson().fromJson(jsonObject.toString(), BindSellerByEmployeeId.class);
                                if (bean != null) {
                                    if (bean.getUnionId() != null && !TextUtils.isEmpty(bean.getUnionId())) {
                                        openShopWithEmployeeId = employeeId;
                                        SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("bind_employee_id", employeeId);
                                        callBack.accept(bean.getUnionId());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            callBack.accept(null, error);
                        }
                    });
        }
    }

    /**
     * Shows the drawable full screen on a transparent dialog, loaded with Glide; tapping the image
     * closes it.
     */
    private void showImagePreviewDialog(int resId) {
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_image_preview);

        // 设置对话框的大小为全屏
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView imageView = dialog.findViewById(R.id.photo_view);
        // 使用Glide加载图片资源
        Glide.with(getActivity()).load(resId).into(imageView);

        // 设置点击图片时的操作
        imageView.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The URL is passed to ShopActivity under "load_url_key", the same extra the QR prompt uses.
     */
    public void openShop(String shopUrl) {
        Intent intent = new Intent(mContext, ShopActivity.class);
        intent.putExtra("load_url_key", shopUrl);
        startActivity(intent);
    }


    /**
     * True only for a trimmed http or https URL, in any letter case, whose host equals the fixed
     * shop host ignoring case; an ftp URL or any other host gives false. The port and path are not
     * checked.
     */
    public static boolean isShopQrUrl(String text) {
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.qr-shop.example".equalsIgnoreCase(host);
    }

    /*最新图片中的二维码指向商城时，提示跳转商城*/
    private void showDialogForAutoGoShop() {
        // Decodes a QR code from only the newest photo, on a pool thread, and shows the prompt on
        // the UI thread when the code is a shop URL.
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<GetImgUtils.ImgBean> imgBeans = GetImgUtils.getLatestPhoto(mContext);   //获取最新的图片
                if (imgBeans.size() > 0) {
                    final String result = QRCodeParseUtils.syncDecodeQRCode(imgBeans.get(0).imgUrl);   //解析图片中的二维码

                    if (result != null) {
                        if (isShopQrUrl(result)) {   //二维码指向商城时提醒去购买
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final YesNoDlg mdialog = new YesNoDlg(mContext);
                                    mdialog.setTitle(mContext.getResources().getString(R.string.auth_add_prompt));  //提示
                                    mdialog.show();
                                    mdialog.setMsg(mContext.getResources().getString(R.string.dialogmsg_gotoshop)); //是否跳转到商城购买
                                    mdialog.setBtnTitles(mContext.getResources().getString(R.string.dialogmsg_go),
                                            mContext.getResources().getString(R.string.dialogmsg_cancel));  //去 取消
                                    mdialog.setCallback(new IDlgBtnSelCallback() {
                                        @Override
                                        public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                            // Either button sets isLoadShopweb; closing the dialog
                                            // another way leaves it false, so the prompt can come
                                            // back on the next resume.
                                            if (btnIndex == 0) {   // 0:确定按钮 1:取消按钮
                                                Intent intent = new Intent(mContext, ShopActivity.class);
                                                intent.putExtra("load_url_key", result.trim());   //去购买的url
                                                startActivity(intent);
                                                mdialog.dismiss();
                                                isLoadShopweb = true;   //跳转到商品界面
                                            } else if (btnIndex == 1) {
                                                isLoadShopweb = true;
                                                mdialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });
    }


}
