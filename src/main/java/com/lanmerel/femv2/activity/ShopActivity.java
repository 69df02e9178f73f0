/*
 * Hosts the shop's web pages in a WebView and connects them to native features. These features are
 * WeChat sharing requested through EventBus events, video downloads into the public Downloads
 * folder, gallery or camera images for page file inputs, and action strings that start log-in
 * authorisation, RongIM chats or friend-list sharing. The first address comes from the launching
 * intent and passes through loadUrlStack, which loadHtmlIndex pops and loads. Back, the exit
 * button or an empty stack lead to a quit confirmation. dealwithurl splits action strings from the
 * intent data or the JavaScript bridge into many string fields through setParameterValue, and the
 * chosen branch reads those fields afterwards, so values persist between calls. A page's pending
 * file-chooser callback waits in a field until a result or null is handed back.
 */
package com.lanmerel.femv2.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.ConversationListForshopActivity;
import com.lanmerel.femv2.activity.tech.FriendListActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.javascript.JSReques2APP;
import com.lanmerel.femv2.javascript.JavaScriptInterface;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.ShareSDKUtils;
import com.lanmerel.femv2.rongcloud.IRongCloudListener;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.module.RongDirectCtrl;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.LoadDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.ui.webview.CompletionHandler;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.UIHelper;
import com.lanmerel.rong_yun_server.IRSHttpReqCallback;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IRongCloudListener; of its four callbacks only onSuccess reacts, and the other three
 * are empty.
 */
public class ShopActivity extends BaseActivity implements IRongCloudListener {

    /**
     * Push flag copied from the launching intent's ispushmsg extra; getStringExtra returns null
     * when the extra is absent, replacing the "0" default.
     */
    private String ispushmsg = "0";


    /**
     * Intent extra naming the first address to load; onCreate pushes its value onto loadUrlStack.
     */
    public static final String LOAD_URL_KEY = "load_url_key";
    public static final String ISPUSHMSG_KEY = "ispushmsg";
    /**
     * Address most recently popped from loadUrlStack; the retry button reloads it rather than
     * whatever page the WebView shows now.
     */
    private String mLoadUrl;
    /**
     * Addresses waiting to be loaded: loadHtmlIndex pops one and loads it, and an empty stack
     * makes it ask to quit instead. onCreate and a confirmed authorisation each push one entry
     * just before calling loadHtmlIndex, so the stack is emptied again straight away.
     */
    private Stack<String> loadUrlStack = new Stack<>();
    private LoadDlg mLoadingDlg;
    private WebView mWebView;
    private LinearLayout errorLoadLayout;
    private boolean mIsLoadFailed;
    /**
     * Number of live ShopActivity instances, raised in onCreate and lowered in onDestroy. Being
     * static it is shared by every instance, and the page progress bar is driven only while it
     * equals 1.
     */
    public static int countforactivity = 0;
    //用来记录连接融云服务返回的用户昵称

    public static String myNickName = "";
    /**
     * Static like myNickName and myUserId, these are written by the JavaScript log-in and token
     * bridge methods from the RongIM profile, so every instance sees the last values fetched.
     */
    public static String myPhoto = "";
    public static String myUserId = "";
    /**
     * Photo menu strings loaded in init; openImageChooserActivity treats the first as gallery pick
     * and the second as camera capture.
     */
    private String[] items = null;
    private Context mContext = null;

    private YesNoDlg dlg;

    private ProgressBar mProgressBar;

    /**
     * Filled as a 0 to 100 percentage by the download handler's onProgress and hidden by
     * hideProgressBar when the download ends either way.
     */
    private ProgressBar mDownloadProgressBar;//下载进度


    private FrameLayout webViewFullScreenContainer;
    private static final String TAG = "ShopActivityx";
    /**
     * Request codes for startActivityForResult; onActivityResult routes gallery results by the
     * first and camera results by the second.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private static final int PHOTO_CHOOSER_RESULT_CODE = 10001;
    /**
     * Raw action string last received from intent data or from a JavaScript bridge call; kept so
     * onActivityResult can dispatch it again once a RONGYUN log-in comes back "ok".
     */
    private String rulString = "";

    /**
     * Both this result code and the request code below must match before onActivityResult treats a
     * returned activity as the RONGYUN log-in.
     */
    private static final int RONGYUN_LOGIN_RESULT_CODE = 10003;
    private static final int RONGYUN_LOGIN_REQUEST_CODE = 10004;

    /**
     * Pending page file-input callback for Android 5.0 and later; set in onShowFileChooser and set
     * to null after each onReceiveValue, so one request receives at most one answer.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Single-Uri form of the file callback; onActivityResult and the chooser's cancel listener
     * deliver to it and clear it whenever it is set.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Keys read from the JSON body of a JavaScript share request before URL decoding.
     */
    private static final String JS_ARG_URL = "url";

    private static final String JS_ARG_TITLE = "title";

    private static final String JS_ARG_CONTENT = "content";


    /**
     * Copied from the launching intent without a null check; only the exact value "1" makes a
     * confirmed quit open MainActivity first, and a null value simply fails that comparison.
     */
    private String isfromadvertisementactivity = "0";

    // path of the photo taken by the camera
    private String mCurrentPhotoPath = "";


