/*
 * An Android activity that hosts a WebView running a web-driven business flow, starting from a URL
 * passed in the launch intent. Every in-origin navigation is intercepted, its dev, lic and
 * dbfilename query values are cached for the presenter and JavaScript bridge, and its "key" value
 * switches between static, business and main pages. Finished URLs are kept on a stack so that
 * endThis can step back from a business page or close the activity. The activity also reports
 * soft-keyboard height to the page, shows device-version text posted by the JS bridge, and reloads
 * the page when the network returns. A once-a-day background-run prompt is shown too.
 */
package com.lanmerel.femv2.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.common.INetStateInterface;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.business.FlowStep;
import com.lanmerel.femv2.javascript.JavaScriptInterface;
import com.lanmerel.femv2.presenter.FlowControlPresenter;
import com.lanmerel.femv2.support.CustomWebChromeClient;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.CheckBoxDialog;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.log.FLog;

import io.rong.imkit.utils.RongUtils;

import java.net.URLDecoder;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlowControl extends BaseActivity implements INetStateInterface {

    /**
     * Log tag and the intent extra name that carries the start URL read in onCreate.
     */
    private static final String TAG = FlowControl.class.getSimpleName();
    public static final String LOAD_URL_KEY = "load_url_key";

    Context mContext;
    Handler mHandler;
    private TextView flow_txt_devversion;
    private LinearLayout errorLoadLayout;
    private String devArg;
    private String licArg;
    private CheckBoxDialog.Builder builder;
    private String webType = "";

    /**
     * Static, so it is shared by every instance; assigned in onCreate before the background prompt
     * task reads it.
     */
    private static SharedDataManager.SharedData mShare;
    /**
     * Static, so the three-minute low-battery throttle holds across activity instances.
     */
    private static long recordBatteryLastTime; //记录电量告警的时间

    /**
     * Lets only the first endThis call act until the next intercepted navigation resets the flag.
     */
    private AtomicBoolean isProEndThis = new AtomicBoolean(false);

    /**
     * 记录历史url  历史地址回退时，界面使用
     */
    private Stack<String> loadUrlStack = new Stack<>();
    /**
     * Cleared by loadUrl(); while true, onPageStarted leaves the WebView hidden.
     */
    private boolean hasError = false;

    //当前加载的网址地址
    String loadUrl;

    //url中dbfilename参数值，获取时ATmatch需要替换为UserData
    private String dbFileNamePath;

    public FlowControlPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Maps the ATmatch folder to UserData, e.g. ".../ATmatch/a.db" becomes ".../UserData/a.db";
     * other paths are returned as they are.
     */
    public String getDbFileNamePath() {

        if(dbFileNamePath.contains("ATmatch")) {
            return  dbFileNamePath.replace("ATmatch","UserData");
        } else {
            return  dbFileNamePath;
        }

    }

    public String getDevArg() {
        return devArg;
    }

    public String getLicArg() {
        return licArg;
    }

    FlowControlPresenter mPresenter;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the views must exist before the presenter takes mWebView, and
        // loadUrl must be set before initWebView, because initWebView loads it straight away.
        super.onCreate(savedInstanceState);

        mContext = this;
        AppContext.addNetStateListener(this);



        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_flow_control);

        initView();
        mShare = SharedDataManager.crop().getSharedData(this);
        loadUrl = getIntent().getStringExtra(LOAD_URL_KEY);
        if(!Util.isOnlineVersion()){
            loadUrl = FileUtils.combinePath("file:///",loadUrl);
        }
        // Bound to the main looper, so endThis can post WebView work onto the UI thread from any
        // thread.
        mHandler = new Handler(getMainLooper());

        flow_txt_devversion = (TextView) findViewById(R.id.flow_txt_devversion);

        mPresenter = new FlowControlPresenter(mContext, mWebView, DevversionHandler);

        reSizeInputHeight();


        initWebView();


        //弹出后台运行提示，每天最多一次，未勾选自启动时每次都提示
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        long background_run_prompt_time = mShare.get("background_run_prompt_time", 0L);
                        boolean software_self_start = mShare.get("software_self_start", false);
                        // Prompts if it was never shown, if self-start is unchecked, or if 24 h
                        // (86,400,000 ms) have passed since the last dismissal.
                        if (background_run_prompt_time == 0 || !software_self_start || (System.currentTimeMillis() - background_run_prompt_time) >= (1000 * 60 * 60 * 24)) {
                            Thread.sleep(3000);
                            runOnUiThread(new Runnable() {
                                @SuppressLint("NewApi")
                                @Override
                                public void run() {
                                    SpannableStringBuilder content = parseContent(getResources().getString(R.string.string_execute_business_tips));


                                    builder = new CheckBoxDialog.Builder(FlowControl.this);
                                    builder.setTitle(getResources().getString(R.string.tip))
                                            .setTvContent(content)
                                            .setTvContent(true)
                                            .sheCheckboxShowState(true)
                                            .setCheckBoxStatus(mShare.get("software_self_start", false))
                                            .setCheckClickListener(new CheckBoxDialog.OnCheckClickListener() {
                                                @Override
                                                public void onCheck(boolean isCheck) {
                                                    // The checkbox writes its state at once, so the next
                                                    // launch sees it even if the dialog is never closed.
                                                    mShare.put("software_self_start", isCheck);
                                                }
                                            })
                                            .setTitleTextColor(R.color.colorBlack)
                                            .setPositiveButton(getResources().getString(R.string.sure), new CheckBoxDialog.OnSureClickListener() {
                                                @Override
                                                public void onSureClick(CheckBoxDialog dlg, int id) {
                                                    // Either button stamps the time, which starts the
                                                    // 24-hour quiet period.
                                                    mShare.put("background_run_prompt_time", System.currentTimeMillis());
                                                    dlg.dismiss();
                                                }
                                            })
                                            .setNegativeButton(getResources().getString(R.string.close), new CheckBoxDialog.OnNegativeClickListener() {
                                                @Override
                                                public void cancel(CheckBoxDialog dlg) {
                                                    mShare.put("background_run_prompt_time", System.currentTimeMillis());
                                                    dlg.dismiss();
                                                }
                                            })
                                            .create();
                                    // The activity may have finished during the 3 s wait; showing
                                    // a dialog on a finishing activity is avoided.
                                    if (!isFinishing() && builder != null) {
                                        builder.show();
                                    }

                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        DeviceManager.UDP().checkDevStatu();
    }


    /**
     * Turns the resource text into styled HTML; newlines become <br> because Html.fromHtml
     * collapses plain line breaks.
     */
    private SpannableStringBuilder parseContent(String srcMsg) {
        if (!TextUtils.isEmpty(srcMsg)) {
            srcMsg = srcMsg.replace("\n", "<br>");
        }
        Spanned spanned = Html.fromHtml(srcMsg);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        UnderlineSpan nullUnderlineSpan = new UnderlineSpan();

        spannableStringBuilder.setSpan(nullUnderlineSpan, 0, 0, Spanned.SPAN_PARAGRAPH);

        return spannableStringBuilder;
    }


    /**
     * 结束当前业务：业务页面时回退到上一页面，否则关闭界面
     *
     * @param action 结束动作，3999 表示回退，-99 表示不切换流程
     */
    public void endThis(int action) {

        if (isProEndThis.get()) return;
        isProEndThis.set(true);

        boolean reloadStatic = false;

        // The business case resets webType to "main", so a second endThis after navigation ends
        // the activity unless a business page is loaded again.
        if (action == 3999 || webType.equals("business")) {
            reloadStatic = true;
            webType = "main";
        }

        if (reloadStatic) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops the current page, which onPageFinished pushed, so the top of the stack
                    // becomes the previous page when WebView history is empty.
                    loadUrlStack.pop();
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        if (loadUrlStack.size() > 0) {
                            mWebView.loadUrl(loadUrlStack.pop());
                        }
                    }
                }
            });
            // -99 returns to the previous page without telling the flow stub to finish.
            if (-99 != action) {
                try {
                    mPresenter.getFlowStub().changeFlow(FlowStep.FINISH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            finish();
            Log.e(TAG, "endThis-finish: action>>" + action);
        }
    }

    /**
     * 获取dev和lic值
     *
     * @param loadUrl 来源  拦截url
     */
    private void getDevLicArg(String loadUrl) {
        // Each call overwrites all three fields; a URL without dbfilename leaves dbFileNamePath
        // null.
        try {
            devArg = Uri.parse(loadUrl).getQueryParameter("dev");
            licArg = Uri.parse(loadUrl).getQueryParameter("lic");
            dbFileNamePath= Uri.parse(loadUrl).getQueryParameter("dbfilename");

            //dev和lic的值为空时，使用functionId的值
            if (devArg == null || devArg.equals("null")) {
                devArg = Uri.parse(loadUrl).getQueryParameter("functionId");
            }
            if (licArg == null || licArg.equals("null")) {
                licArg = Uri.parse(loadUrl).getQueryParameter("functionId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public WebView mWebView;
    public FrameLayout webViewFullScreenContainer;

    /**
     * Must run before the presenter is built and before initWebView, since both use mWebView.
     */
    public void initView() {
        mWebView = findViewById(R.id.flowWeb);
        webViewFullScreenContainer = findViewById(R.id.webViewFullScreenContainer);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebView webView = new WebView(this);
        webView.destroy();
        // The go_back and retry buttons belong to the error layout; retry reloads through
        // loadUrl(), which resumes from the history stack when it has entries.
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl();
            }
        });
        errorLoadLayout = findViewById(R.id.errorLoadLayout);
        WebSettings webSetting = mWebView.getSettings();
        //设置支持javascript
        webSetting.setJavaScriptEnabled(true);
        // 设置DOM存储API是否可用。
        webSetting.setDomStorageEnabled(true);
        // 设置是否启用或禁用数据库。默认值为false。
        webSetting.setDatabaseEnabled(true);
        // 设置JavaScript是否可以打开窗口。默认值为false。
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置数据库的位置
        webSetting.setDatabasePath(getApplication().getDir("cache", Context.MODE_PRIVATE).getPath());
        //关联js回调接口
        mWebView.addJavascriptInterface(JavaScriptInterface.getInstance(), "external");
        JavaScriptInterface.getInstance().setmDevversionHandler(DevversionHandler);
        //优先使用缓存
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setBackgroundColor(getApplicationContext().getResources().getColor(android.R.color.transparent));
        mWebView.setBackgroundResource(R.color.webview_background_color);
        mWebView.setWebChromeClient(new CustomWebChromeClient(webViewFullScreenContainer, mWebView, this));

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!hasError) {
                    showWebView();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page is pushed here; endThis and loadUrl pop from this stack.
                loadUrlStack.push(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Off-origin URLs are consumed (return true) without loading, so the WebView stays
                // on the current page.
                if (!isSameOrigin(url)) {
                    return true;
                }
                // A new navigation re-arms endThis.
                isProEndThis.set(false);

                try {
                    // The URL is decoded first so that encoded query values parse. A URL without
                    // "key" makes orgKey null, which throws inside the try; the exception is
                    // caught and the URL is still loaded.
                    String orgUrl = URLDecoder.decode(url, "UTF-8");
                    //获取url中key值
                    String orgKey = Uri.parse(orgUrl).getQueryParameter("key");
                    //获取url 中 licArg和devArg值
                    getDevLicArg(orgUrl);
                    // key=main never loads the page; it ends the current business through
                    // endThis(0).
                    if (orgKey.equals("main")) {
                        endThis(0);
                        return true;
                    } else if (orgKey.equals("static")) {
                        webType = orgKey;
                    } else if (orgKey.equals("business")) {
                        webType = orgKey;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.loadUrl(url);
                return true;

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Same handling as the String overload, for the WebResourceRequest callback.
                if (!isSameOrigin(request.getUrl().toString())) {
                    return true;
                }
                isProEndThis.set(false);
                try {
                    String orgUrl = URLDecoder.decode(request.getUrl().toString(), "UTF-8");
                    //获取url中key值
                    String orgKey = Uri.parse(orgUrl).getQueryParameter("key");
                    //获取url 中 licArg和devArg值
                    getDevLicArg(orgUrl);
                    if (orgKey.equals("main")) {
                        endThis(0);
                        return true;
                    } else if (orgKey.equals("static")) {
                        webType = orgKey;
                    } else if (orgKey.equals("business")) {
                        webType = orgKey;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.loadUrl(request.getUrl().toString());
                return true;

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are only logged; they do not set hasError or show the error layout.
                FLog.log(TAG, error.getDescription().toString());
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

            }
        });
        loadUrl();


        Log.d("WebView", "Is hardware acceleration supported: " +
                mWebView.isHardwareAccelerated());

    }

    private boolean isSameOrigin(String url) {
        if (url == null || loadUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(loadUrl);
        return TextUtils.equals(target.getScheme(), base.getScheme())
                && TextUtils.equals(target.getAuthority(), base.getAuthority());
    }

    /**
     * 显示webView,隐藏错误页面
     */
    private void showWebView() {
        // Only acts when the WebView is hidden, so repeated onPageStarted calls cost nothing.
        if (mWebView.getVisibility() != View.VISIBLE) {
            mWebView.setVisibility(View.VISIBLE);
            errorLoadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载url
     */
    private void loadUrl() {
        // With empty history this loads the start URL and parses its arguments; otherwise it pops
        // and reloads the last finished page, which onPageFinished pushes again.
        hasError = false;
        if (loadUrlStack.empty()) {
            mWebView.loadUrl(loadUrl);
            //加载url  设置licDev两个参数值
            getDevLicArg(loadUrl);
        } else {
            mWebView.loadUrl(loadUrlStack.pop());
        }
    }


    @Override
    protected void onDestroy() {
        // The JS interface is a singleton, so its handler is set to null and pending messages are
        // removed; otherwise they would reach this destroyed activity.
        super.onDestroy();
        mPresenter.shutdown();
        mWebView.stopLoading();
        mWebView.removeJavascriptInterface("external");
        mWebView.removeAllViews();
        mWebView.destroy();
        // Re-applies the saved language to the context as the activity closes.
        LanguageChange.setLanguage(mContext, LanguageChange.getLanguage());
        AppContext.removeNetStateListener(this);
        DevversionHandler.removeCallbacksAndMessages(null);
        JavaScriptInterface.getInstance().setmDevversionHandler(null);

    }

    /**
     * Shows a low-battery toast when level is below 20, at most once every batteryTipTime (180,000
     * ms); an intent without "level" reads 0 and counts as low.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            //电量显示
            if (level < 20) {
                if (System.currentTimeMillis() - recordBatteryLastTime >= batteryTipTime) {
                    recordBatteryLastTime = System.currentTimeMillis();
                    ToastUtil.showTipMessage(FlowControl.this, mContext.getResources().getString(R.string.string_battery_status_tip));
                }
            }

        }
    };
    private Intent serviceIntent;
    /**
     * Receives device-version text from the presenter and the JS bridge in the bundle key "log";
     * text containing "gone" hides the label, and any other text is shown in it.
     */
    Handler DevversionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();

            String devVersion = bundle.getString("log");
            if (devVersion.contains("gone")) {
                flow_txt_devversion.setVisibility(View.GONE);
            } else {
                flow_txt_devversion.setVisibility(View.VISIBLE);
                flow_txt_devversion.setText(devVersion);
            }
        }
    };
    private static final long batteryTipTime = 3 * 60 * 1000;


    /**
     * 监听软键盘弹出和收起，将高度通知给js
     */
    private void reSizeInputHeight() {
        // Runs on every layout pass of the decor view, so the page receives updates both when the
        // keyboard opens and when it closes.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = RongUtils.screenHeight;


                //屏幕高度与可见区域高度的差值
                int keyboardHeight = screenHeight - (r.bottom - r.top);

                //差值超过屏幕高度的三分之一时视为键盘弹出
                int diffValue = screenHeight / 3;
                // With screenHeight 1920 and a visible frame of 1000, keyboardHeight is 920 > 640,
                // so "460" is sent twice; with a visible frame of 1800 the gap is 120 and 0 is
                // sent.
                if (keyboardHeight > diffValue) {
                    //发送键盘弹出消息
                    mPresenter.rspAppDataToJS(C.UI.inputHeight,
                            String.valueOf(keyboardHeight / 2), String.valueOf(keyboardHeight / 2));

                } else {
                    //键盘收起
                    mPresenter.rspAppDataToJS(C.UI.inputHeight,
                            String.valueOf(0), null);
                }

            }

        });

    }

    public boolean isFinish() {
        return isFinishing();
    }


    @Override
    public void netConnected(String wifiName, String mac, String bssid) {
        // Reloads only when the WebView is GONE, which is the error state; a visible page is not
        // reloaded on reconnect.
        if (View.GONE == mWebView.getVisibility()) {
            loadUrl();
        }
    }

    @Override
    public void netConnected() {
        if (View.GONE == mWebView.getVisibility()) {
            loadUrl();
        }
    }

    @Override
    public void netDisconnected() {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the window to fullscreen, and portrait forces it out of fullscreen.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * 设置语言
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored language, so this activity's resources use that
        // locale.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a resource check on a pool thread while Update.updateResources is
        // false.
        if (!Update.updateResources) {
            ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Update.checkAndUpdateRes();
                }
            });
        }


    }

    /**
     * 热点提示
     */
    public void showHostPotHintDlg(Runnable runnable) {
        // Pressing any dialog button dismisses it and then runs the given runnable on the UI
        // thread.
        AlertDlg dlg = new AlertDlg(this);
        dlg.setMsg(getString(R.string.hostPotHint));
        dlg.setGravity(Gravity.START);
        dlg.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                dlg.dismiss();
                runnable.run();
            }
        });
        dlg.show();
    }
}