    /**
     * Builds the page screen. The WebView is set up and given its first address, then any action
     * string in the intent's data URI is dispatched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.progressBar_download);
        mContext = this;
        // Counted before init starts the page load, so onProgressChanged already sees this
        // instance in the total.
        countforactivity++;

        //防止熄屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // getStringExtra yields null for a missing extra, so these fields may be null; the
        // comparisons that later read them use "1".equals(...) and so accept null.
        mLoadUrl = getIntent().getStringExtra(LOAD_URL_KEY);
        isfromadvertisementactivity = getIntent().getStringExtra("isfromadvertisementactivity");
        ispushmsg = getIntent().getStringExtra(ISPUSHMSG_KEY);
        // Pushed before init because init ends in loadHtmlIndex, which pops this exact address and
        // loads it; a missing extra pushes null.
        loadUrlStack.push(mLoadUrl);
        init();

        // A data URI on the launching intent carries an action string in query form, parsed by
        // dealwithurl below.
        Uri rongyunuriInfo = getIntent().getData();

        if (rongyunuriInfo != null) {
            rulString = rongyunuriInfo.toString();
            // Reads the logged-in user's id from UserLoginManager before dispatching the action.
            int userId = UserLoginManager.getInstance().getLoginInfo().getUserId();
            dealwithurl(rulString, userId);
        }

    }

    /**
     * Receives JavaScript requests posted on EventBus, delivered on the main thread; only
     * JS_REQ_SHARE is acted on. Registration lasts from onResume to onPause, so requests posted
     * while the screen is paused are not seen here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(JSReques2APP jsReques2APP) {
        final int action = jsReques2APP.getAction();
        switch (action) {

            // share a web page to WeChat
            case C.UI.JS_REQ_SHARE:
                try {
                    final JSONObject jsonObject = new JSONObject(jsReques2APP.getReq());
                    String url = JsonUtil.getString(jsonObject, JS_ARG_URL);
                    String title = JsonUtil.getString(jsonObject, JS_ARG_TITLE);
                    String content = JsonUtil.getString(jsonObject, JS_ARG_CONTENT);

                    // Each value is URL-decoded as UTF-8 before sharing; a malformed percent
                    // escape makes decode throw, and the catch below ends the request with no
                    // share and no toast.
                    shareWebpager(URLDecoder.decode(url, "utf-8"), URLDecoder.decode(title, "utf-8"), URLDecoder.decode(content, "utf-8"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; EventBus throws if the same subscriber registers
        // twice, so these two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs only for the configuration changes the manifest lets this activity handle itself.
     * Landscape turns the window full screen, and portrait turns full screen off again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: //现在在横屏下
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT: //现在在竖屏下
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the increment in onCreate so countforactivity keeps counting live instances.
        countforactivity--;
    }

    /**
     * Shares a web page card to WeChat through ShareSDK. The listener must be set before share is
     * called, because results come back through it, each shown as a toast.
     */
    public void shareWebpager(String url, String title, String content) {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(content);
        sp.setTitle(title);
        sp.setUrl(url);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // A completion with action code 9 shows no success toast; every other code does.
                if (9 != i) {
                    ToastUtil.showTipMessage(ShopActivity.this, getString(R.string.shareSuccess));
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.showTipMessage(ShopActivity.this, getString(R.string.shareError));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showTipMessage(ShopActivity.this, getString(R.string.shareCancel));
            }
        }); // 设置分享事件回调
        // 执行分享
        wechat.share(sp);
    }

    /**
     * Sets up the WebView, its clients and the retry button. It must run after setContentView
     * because it looks views up by id. Its last step, loadHtmlIndex, loads the address onCreate
     * pushed.
     */
    private void init() {
        items = getResources().getStringArray(R.array.photo_menu_list);
        webViewFullScreenContainer = (FrameLayout) findViewById(R.id.webViewFullScreenContainer);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.loadUrl(mLoadUrl);
            }
        });

        mWebView = (WebView) findViewById(R.id.web);
        errorLoadLayout = (LinearLayout) findViewById(R.id.errorLoadLayout);
        // DOM storage lets pages use localStorage and sessionStorage, which stay off by default in
        // a WebView.
        mWebView.getSettings().setDomStorageEnabled(true);
        /**
         * 启用支持javascript。如果要使用JavaScriptInterface，这个值一定要设置为true
         */

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page's calls to the app (SendToApp, e.g. the WeChat share handled in onMainThread).
        mWebView.addJavascriptInterface(JavaScriptInterface.getInstance(), JavaScriptInterface.JSInterface);
        mWebView.setClickable(true);
        // Both shouldOverrideUrlLoading overloads load the link in this same WebView and return
        // true, so navigation stays inside the app instead of leaving for a browser. The String
        // form serves older platforms and the request form newer ones.
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };
        // Only video/mp4 downloads are handled; any other MIME type starts nothing.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                if (mimeType.equals("video/mp4")) {
                    // guessFileName builds the name from the Content-Disposition header when
                    // present, otherwise from the URL.
                    String fileName = URLUtil.guessFileName(url, contentDisposition,
                            MimeTypeMap.getFileExtensionFromUrl(url));
                    // Target path is the public Downloads folder plus /yhstore/ and the file name;
                    // when the file already exists the user is offered play or open folder instead
                    // of a second download.
                    String storgePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/yhstore/" + fileName;
                    final File storgeFile = new File(storgePath);
                    if (storgeFile.exists()) {
                        new AlertDialog.Builder(ShopActivity.this).setTitle(getResources().getString(R.string.string_video_is_exists))
                                .setMessage(getResources().getString(R.string.string_video_is_download))
                                .setPositiveButton(getResources().getString(R.string.string_video_paly), (dialog, which) -> playVideo(storgeFile))
                                .setNegativeButton(getResources().getString(R.string.string_open_video_folder), (dialog, which) -> openFolder(storgeFile.getParentFile()))
                                .setNeutralButton(getResources().getString(R.string.cancel), null)
                                .show();
                    } else {
                        // Cuts the path to start at the Downloads folder name for the prompt; for
                        // example …/0/Download/yhstore/a.mp4 becomes Download/yhstore/a.mp4, shown
                        // with a leading slash.
                        int index = storgePath.indexOf(Environment.DIRECTORY_DOWNLOADS);
                        final YesNoDlg dlg = new YesNoDlg(ShopActivity.this);
                        String info = getResources().getString(R.string.string_whether_to_download_the_file, "/" + fileName, "/" + storgePath.substring(index));
                        dlg.setMsg(info, Gravity.LEFT);
                        dlg.setCallback(new IDlgBtnSelCallback() {
                            @Override
                            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                // Button 0 starts the download; any other button only closes the
                                // prompt.
                                if (btnIndex == 0) {
                                    dlg.dismiss();
                                    mDownloadProgressBar.setVisibility(View.VISIBLE);
                                    // The handler writes the response body into storgeFile. View
                                    // updates go through runOnUiThread, directly or via
                                    // hideProgressBar, so the bars are touched only on the UI
                                    // thread.
                                    HttpHelper.downloadFile(url, new FileAsyncHttpResponseHandler(storgeFile) {

                                        @Override
                                        public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                                            hideProgressBar();
                                            ToastUtil.showTipMessage(ShopActivity.this, getResources().getString(R.string.downfileFailed));
                                        }

                                        @Override
                                        public void onSuccess(int i, Header[] headers, File file) {
                                            hideProgressBar();
                                            ToastUtil.showTipMessage(ShopActivity.this, getResources().getString(R.string.downfileSucess));
                                        }

                                        @Override
                                        public void onProgress(final long bytesWritten, final long totalSize) {
                                            super.onProgress(bytesWritten, totalSize);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mDownloadProgressBar.setVisibility(View.VISIBLE);
                                                    // Percentage from byte counts: 512 of 2048 bytes
                                                    // gives 512 × 100 / 2048 = 25; the float division
                                                    // keeps fractions until the cast truncates them.
                                                    mDownloadProgressBar.setProgress((int) (bytesWritten * 100.0F / totalSize));
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    dlg.dismiss();
                                }
                            }
                        });
                        dlg.show();
                    }

                }
            }
        });

        // Chrome client for page file inputs and load progress.
        WebChromeClient mWebChromeClient = new WebChromeClient() {

            //for android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the app must answer this callback itself; the gallery,
                // camera, no-camera and cancel paths each call onReceiveValue and then clear the
                // field.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                // Only a single live ShopActivity drives the bar; when two instances are stacked
                // neither one updates it.
                if (countforactivity == 1) {
                    // 100 means the page finished loading, which hides the bar; any lower value
                    // shows it at that level.
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }
        };
        mWebView.setWebViewClient(client);
        mWebView.setWebChromeClient(mWebChromeClient);
        ShareSDKUtils.prepare(mWebView, client);

        loadHtmlIndex();
    }

    /**
     * Opens a downloaded video in another app through a content URI. The FileProvider authority
     * here must match the provider the app declares, and the read grant lets the receiving app
     * open the file.
     */
    private void playVideo(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = FileProvider.getUriForFile(this, "com.lanmerel.femv2.FileProvider", file);
        intent.setDataAndType(fileUri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Same content-URI approach for the folder, typed as a directory. When no app accepts the
     * intent, startActivity throws and a toast reports it instead.
     */
    private void openFolder(File folder) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", folder);
        intent.setDataAndType(fileUri, DocumentsContract.Document.MIME_TYPE_DIR);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.string_no_application_found_to_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the download handler's callbacks; the hide is posted so it runs on the UI
     * thread.
     */
    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pops and loads the next queued address, or asks whether to quit when nothing is queued.
     * Callers push an address first, as onCreate and the authorisation dialog do.
     */
    public void loadHtmlIndex() {
        mIsLoadFailed = false;
        if (loadUrlStack.empty()) {
            showDialogForAutoGoShop();
        } else {
            mLoadUrl = loadUrlStack.pop();
            mWebView.loadUrl(mLoadUrl);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen language before any resource lookup, so every
        // string loaded by this screen resolves in that language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    /**
     * Click handlers named in the layout; forward and back move only when the WebView's history
     * allows it.
     */
    public void shop_next(View ivNext) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void shop_pre(View ivPre) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void shop_refresh(View ivRefresh) {
        mWebView.reload();
    }

    /**
     * The exit button goes through the same quit confirmation as the back key.
     */
    public void shop_exit(View ivExit) {

        showDialogForAutoGoShop();
    }


    /**
     * Handles returns from the RONGYUN log-in, the gallery picker and the camera. The log-in
     * branch runs first and returns, so it never reaches the file-chooser handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned log-in replays the saved action string only when the result extra is "ok" and
        // a user is now logged in.
        if (resultCode == RONGYUN_LOGIN_RESULT_CODE && requestCode == RONGYUN_LOGIN_REQUEST_CODE) {
            String s = data.getStringExtra("result");
            if ("ok".equals(s)) {
                if (rulString != null && UserLoginManager.getInstance().isLogin()) {
                    int userId = UserLoginManager.getInstance().getLoginInfo().getUserId();
                    dealwithurl(rulString, userId);
                }
            }
            return;
        }
        // Nothing to deliver when no page file input is waiting.
        if (null == uploadMessage && null == uploadMessageAboveL) return;
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Answer for the single-Uri callback: null when the picker was cancelled or returned
            // no data.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == PHOTO_CHOOSER_RESULT_CODE) {
            onActivityResultAboveL(requestCode, resultCode, data);
        }
    }


    @SuppressWarnings("null")
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select results arrive as ClipData, and each item's Uri fills the array in
                // order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces the ClipData array when both are present, leaving a
                // one-element array.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;

        } else if (requestCode == PHOTO_CHOOSER_RESULT_CODE) {
            if (resultCode == RESULT_OK) {

                // The camera saved its image at the path createImageFile recorded, and the page
                // receives it as a file Uri.
                File file = new File(mCurrentPhotoPath);
                Uri imageUri = Uri.fromFile(file);
                Uri result = Uri.fromFile(file);

                uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                uploadMessageAboveL = null;
            } else {
                // 删除之前拍的图
                File file = new File(mCurrentPhotoPath);
                // On cancel, any file left at the recorded path is deleted, and null then tells
                // the page nothing was chosen.
                if (file.exists()) {
                    file.delete();
                }
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    /**
     * Lets the user choose gallery or camera for a page file input. Backing out of the dialog
     * sends null to any waiting callback and clears both fields, so the WebView is not left
     * waiting on an unanswered request.
     */
    private void openImageChooserActivity() {
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entries are matched by their text: the first menu string picks from the
                        // gallery, and the second starts the camera.
                        if (items[which].equals(items[0])) {
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
                        } else if (items[which].equals(items[1])) {
                            dispatchTakePictureIntent();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                        }
                        if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(null);
                        }
                        uploadMessage = null;
                        uploadMessageAboveL = null;
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Starts the camera only if some app handles ACTION_IMAGE_CAPTURE; otherwise the waiting
     * callback receives null at once.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go

            Uri photoUri = null;
            try {
                // createImageFile also records mCurrentPhotoPath, which the result handler reads
                // later; on IOException the stack trace is printed and the intent still starts
                // with photoUri null.
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", createImageFile());
            } catch (IOException e) {
                e.printStackTrace();
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    photoUri);
            // The write grant lets the camera app store its picture at the content URI.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, PHOTO_CHOOSER_RESULT_CODE);
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * Names the photo by a timestamp with second resolution in a folder under external storage,
     * creating the folder when missing. Only the path is made here, so the camera app creates the
     * file. Two shots within the same second map to the same path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/lanmerel-acdp/log/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir + "/" + timeStamp + ".jpg");

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * Quit confirmation used by back, the exit button and an empty loadUrlStack. Button 0 finishes
     * the activity, opening MainActivity first when the launch came from the advertisement screen,
     * and button 1 only closes the dialog.
     */
    private void showDialogForAutoGoShop() {
        final YesNoDlg mdialog = new YesNoDlg(mContext);
        mdialog.setTitle(mContext.getResources().getString(R.string.auth_add_prompt));
        mdialog.show();
        mdialog.setMsg(mContext.getResources().getString(R.string.quitOrNot));
        mdialog.setBtnTitles(mContext.getResources().getString(R.string.sure), mContext.getResources().getString(R.string.cancel));
        mdialog.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                if (btnIndex == 0) {
                    mdialog.dismiss();
                    if ("1".equals(isfromadvertisementactivity)) {
                        UIHelper.showActivity(ShopActivity.this, MainActivity.class);
                    }
                    finish();
                } else if (btnIndex == 1) {
                    mdialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        showDialogForAutoGoShop();
    }

    /**
     * Parameter fields filled by setParameterValue and read by dealwithurl's branches. Being
     * fields, a value from an earlier action string stays until a later string carries the same
     * name.
     */
    String action = "";
    String attachType = "";
    String redirect_url = "";
    String openId = "";
    String conversationType = "";
    String goodsId = "";
    String goodsTitle = "";
    String goodsDesc = "";
    String goodsPic = "";
    String goodsLink = "";
    String statusCode = "";
    String statusTitle = "";
    String link = "";
    String orderId = "";
    String language = "";
    String content = "";
    String productPrice = "";
    String expressPrice = "";
    String totalPrice = "";
    String isSeller = "";
    String orderSn = "";
    String orderTitle = "";
    String shipTitle = "";
    String totalTitle = "";
    String buttonTip = "";
    String orderGoodsNum = "";
    String orderStatus = "";
    String orderGoodsPic = "";
    String title = "";
    String contentType = "";
    String targetOpenId = "";
    String targetId = "";
    String mode = "";
    String showConfirm = "";

    /**
     * True only for an http or https address on the shop's own hosts (store.example and its
     * subdomains, main-shop.example, www.qr-shop.example) or, while it is set, the developer
     * server's host; the log-in authorisation hands the user's token and data to no other address.
     */
    public static boolean isShopRedirectUrl(String url) {
        // trim removes surrounding spaces before parsing, so padding cannot shift what Uri.parse
        // reads as scheme or host.
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // A missing host or any scheme other than http or https fails at once, so relative
        // addresses and other schemes never match.
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        // Host compared in lower case under Locale.ROOT, so letter case does not matter. The
        // subdomain test includes the leading dot: a.store.example passes but mystore.example
        // fails.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(ServerConf.getLocalHostSetting()) || host.equals("store.example") || host.endsWith(".store.example")
                || host.equals("main-shop.example") || host.equals("www.qr-shop.example");
    }

    /**
     * Parses an action string in query form into the parameter fields, then branches on action:
     * auth, im, share or tec_home, and any other action does nothing. Any exception in parsing or
     * dispatch is caught and printed, ending that call without a message to the user.
     */
    private void dealwithurl(String url, final int currentuserid) {
        try {
            // Split on & before any decoding, so an encoded %26 inside a value stays within its
            // own segment.
            String[] parameters = url.split("&");


            for (int i = 0; i < parameters.length; i++) {

                // Segments of length 0 or 1, such as the empty piece from "&&", cannot hold
                // name=value and are skipped.
                if (parameters[i].length() <= 1) {
                    continue;
                }
                String parameterName = "";
                String parameterValue = "";
                if (i == 0) {
                    parameterName = parameters[i].substring(parameters[i].indexOf("?") + 1, parameters[i].indexOf("="));
                    parameterValue = parameters[i].substring(parameters[i].indexOf("=") + 1);
                } else {
                    // A segment with no '=' makes substring throw; the outer catch then abandons
                    // the whole action string, including parameters not yet read.
                    parameterName = parameters[i].substring(0, parameters[i].indexOf("="));
                    parameterValue = URLDecoder.decode(parameters[i].substring(parameters[i].indexOf("=") + 1), "UTF-8");
                }
                setParameterValue(parameterName, parameterValue);
            }

            if ("web_open_action_auth".equals(action)) {

                // Authorisation needs a logged-in user; otherwise a toast asks for log-in and
                // nothing else happens.
                if (!UserLoginManager.getInstance().isLogin()) {
                    ToastUtil.showTipMessage(mContext, mContext.getResources().getString(R.string.dialogmsg_loginacdp));
                    return;
                }
                final int userid = UserLoginManager.getInstance().getLoginInfo().getUserId();

                // Asks the server for the user's open-id profile. The callback receives a
                // JSONObject whose keys are each optional, defaulting to an empty string, and to
                // -1 for sex; onError does nothing.
                RongYunServerHttp.getInstance().getUserOpenid(userid, new IRSHttpReqCallback() {
                    @Override
                    public void onResult(Object obj) {
                        try {
                            JSONObject emitObj = (JSONObject) obj;
                            String nickName = "";
                            String openId = "";
                            int sex = -1;
                            if (emitObj.has("nickName")) {
                                nickName = (String) emitObj.get("nickName");
                            }
                            if (emitObj.has("openId")) {
                                openId = (String) emitObj.get("openId");
                            }
                            if (emitObj.has("sex")) {
                                sex = (int) emitObj.get("sex");
                            }
                            String icon = "";
                            if (emitObj.has("icon")) {
                                icon = (String) emitObj.get("icon");
                            }
                            String mobile = "";
                            if (emitObj.has("mobile")) {
                                mobile = (String) emitObj.get("mobile");
                            }
                            String accessToken = "";
                            if (emitObj.has("accessToken")) {
                                accessToken = (String) emitObj.get("accessToken");
                            }
                            String userName = "";
                            if (emitObj.has("userName")) {
                                userName = (String) emitObj.get("userName");
                            }
                            String zone = "";
                            if (emitObj.has("zone")) {
                                zone = (String) emitObj.get("zone");
                            }

                            String email = "";
                            if (emitObj.has("email")) {
                                email = (String) emitObj.get("email");
                            }
                            String status = "";
                            if (emitObj.has("status")) {
                                status = (String) emitObj.get("status");
                            }
                            String address = "";
                            if (emitObj.has("address")) {
                                address = (String) emitObj.get("address");
                            }
                            String realname = "";
                            if (emitObj.has("realname")) {
                                realname = (String) emitObj.get("realname");
                            }


                            // Continues only when status is "ok" and redirect_url passes
                            // isShopRedirectUrl; otherwise the callback ends with no dialog.
                            if ("ok".equals(status) && isShopRedirectUrl(redirect_url)) {
                                // Each text value is URL-encoded before appending, so a name with
                                // a space or & cannot break the query; sex is a number and goes in
                                // unencoded. The string begins with &, continuing whatever query
                                // redirect_url already has.
                                String param = "&accessToken=" + URLEncoder.encode(accessToken, "UTF-8")
                                        + "&openId=" + URLEncoder.encode(openId, "UTF-8")
                                        + "&userName=" + URLEncoder.encode(userName, "UTF-8")
                                        + "&address=" + URLEncoder.encode(address, "UTF-8")
                                        + "&sex=" + sex
                                        + "&mobile=" + URLEncoder.encode(mobile, "UTF-8")
                                        + "&email=" + URLEncoder.encode(email, "UTF-8")
                                        + "&realname=" + URLEncoder.encode(realname, "UTF-8")
                                        + "&zone=" + URLEncoder.encode(zone, "UTF-8")
                                        + "&nickName=" + URLEncoder.encode(nickName, "UTF-8")
                                        + "&icon=" + URLEncoder.encode(icon, "UTF-8");


                                // tmpurl is captured here because the field is overwritten on the
                                // next line, and the dialog callback loads this captured value.
                                final String tmpurl = redirect_url + param;
                                // After this, redirect_url holds the &redirect_url= prefixed form,
                                // which no longer parses with a scheme, so a later authorisation
                                // passes the host check only if its own string sets redirect_url
                                // again.
                                redirect_url = "&redirect_url=" + tmpurl;

                                try {
                                    final YesNoDlg mdialog = new YesNoDlg(ShopActivity.this);
                                    mdialog.setTitle(mContext.getResources().getString(R.string.dialogmsg_authorizeloginacdp));
                                    mdialog.show();
                                    mdialog.setMsg(mContext.getResources().getString(R.string.dialogmsg_sureacdplogin));
                                    mdialog.setBtnTitles(mContext.getResources().getString(R.string.sure), mContext.getResources().getString(R.string.cancel));
                                    mdialog.setCallback(new IDlgBtnSelCallback() {
                                        @Override
                                        public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                            // Confirming queues tmpurl and loads it at once
                                            // through loadHtmlIndex; cancel leaves the current
                                            // page in place.
                                            if (btnIndex == 0) {
                                                loadUrlStack.push(tmpurl);
                                                loadHtmlIndex();
                                                mdialog.dismiss();
                                            } else if (btnIndex == 1) {
                                                mdialog.dismiss();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String s) {

                    }
                });

            } else if ("web_open_action_im".equals(action)) {
                // attachType 0 opens a plain private RongIM chat titled with the target's user
                // name. Values 1, 2 and 3 open MyConversationActivity with goods, order or
                // order-status fields. Each first fetches the target's profile through
                // RongDirectCtrl and does nothing when that fetch fails.
                if ("0".equals(attachType)) {
                    RongDirectCtrl.getUserInfo(targetId, new RongDirectCtrl.OnResult() {
                        @Override
                        public void success(Object obj) {
                            try {
                                JSONObject emitObj = new JSONObject(obj.toString());
                                String userName = JsonUtil.getString(emitObj, "userName");
                                RongIM.getInstance().startConversation(ShopActivity.this, Conversation.ConversationType.PRIVATE, targetId, userName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(Object arg) {
                        }
                    });

                } else if ("1".equals(attachType)) {
                    RongDirectCtrl.getUserInfo(targetId, new RongDirectCtrl.OnResult() {
                        @Override
                        public void success(Object obj) {

                            try {
                                JSONObject emitObj = new JSONObject(obj.toString());
                                String userName = JsonUtil.getString(emitObj, "userName");
                                String user_url = JsonUtil.getString(emitObj, "userPortrait");
                                Bundle b = new Bundle();

                                // The callback reads the parameter fields when the profile
                                // arrives, not when the request was made, so it sees whatever
                                // values the fields hold at that moment.
                                b.putString("attachType", attachType);
                                b.putString("goodsId", goodsId);
                                b.putString("goodsTitle", goodsTitle);
                                b.putString("goodsDesc", goodsDesc);
                                b.putString("goodsLink", goodsLink);
                                b.putString("goodsPic", goodsPic);
                                b.putString("action", action);

                                b.putString("title", userName);
                                Intent intent = new Intent(ShopActivity.this, MyConversationActivity.class);
                                // The conversation type travels as the lower-case name of PRIVATE,
                                // as text rather than the enum.
                                intent.putExtra("ConversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                                intent.putExtra("targetId", targetId);
                                intent.putExtras(b);
                                ShopActivity.this.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(Object arg) {
                        }
                    });

                } else if ("2".equals(attachType)) {

                    RongDirectCtrl.getUserInfo(targetId, new RongDirectCtrl.OnResult() {
                        @Override
                        public void success(Object obj) {

                            try {
                                JSONObject emitObj = new JSONObject(obj.toString());
                                String userName = JsonUtil.getString(emitObj, "userName");
                                Bundle b = new Bundle();
                                b.putString("attachType", attachType);
                                b.putString("orderTitle", orderTitle);
                                b.putString("orderSn", orderSn);
                                b.putString("productPrice", productPrice);
                                b.putString("totalPrice", totalPrice);
                                b.putString("expressPrice", expressPrice);
                                b.putString("buttonTip", buttonTip);
                                b.putString("link", link);
                                b.putString("action", action);
                                b.putString("title", userName);
                                Intent intent = new Intent(ShopActivity.this, MyConversationActivity.class);
                                intent.putExtra("ConversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());

                                intent.putExtra("targetId", targetId);
                                intent.putExtras(b);
                                ShopActivity.this.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failed(Object arg) {
                        }
                    });
                } else if ("3".equals(attachType)) {
                    //物流标识
                    RongDirectCtrl.getUserInfo(targetId, new RongDirectCtrl.OnResult() {
                        @Override
                        public void success(Object obj) {

                            try {


                                JSONObject emitObj = new JSONObject(obj.toString());
                                String userName = JsonUtil.getString(emitObj, "userName");

                                Bundle b = new Bundle();

                                b.putString("attachType", attachType);
                                b.putString("orderTitle", orderTitle);
                                b.putString("orderSn", orderSn);

                                b.putString("buttonTip", buttonTip);
                                b.putString("orderGoodsPic", orderGoodsPic);
                                b.putString("orderGoodsNum", orderGoodsNum);
                                b.putString("orderStatus", orderStatus);
                                b.putString("orderId", orderId);
                                b.putString("language", language);


                                b.putString("action", action);
                                b.putString("title", userName);
                                Intent intent = new Intent(ShopActivity.this, MyConversationActivity.class);
                                intent.putExtra("ConversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());

                                intent.putExtra("targetId", targetId);
                                intent.putExtras(b);
                                ShopActivity.this.startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(Object arg) {
                        }
                    });
                }

            } else if ("web_open_action_share".equals(action)) {
                // contentType 1 opens the friend list with link, content and title; 11 adds the
                // goods fields. Any other contentType does nothing.
                if ("1".equals(contentType)) {
                    Intent intent = new Intent(mContext, FriendListActivity.class);
                    intent.putExtra("link", link);
                    intent.putExtra("content", content);
                    intent.putExtra("action", action);
                    intent.putExtra("title", title);
                    intent.putExtra("contentType", contentType);

                    mContext.startActivity(intent);


                } else if ("11".equals(contentType)) {

                    Intent intent = new Intent(mContext, FriendListActivity.class);
                    intent.putExtra("link", link);
                    intent.putExtra("content", content);
                    intent.putExtra("action", action);
                    intent.putExtra("title", title);
                    intent.putExtra("contentType", contentType);
                    intent.putExtra("attachType", attachType);
                    intent.putExtra("goodsId", goodsId);
                    intent.putExtra("goodsTitle", goodsTitle);
                    intent.putExtra("goodsDesc", goodsDesc);
                    intent.putExtra("goodsLink", goodsLink);
                    intent.putExtra("goodsPic", goodsPic);
                    intent.putExtra("action", action);
                    mContext.startActivity(intent);

                }
            } else if ("web_open_action_tec_home".equals(action)) {
                // tec_home opens the conversation list with no extras.
                Intent intent = new Intent(mContext, ConversationListForshopActivity.class);
                mContext.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one parameter name to its field. Names not listed are ignored, and a name repeated in
     * one string keeps its last value, since each occurrence overwrites the field.
     */
    private void setParameterValue(String parameterName, String parameterValue) {
        if ("action".equals(parameterName)) {
            action = parameterValue;
        } else if ("attachType".equals(parameterName)) {
            attachType = parameterValue;
        } else if ("openId".equals(parameterName)) {
            openId = parameterValue;
        } else if ("conversationType".equals(parameterName)) {
            conversationType = parameterValue;
        } else if ("goodsId".equals(parameterName)) {
            goodsId = parameterValue;
        } else if ("goodsTitle".equals(parameterName)) {
            goodsTitle = parameterValue;
        } else if ("goodsDesc".equals(parameterName)) {
            goodsDesc = parameterValue;
        } else if ("goodsPic".equals(parameterName)) {
            goodsPic = parameterValue;
        } else if ("goodsLink".equals(parameterName)) {
            goodsLink = parameterValue;
        } else if ("statusCode".equals(parameterName)) {
            statusCode = parameterValue;
        } else if ("statusTitle".equals(parameterName)) {
            statusTitle = parameterValue;
        } else if ("link".equals(parameterName)) {
            link = parameterValue;
        } else if ("orderId".equals(parameterName)) {
            orderId = parameterValue;
        } else if ("content".equals(parameterName)) {
            content = parameterValue;
        } else if ("productPrice".equals(parameterName)) {
            productPrice = parameterValue;
        } else if ("expressPrice".equals(parameterName)) {
            expressPrice = parameterValue;
        } else if ("totalPrice".equals(parameterName)) {
            totalPrice = parameterValue;
        } else if ("isSeller".equals(parameterName)) {
            isSeller = parameterValue;
        } else if ("orderSn".equals(parameterName)) {
            orderSn = parameterValue;
        } else if ("orderTitle".equals(parameterName)) {
            orderTitle = parameterValue;
        } else if ("shipTitle".equals(parameterName)) {
            shipTitle = parameterValue;
        } else if ("totalTitle".equals(parameterName)) {
            totalTitle = parameterValue;
        } else if ("buttonTip".equals(parameterName)) {
            buttonTip = parameterValue;
        } else if ("redirect_url".equals(parameterName)) {
            redirect_url = parameterValue;
        } else if ("targetOpenId".equals(parameterName)) {
            targetOpenId = parameterValue;
        } else if ("orderGoodsNum".equals(parameterName)) {
            orderGoodsNum = parameterValue;
        } else if ("orderStatus".equals(parameterName)) {
            orderStatus = parameterValue;
        } else if ("orderGoodsPic".equals(parameterName)) {
            orderGoodsPic = parameterValue;
        } else if ("title".equals(parameterName)) {
            title = parameterValue;
        } else if ("contentType".equals(parameterName)) {
            contentType = parameterValue;
        } else if ("targetId".equals(parameterName)) {
            targetId = parameterValue;
        } else if ("mode".equals(parameterName)) {
            mode = parameterValue;
        } else if ("showConfirm".equals(parameterName)) {
            showConfirm = parameterValue;
        }
    }

    @Override
    public void onSuccess(int msgType, Object obj, Object extra) {
        // Unread results arrive as a list whose first element is an Integer flag; when that flag
        // is 1 the second element is the count.
        if (msgType == TYPE_UNREAD_MESSAGE) {
            if (obj instanceof ArrayList<?>) {
                ArrayList<Object> objs = (ArrayList<Object>) obj;
                Integer resultflag = (Integer) objs.get(0);
                if (resultflag == 1) {
                    int unreadCount = (Integer) objs.get(1);
                }
            }

        } else if (msgType == TYPE_CONNECT) {
            // Once connected, asks the wrapper for the total unread count.
            RongCloudWrapper.getInstance().dealWithUnreadMessage(RongCloudWrapper.UNREAD_QUERY_TOTAL, null, null);
        }
    }

    @Override
    public void onError(int msgType, String error, Message msg) {

    }


    @Override
    public void onFail(int msgType, Object obj) {

    }


    @Override
    public void onMessage(Message message, int left, boolean offline) {

    }


    // package name of the given context, or null if it cannot be read
    public synchronized static String getPackageName(Context context)
    {
        try
        {
            // Reads the name back through PackageManager; any exception, such as the package not
            // being found, is printed and null is returned.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).packageName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


    class JavaScriptInterfaceAA {
        public static final String JSInterface = "external";
        boolean isLogFile = true;
        boolean isLogTerminal = false;
        /**
         * Shared data fetched once, when the object is built, through the application context.
         */
        private SharedDataManager.SharedData mShareData = SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext());

        /**
         * Private, so only code inside ShopActivity can create this bridge object.
         */
        private JavaScriptInterfaceAA() {
        }


        @JavascriptInterface
        public void saveImage(Object obj, CompletionHandler completionHandler) {

            try {
                JSONObject emitObj = new JSONObject(obj.toString());
                String imageUrl = (String) emitObj.get("imageUrl");
                String imageName = imageUrl.substring(imageUrl.lastIndexOf("/"), imageUrl.length());
                boolean isSucess = HttpHelper.downloadFile(imageUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + imageName);
                JSONObject result = new JSONObject();
                // The answer holds "1" when the download reports success and "0" otherwise.
                if (isSucess) {
                    result.put("(code ", "1");
                } else {
                    result.put("(code ", "0");
                }
                completionHandler.complete(result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        /**
         * Answers the page with a state flag taken from UserLoginManager's log-in check.
         */
        @JavascriptInterface
        public void js_isAcdpLogin(Object obj, CompletionHandler completionHandler) {

            boolean isLogin = UserLoginManager.getInstance().isLogin();
            JSONObject emitObj = new JSONObject();
            try {
                emitObj.put("state", isLogin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            completionHandler.complete(emitObj.toString());

        }

        /**
         * Stores the raw string for a possible replay after log-in, then dispatches it through
         * dealwithurl; a null argument returns without any answer.
         */
        @JavascriptInterface
        public void acdpAction(Object obj, CompletionHandler completionHandler) {

            if (obj == null) {
                return;
            }
            rulString = obj.toString();
            dealwithurl(rulString, 1111);
        }

        /**
         * Connects RongIM after a page log-in and loads the user's profile. The raw argument is
         * also saved in rulString.
         */
        @JavascriptInterface
        public void js_login_success(Object obj, CompletionHandler completionHandler) {
            if (obj == null) {
                return;
            }
            rulString = obj.toString();

            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                // get throws when code or token is missing, ending in the catch; only code "200"
                // with a non-empty token goes on.
                String code = (String) jsonObject.get("code");
                String token = (String) jsonObject.get("token");
                if (!"200".equals(code)) {
                    return;
                }
                if (code.equals("200") && !"".equals(token)) {
                    //连接融云
                    RongCloudWrapper.getInstance().connectRongCloud(token, false);
                    myUserId = RongIM.getInstance().getCurrentUserId();
                    RongDirectCtrl.getUserInfo(myUserId, new RongDirectCtrl.OnResult() {
                        @Override
                        public void success(Object obj) {
                            try {
                                JSONObject emitObj = new JSONObject(obj.toString());
                                myNickName = JsonUtil.getString(emitObj, "userName");
                                myPhoto = JsonUtil.getString(emitObj, "userPortrait");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(Object arg) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Connects RongIM directly with the page's token and reports the outcome back through the
         * CompletionHandler.
         */
        @JavascriptInterface
        public void js_connect_rc_token(Object obj, final CompletionHandler completionHandler) {
            if (obj == null) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                String token = (String) jsonObject.get("token");
                if (!"".equals(token)) {
                    // The page is answered from the connect callback: state "0" with error code
                    // "0" on success, "-1" with the error code on failure. An empty token gets no
                    // answer.
                    RongIM.connect(token, new RongIMClient.ConnectCallback() {

                        @Override
                        public void onSuccess(String s) {

                            JSONObject result = new JSONObject();
                            try {
                                result.put("state", "0");
                                result.put("connectErrorCode", "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            completionHandler.complete(result.toString());

                        }

                        @Override
                        public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("state", "-1");
                                result.put("connectErrorCode", errorCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            completionHandler.complete(result.toString());
                        }

                        @Override
                        public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

                        }

                    });
                    // Then loads the current user's profile and registers it with RongIM as the
                    // current user info, the portrait parsed as a Uri.
                    myUserId = RongIM.getInstance().getCurrentUserId();
                    RongDirectCtrl.getUserInfo(myUserId, new RongDirectCtrl.OnResult() {
                        @Override
                        public void success(Object obj) {
                            try {
                                JSONObject emitObj = new JSONObject(obj.toString());
                                myNickName = JsonUtil.getString(emitObj, "userName");
                                myPhoto = JsonUtil.getString(emitObj, "userPortrait");
                                Uri uri = Uri.parse(myPhoto);
                                UserInfo userInfo = new UserInfo(myUserId, myNickName, uri);
                                RongIM.getInstance().setCurrentUserInfo(userInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(Object arg) {
                        }
                    });

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Same checks as js_login_success, but it only connects through the wrapper and fetches no
         * profile.
         */
        @JavascriptInterface
        public void callRongyunNumber(Object obj, CompletionHandler completionHandler) {

            if (obj == null) {
                return;
            }
            rulString = obj.toString();

            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                String code = (String) jsonObject.get("code");
                String token = (String) jsonObject.get("token");
                if (!"200".equals(code)) {
                    return;
                }
                if (code.equals("200") && !"".equals(token)) {
                    //连接融云
                    RongCloudWrapper.getInstance().connectRongCloud(token, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @JavascriptInterface
        public JSONObject getAppInfo(Object arg) {
            // Builds fixed app details. When getPackageName returns null, org.json's put removes
            // the key, so package is then absent from the result.
            JSONObject result = new JSONObject();
            try {
                result.put("platfrom", "android");
                result.put("appName", "ACDP");
                result.put("appVersion", "1.0.1");
                result.put("package", getPackageName(mContext));
                result.put("user-Agent", "com.lanmerel.femv2");
                result.put("webViewVersion", "1.0.1");
                result.put("language", "en");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;

        }


        @JavascriptInterface
        public void androidShareWechat() {

        }

    }

}
