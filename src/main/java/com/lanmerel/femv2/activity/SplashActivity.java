/*
 * Runs the launch screen. It requests install-sources, all-files and runtime storage and location
 * permissions, then sets up the app folders, logging and the local server. In offline builds it
 * compares MD5 digests of the bundled resource zips with digests saved after the last extraction,
 * and copies and unzips the zips when they differ. Copy and unzip progress arrive through the
 * FileUtils and InitResource callbacks, which share index, copyFileList and initFileSize and chain
 * each step into the next while the progress views update on the UI thread. When resources are
 * ready, the policy dialog must be accepted. Routing then goes to device selection on first run,
 * to the ad screen when ad images are cached, or to the main screen, and online builds also fetch
 * ad images in the background.
 */
package com.lanmerel.femv2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.FileHelper;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.helper.PushHelper;
import com.lanmerel.femv2.model.other.AdvertisementBean;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.support.InitResource;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.BasicDlg;
import com.lanmerel.femv2.ui.dlg.CommonAlertDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.utils.AdvertisementLoadUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolsMD5;
import com.lanmerel.femv2.utils.UIHelper;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.http.HttpLog;
import com.lanmerel.localserver.YHLocalServer;
import com.lanmerel.log.FLog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动页：资源更新、软件存储权限检测
 */

public class SplashActivity extends UpdateActivity implements IDlgBtnSelCallback, FileUtils.FileCallback {
    /**
     * Preference key, read with a default of true, so a device with no stored value is treated as
     * a first run. The same key is sent as an intent extra to SelectDeviceActivity.
     */
    public static final String KEY_FIRST_IN = "FIRST_IN";
    /**
     * Name of the file that holds the digest of the last extracted language resource zip, kept
     * under CCDP_Web/<language>. When the bundled zip's digest equals this stored text at startup,
     * extraction is skipped.
     */
    public static final String RES_MD5_FILE = "res_md5_file.txt";
    /**
     * Name of the file that holds the digest of the ATmatch zip. finished() writes it under
     * UserData after a two-zip extraction, and checkForUnzipResource reads it under the ATmatch
     * folder.
     */
    public static final String BIN_MD5_FILE = "bin_md5_file.txt";
    /**
     * Request code passed to ActivityCompat.requestPermissions. onRequestPermissionsResult
     * continues startup without checking it.
     */
    public static final int REQ_PERMISSION = 100;
    private static final int DELAYED = 2000;
    private static final String TAG;
    /**
     * Dialog id given to showErrDlg for fatal errors. dlgTapBtn closes a dialog with this id and
     * finishes the activity whatever button was pressed.
     */
    private static final long EXIT_DLG_ID = -1;

    static {
        TAG = "SplashActivity";
    }

    private LinearLayout loadingLayout;
    private ProgressBar loadingProgressBar;
    private TextView percentTextView;
    private TextView msgTextView;
    private TextView fileSizeOrIndexTextView;
    /**
     * Temp zip paths queued for copy and unzip, in the order resource zip then ATmatch zip.
     * finished() deletes every entry after the last unzip.
     */
    private List<String> copyFileList = new ArrayList<>();
    /**
     * Formatted byte total from onCopyStart, used as the denominator of the download progress
     * text.
     */
    private String totalSizeStr;
    private String currentLanguage;
    /**
     * True between startDownload and startUnzip. It makes progress() show loaded bytes instead of
     * an item counter.
     */
    private boolean isLoadFile;
    /**
     * Byte total set by onCopyStart, reused by checkForResUpdate as the number of versions to
     * apply.
     */
    private long initFileSize;
    /**
     * Position in copyFileList, advanced by onCopyFinish and finished(). checkForResUpdate reuses
     * it to count the versions it has applied.
     */
    private int index = 0;
    /**
     * Asset stream currently being copied. It is closed when copying ends or fails.
     */
    private InputStream inputStream;
    /**
     * Digest computed by checkForUnzipResource and written to RES_MD5_FILE after the unzip, so the
     * next launch with the same package skips extraction.
     */
    private String resMd5 = null;
    private String binMd5 = null;
    private Dialog mDialog;
    private SharedDataManager.SharedData mShare;

    /**
     * Builder of the policy dialog. It is set to null after routing away, and onWindowFocusChanged
     * tests it for null or isShowing before allowing a new dialog.
     */
    public CommonAlertDlg.Builder authDlg;

    /**
     * Result of refreshFileList on this language's ad folder. It chooses between
     * AdvertisementActivity and MainActivity.
     */
    boolean isAdimgexist = false;
    /**
     * Read once in onCreate from "agreement_accepted". It decides whether startProcess shows the
     * policy dialog or schedules routing.
     */
    boolean amagreen = false;
    /**
     * Guard that lets showAgreementDialog build only one dialog. onWindowFocusChanged clears it
     * when no dialog is visible.
     */
    private boolean isShowamagreenDialog = false;

    /**
     * Delay in milliseconds before startNextActivity runs when the agreement was accepted earlier.
     * 3000 means three seconds on the splash.
     */
    int adimgdownloadtime = 3000;
    /**
     * Set to true as soon as routing to the next screen starts. The ad request callback in
     * downloadadimg ignores responses from then on.
     */
    private boolean isTimetoStartMainActivity = false;
    private Context mContext;
    /**
     * Prompt that opens the all-files access settings. It is held in a field so its own button
     * callback can dismiss it.
     */
    private AlertDlg mAllFileAccessDialog;
    boolean isNeedDownloadadimg = false;

    /**
     * 初始化控件
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps the UI language to the name used for the server init zips. This name picks the
        // per-language folders under CCDP_Web and update.
        currentLanguage = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
        // mIsUpdateOnly is inherited from UpdateActivity. initRes clears it before fixResGo.
        mIsUpdateOnly = true;
        mContext = this;

        // 被带到前台时直接结束，避免重复启动
        int t = getIntent().getFlags();
        if ((t & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Registers this activity with AppContext only after the brought-to-front case has
        // returned, so a finishing duplicate is never registered.
        AppContext.getInstance().put(this);
        FLog.log(TAG + "-onCreate");
        setContentView(R.layout.activity_splash);

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        msgTextView = findViewById(R.id.msgTextView);
        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        percentTextView = findViewById(R.id.percentTextView);
        fileSizeOrIndexTextView = findViewById(R.id.loadSizeTextView);
        mShare = SharedDataManager.crop().getSharedData(this);
        // Resets the member-login marker to false on every launch that gets past the flag check.
        mShare.put("is_login_from_member", false);
        // Screen sizes are stored before any permission step, so they are already in preferences
        // when later screens start.
        getScreenInfo();
        amagreen = mShare.get("agreement_accepted", false);
        // Starts the permission chain. Every later step, from folder setup to routing, is reached
        // from here, from its result callbacks, or from onActivityResult.
        checkpermissioninstall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * requestPermission
     */
    private void requstPermission() {
        // Builds the permission list for API 30 and above and requests only the permissions not
        // yet granted. When all are held, no system dialog appears, so folder setup and
        // startInMain run directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_SETTINGS, Manifest.permission.NEARBY_WIFI_DEVICES,
                    Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS};

            ArrayList<String> requestList = new ArrayList<>();
            for (String s : PERMISSIONS) {
                if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(s);
                    // shouldShowRequestPermissionRationale returns true for a permission the user
                    // denied before without choosing not to be asked again. A warning toast is
                    // shown for each such permission, so several denials give several toasts.
                    if (SplashActivity.this.shouldShowRequestPermissionRationale(s)) {
                        Toast.makeText(SplashActivity.this, getString(R.string.warning), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (requestList.size() > 0) {
                // ActivityCompat.requestPermissions takes a String[], so the pending list is
                // copied into an array of the same size.
                String[] resultString = new String[requestList.size()];
                for (int i = 0; i < requestList.size(); i++) {
                    resultString[i] = requestList.get(i);
                }
                // The answer comes back in onRequestPermissionsResult, which continues startup
                // from there.
                ActivityCompat.requestPermissions(this, resultString, REQ_PERMISSION);
            } else {
                // Every permission is already granted, so startup continues here without waiting
                // for a callback.
                AppFolderDef.init();
                startInMain();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // 需要的权限
            String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.ACCESS_FINE_LOCATION};


            // 记录需要申请的权限
            ArrayList<String> requestList = new ArrayList<>();
            // 对每个权限进行是否授权的判断
            for (String s : PERMISSIONS) {
                if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(s);
                    if (SplashActivity.this.shouldShowRequestPermissionRationale(s)) {
                        Toast.makeText(SplashActivity.this, getString(R.string.warning), Toast.LENGTH_SHORT).show();
                    }
                }
            } // 所有权限均已通过申请后，初始化文件目录
            // Same step as the API 30+ branch: request only the missing permissions, or continue
            // at once when none are missing.
            if (requestList.size() > 0) {
                String[] resultString = new String[requestList.size()];
                for (int i = 0; i < requestList.size(); i++) {
                    resultString[i] = requestList.get(i);
                }
                //开始申请
                ActivityCompat.requestPermissions(this, resultString, REQ_PERMISSION);
            } else {
                AppFolderDef.init();  // 初始化目录等操作，该操作依赖读写外部存储器权限
                startInMain();
            }
        } else {
            AppFolderDef.init();  // 初始化目录等操作，该操作依赖读写外部存储器权限
            startInMain();
        }

    }

    // 权限申请结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues with folder setup and startInMain whatever grantResults holds. initDirs
        // finishes the activity when the folders cannot be created.
        AppFolderDef.init();
        startInMain();
    }

    /**
     * startInMain
     */
    private void startInMain() {
        FLog.log(TAG + "-startInMain");
        //初始化存储目录
        initDirs();
        // initDirs may have called finish() after a folder failure. Stopping here keeps that
        // finish from being followed by extraction or routing.
        if (isFinishing()) {
            return;
        }
        //是否在线无需离线文件
        if (!Util.isOnlineVersion()) {
            AppContext.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    checkForUnzipResource();
                }
            });
            return;
        }
        // Online builds need no extraction and go straight to the agreement or routing step on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        });
        // The ad download starts only when AppContext reports a network. It runs alongside the
        // policy dialog or the routing timer.
        if (AppContext.getNetWorkStatus() != AppContext.NET_NONE) {
            downloadadimg2();
        }
    }

    /**
     * 显示协议弹窗
     */
    private void showAgreementDialog() {
        // The flag stays true after accept or decline, so repeated calls reuse the one dialog
        // unless onWindowFocusChanged clears the flag.
        if (!isShowamagreenDialog) {
            isShowamagreenDialog = true;
            authDlg = new CommonAlertDlg.Builder(mContext)
                    .setTitle(mContext.getResources().getString(R.string.policy_title))
                    .setTvContent(mContext.getResources().getString(R.string.policy_content))
                    .setPositiveButton(mContext.getResources().getString(R.string.policy_yes), new CommonAlertDlg.OnPositiveClickListener() {
                        @Override
                        public void onSureClick(CommonAlertDlg dlg) {
                            // Accept path: dismiss the dialog only while the activity is alive,
                            // start the push service and register it, then store acceptance and
                            // route on the UI thread.
                            try {
                                if (authDlg != null && !isFinishing() && !isDestroyed()) {
                                    authDlg.dismiss();
                                }
                                //初始化推送
                                PushHelper.init(getApplicationContext());
                                PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
                                // Both registration callbacks are empty, so a push registration
                                // failure does not affect startup.
                                mPushAgent.register(new UPushRegisterCallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                    }

                                    @Override
                                    public void onFailure(String s, String s1) {
                                    }
                                });
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stores acceptance so later launches skip the dialog and
                                        // take the timed route in startProcess.
                                        mShare.put("agreement_accepted", true);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Same routing as startNextActivity. First run goes
                                                // to SelectDeviceActivity with KEY_FIRST_IN; later
                                                // runs go to the ad screen only when this language's
                                                // ad folder holds an image.
                                                final boolean isFirstIn = mShare.get(KEY_FIRST_IN, true);
                                                // Read only for the log lines below; routing does
                                                // not depend on it.
                                                final boolean isNeedLoadRes = mShare.get("load_res", true);
                                                FLog.log(TAG + "-isFirstIn:" + isFirstIn);
                                                FLog.log(TAG + "-isNeedLoadRes:" + isNeedLoadRes);
                                                if (isFirstIn) {
                                                    Intent intent = new Intent(SplashActivity.this, SelectDeviceActivity.class);
                                                    intent.putExtra(KEY_FIRST_IN, isFirstIn);
                                                    startActivity(intent);
                                                    // Set before finishing so a late ad response in
                                                    // downloadadimg is ignored.
                                                    isTimetoStartMainActivity = true;
                                                    authDlg = null;
                                                    finish();
                                                } else {
                                                    // The same data/adimg/<language> folder that
                                                    // downloadadimgfiles writes ad images into.
                                                    String adimgPath = AppFolderDef.getPath("data") + "adimg" + "/" + LanguageChange.getLanguage() + "/";
                                                    isAdimgexist = refreshFileList(adimgPath);
                                                    if (!isAdimgexist) {
                                                        isTimetoStartMainActivity = true;
                                                        UIHelper.showActivity(SplashActivity.this, MainActivity.class);
                                                        authDlg = null;
                                                        finish();
                                                    } else {
                                                        isTimetoStartMainActivity = true;
                                                        UIHelper.showActivity(SplashActivity.this, AdvertisementActivity.class);
                                                        authDlg = null;
                                                        //清除旧的缓存
                                                        determineTheCacheClearConditions();
                                                        finish();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                // An exception from push setup is only printed. The runOnUiThread
                                // call after the failing line never runs, so no routing takes
                                // place.
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(mContext.getResources().getString(R.string.policy_no), new CommonAlertDlg.OnNegativeClickListener() {
                        @Override
                        public void cancel(CommonAlertDlg dlg) {
                            // A decline stores false and finishes. The next launch loads amagreen
                            // as false and shows the dialog again.
                            mShare.put("agreement_accepted", false);
                            authDlg.dismiss();
                            authDlg = null;
                            finish();
                        }
                    });
            // create() must run before show() so the builder has a dialog to display.
            authDlg.create();
            authDlg.show();
        }
    }

    /**
     * startMainActivity
     */
    private void startMainActivity() {

        // Delegates to startProcess. MainActivity is started only later, by the routing code.
        startProcess();

    }

    private void startNextActivity() {

        // startProcess calls this from a Timer thread, so routing and finish() are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A default of true means that a device with no stored value is routed to device
                // selection.
                final boolean isFirstIn = mShare.get(KEY_FIRST_IN, true);
                final boolean isNeedLoadRes = mShare.get("load_res", true);
                FLog.log(TAG + "-isFirstIn:" + isFirstIn);
                FLog.log(TAG + "-isNeedLoadRes:" + isNeedLoadRes);
                if (isFirstIn) {
                    Intent intent = new Intent(SplashActivity.this, SelectDeviceActivity.class);
                    intent.putExtra(KEY_FIRST_IN, isFirstIn);
                    // Marks routing as started before leaving, which stops the ad callback from
                    // processing a late response.
                    isTimetoStartMainActivity = true;
                    startActivity(intent);
                    finish();
                } else {
                    String adimgPath = AppFolderDef.getPath("data") + "adimg" + "/" + LanguageChange.getLanguage() + "/";
                    // The ad screen is chosen only when a .png or .jpg name is in this language's
                    // ad folder. An empty or missing folder routes to MainActivity.
                    isAdimgexist = refreshFileList(adimgPath);
                    if (!isAdimgexist) {
                        UIHelper.showActivity(SplashActivity.this, MainActivity.class);
                        isTimetoStartMainActivity = true;
                        finish();
                    } else {
                        UIHelper.showActivity(SplashActivity.this, AdvertisementActivity.class);
                        isTimetoStartMainActivity = true;
                        //清除旧的缓存
                        determineTheCacheClearConditions();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * initRes
     */
    private void initRes() {
        // Clears the update-only mode before fixResGo. It is reached from button 2 of a
        // DLG_TYPE_THREE dialog.
        mIsUpdateOnly = false;
        fixResGo();
    }

    /**
     * initDirs
     */
    private void initDirs() {
        FLog.log(TAG + "-initSaveDirs");
        // AppFolderDef.init returns false when the folders cannot be prepared. In that case a
        // toast is shown and the activity finishes, and startInMain stops through its isFinishing
        // check.
        if (AppFolderDef.init()) {
            // Both loggers write through the shared executor, each into its own folder, so they
            // need the folders created just above.
            FLog.init(AppContext.getExecutorService(), AppFolderDef.getPath("app_logs"));
            HttpLog.init(AppContext.getExecutorService(), AppFolderDef.getPath("access_logs"),
                    LanguageChange.getLanguage());
            // 删除一周前的日志
            FileHelper.deleteOneWeekBeforeLogs(AppFolderDef.getPath("app_logs"));

            // The local server's log, data and remote resource paths are all set before
            // startServer.
            YHLocalServer.setLogFilePath(AppFolderDef.getPath("local_server_logs"));

            YHLocalServer.setDataFilePath(AppFolderDef.getPath("Diagnosis"));

            YHLocalServer.setRemoteDataFilePath(ServerConf.getLocalServerRemoteResBasePath
                    (LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage())));

            // startServer gets 1 when the UI language equals the China language constant and 2
            // otherwise.
            boolean isCn = LanguageChange.getLanguage().equals(LanguageChange.CHANGE_LANGUAGE_CHINA);
            YHLocalServer.startServer(isCn ? 1 : 2);
        } else {
            // Directory setup failed, so the toast reports it and the splash closes.
            FLog.log(TAG, "初始化文件目录失败.");
            ToastUtil.showTipMessage(this, getString(R.string.createDirFail));
            finish();
        }
    }

    /**
     * 获取屏幕尺寸
     */
    public void getScreenInfo() {
        FLog.log(TAG + "-getScreenInfo");
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // dm receives metrics here, but the sizes below are read from
        // getResources().getDisplayMetrics().
        wm.getDefaultDisplay().getMetrics(dm);
        Point outPoint = new Point();
        wm.getDefaultDisplay().getRealSize(outPoint); // 此时包含虚拟导航栏的高
        DisplayMetrics dm2 = getResources().getDisplayMetrics(); // 不含虚拟机导航栏
        int width = dm2.widthPixels; // 屏幕宽度
        int height = dm2.heightPixels; // 屏幕高
        Log.e(TAG, "dev-width:" + width + ", dev-height:" + height);

        // Inches per axis are real pixels divided by dots per inch, and each is squared for the
        // diagonal. For example, 1080 by 2400 pixels at 400 dpi gives 2.7 and 6.0 inches, squares
        // of 7.29 and 36, and a diagonal of about 6.58.
        double inchesXSquared = Math.pow((outPoint.x / dm2.xdpi), 2);
        double inchesYSquared = Math.pow((outPoint.y / dm2.ydpi), 2);
        double diagonal = Math.sqrt(inchesXSquared + inchesYSquared);

        SharedPreferences screenInfo = getSharedPreferences("ScreenInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = screenInfo.edit();

        // The stored x and y are the squared inch values truncated to long, not pixel sizes. In
        // the 400 dpi example they are stored as 7 and 36, and the diagonal as 6.
        long x = (long) inchesXSquared;
        long y = (long) inchesYSquared;

        // Each commit writes synchronously, so the three keys are saved in three separate writes.
        editor.putLong("x", x).commit();
        editor.putLong("y", y).commit();
        editor.putLong("diagonal", (long) diagonal).commit();
        FLog.log(TAG, "初始化屏幕X:" + x);
        FLog.log(TAG, "初始化屏幕Y:" + y);
    }

    @Override
    public void startDownload(String path, String fileName) {
        // Switches progress() to byte display before the views are reset.
        isLoadFile = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingProgressBar.setProgress(0);

                String filePercent = "0%";
                percentTextView.setText(filePercent);
                msgTextView.setText(getString(R.string.downloadKeepInForeground));

                // Shows 0 MB out of initFileSize, which holds whatever the last copy step stored.
                String sizeTvText = String.format("%s/%s", Util.getSizeFormat(0L, "MB"), Util.getSizeFormat(initFileSize, "MB"));
                fileSizeOrIndexTextView.setText(sizeTvText);
            }
        });
    }

    @Override
    public void startUnzip(String path, String fileName) {
        // Switches progress() to the item counter for the unzip phase.
        isLoadFile = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                fileSizeOrIndexTextView.setVisibility(View.VISIBLE);

                loadingProgressBar.setProgress(0);
                String percent = "0%";
                percentTextView.setText(percent);

                // The step label is index + 1 of the queue size. For example, the first of two
                // zips shows 1/2.
                String msgInfo = getString(R.string.unzipKeepInForeground, String.format(Locale.ENGLISH, "%d/%d", (index + 1), copyFileList.size()));
                msgTextView.setText(msgInfo);

                String sizeTvText = String.format("%s/%s", Util.getSizeFormat(0L, "MB"), Util.getSizeFormat(initFileSize, "MB"));
                fileSizeOrIndexTextView.setText(sizeTvText);
            }
        });
    }

    @Override
    public void progress(final long loadSize, final int percent, final int index, final int total, String fileName) {
        // Progress may arrive off the UI thread, so all view updates are posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar.setProgress(percent);
                String percentStr = String.format(Locale.ENGLISH, "%d%%", percent);
                percentTextView.setText(percentStr);
                if (isLoadFile) {
                    String loadTotal = String.format("%s/%s", Util.getSizeFormat(loadSize, "MB"), totalSizeStr);
                    fileSizeOrIndexTextView.setText(loadTotal);
                } else {
                    // During unzip this shows the index and total reported by InitResource, not
                    // copyFileList positions.
                    String indexText = String.format(Locale.ENGLISH, "%d/%d", index, total);
                    fileSizeOrIndexTextView.setText(indexText);
                }


            }
        });
    }

    @Override
    public void finished() {
        // Called after each unzip completes. It advances to the next queued zip.
        index++;
        if (index < copyFileList.size()) {
            // Writes the resource digest before the next zip, so a finished resource extraction is
            // recorded even if the second unzip fails.
            FileUtils.writeFile(FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"), currentLanguage,
                    RES_MD5_FILE), resMd5);


            // Points InitResource at the next zip and restarts the unzip, with this activity as
            // both progress and file callback.
            startUnzip(copyFileList.get(index), AppFolderDef.getRootDir());
            InitResource.setInputPath(copyFileList.get(index));
            InitResource.setOutputPath(AppFolderDef.getRootDir());
            InitResource.unzipGo(this, this);

        } else {
            // More than one entry means the ATmatch zip was also extracted. For a queue of 0.zip
            // and ATmatch.zip, the first call writes the resource digest and starts the second
            // unzip, and the second call writes the bin digest here.
            if (copyFileList.size() > 1) {
                FileUtils.writeFile(FileUtils.combinePath(AppFolderDef.getPath("UserData"),
                        BIN_MD5_FILE), binMd5);
            } else {
                FileUtils.writeFile(FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"),
                        currentLanguage, RES_MD5_FILE), resMd5);
            }
            // Records that the resources are loaded.
            mShare.put("load_res", false);

            // The temp zips are no longer needed once every unzip has finished.
            for (int i = 0; i < copyFileList.size(); i++) {
                FileUtils.deleteFile(copyFileList.get(i));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startMainActivity();
                }
            });
        }
    }

    @Override
    public void error(String errorCode) {
        // Any unzip error shows the exit dialog, and pressing its button finishes the activity.
        showErrDlg(errorCode, EXIT_DLG_ID, this);
    }

    @Override
    public void onCopyStart(final int totalSize) {
        // totalSize is stored in initFileSize and totalSizeStr, so the later download and unzip
        // texts show this total.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingProgressBar.setProgress(0);
                percentTextView.setText("0%");

                String msgInfo = getString(R.string.copyKeepInForeground,
                        String.format(Locale.ENGLISH, "%d/%d", (index + 1), copyFileList.size()));
                msgTextView.setText(msgInfo);
                totalSizeStr = Util.getSizeFormat(totalSize, "MB");
                // The size line is hidden during the copy and shown again by startUnzip.
                fileSizeOrIndexTextView.setVisibility(View.INVISIBLE);
                initFileSize = totalSize;
            }
        });
    }

    @Override
    public void onCopyPercentage(final int curPercentage, final int copiedBytes) {
        // Only the bar and percent text change. copiedBytes is not shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar.setProgress(curPercentage);
                String percentage = String.format(Locale.ENGLISH, "%d%%", curPercentage);
                percentTextView.setText(percentage);
            }
        });
    }

    @Override
    public void onCopyFinish() {
        // Counts finished copies against the queue. A second entry means the ATmatch zip still has
        // to be copied.
        index++;
        if (index < copyFileList.size()) {
            try {
                // The second copy always comes from the ATmatch asset into the temp folder, under
                // its own name. Its callbacks return here again.
                inputStream = getAssets().open(String.format("res/%s.zip", "ATmatch"));
                FileUtils.copyFile(inputStream, new File(FileUtils.combinePath(AppFolderDef.getPath("temp"),
                        String.format("%s.zip", "ATmatch"))), this);
            } catch (IOException e) {
                // On an open or copy error the stream is closed, but no dialog is shown and the
                // chain does not continue.
                e.printStackTrace();
                closeInputStream(inputStream);
            }
        } else {
            closeInputStream(inputStream);
            // Resets index to 0 so startUnzip and finished() count the zips from the first entry.
            index = 0;
            startUnzip(null, null);
            // Starts unzipping with this activity as both callbacks. finished() then chains
            // through the rest of the queue.
            InitResource.unzipGo(this, this);
        }
    }

    /**
     * Does nothing for null. Close errors are only printed.
     */
    private void closeInputStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCopyFailed() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulling the field keeps later close calls from closing the same stream again.
            inputStream = null;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed copy ends startup through the exit dialog.
                showErrDlg(getString(R.string.copyFileFailed), EXIT_DLG_ID, SplashActivity.this);
            }
        });
    }

    /**
     * onLanguageBtn
     *
     * @param view View
     */
    public void onLanguageBtn(View view) {
        // Opens language settings. DLG_TYPE_THREE button 1 reaches the same screen.
        startLanguageSetting();
    }

    // 启动语言设置
    private void startLanguageSetting() {
        startActivity(new Intent(SplashActivity.this, ChangeLanguageActivity.class));
    }

    private void dismissDlg() {
        // Posted to the UI thread so callbacks can call it from any thread. It does nothing when
        // mDialog is null or already hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void dlgTapBtn(long dlgId, int dlgType, final int btnIndex, final String... args) {
        // Fatal dialogs are handled before dlgType is looked at. Any button closes the dialog and
        // finishes.
        if (EXIT_DLG_ID == dlgId) {
            dismissErrDlg();
            finish();
        } else {
            // DLG_TYPE_YES_NO: button 0 closes. DLG_TYPE_THREE: button 0 closes, button 1 opens
            // language settings and leaves the dialog up, button 2 dismisses it and rebuilds resources.
            switch (dlgType) {
                case BasicDlg.DLG_TYPE_YES_NO:
                    // Every YES_NO button dismisses the dialog, but only button 0 finishes.
                    dismissDlg();
                    if (btnIndex == 0) {
                        finish();
                    }
                    break;
                case BasicDlg.DLG_TYPE_THREE:
                    Log.e(TAG, "index:" + btnIndex);
                    if (btnIndex == 0) {
                        dismissDlg();
                        finish();
                    } else if (btnIndex == 1) {
                        startLanguageSetting();
                    } else if (btnIndex == 2) {
                        dismissDlg();
                        initRes();
                    }
                    break;
            }
        }
    }

    private void checkForResUpdate() {
        // Applied resources live in CCDP_Web/<language>, and downloaded update folders wait in
        // update/<language>.
        final String resRoot = FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"), currentLanguage);
        final String downloadRoot = FileUtils.combinePath(AppFolderDef.getPath("update"), currentLanguage);
        String downloadVersion = FileUtils.combinePath(downloadRoot, "ver_down.txt");
        String userDataVersion = FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"), currentLanguage, "version.txt");

        // Without a pending ver_down.txt there is nothing to apply, so the code goes straight to
        // the agreement or routing step.
        if (FileUtils.isFileExist(downloadVersion)) {
            // 待更新版本号
            final int downloadVersionNum = Util.getResVersionNumber(downloadVersion);
            // 当前已有版本号
            final int curNum = Util.getResVersionNumber(userDataVersion);
            // 本次需要更新的版本数
            if (downloadVersionNum > curNum) {
                index = 0;
                // The number of versions to apply. For example, installed version 3 and downloaded
                // version 7 give 4 steps, applied as versions 4, 5, 6 and 7.
                initFileSize = downloadVersionNum - curNum;
                loadingLayout.setVisibility(View.VISIBLE);
                setLoadingLayout(0,
                        getString(R.string.resourceUpdating, String.format(Locale.ENGLISH, "%d/%d", index, initFileSize)));
                // Copying runs on the executor. Each version folder is applied in ascending order.
                AppContext.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = curNum + 1; i <= downloadVersionNum; i++) {
                            String updateDir = FileUtils.combinePath(downloadRoot,
                                    Util.getUpdateResVerFolderName(i));
                            File f = new File(updateDir);
                            if (f.isDirectory()) {
                                for (String fileName : f.list()) {
                                    try {
                                        File ff = new File(FileUtils.combinePath(updateDir, fileName));
                                        if (ff.isDirectory()) {
                                            // Folders ending in fw_bin are copied into the app
                                            // root. Other folders are copied to resRoot under
                                            // their own names, and plain files are copied into
                                            // resRoot.
                                            if (ff.getAbsolutePath().endsWith("fw_bin")) {
                                                if (!FileUtils.copyDir(ff.getAbsolutePath(),
                                                        AppFolderDef.getRootDir())) {
                                                    // Any copy failure or exception returns from run.
                                                    // The remaining versions, the cleanup and
                                                    // startMainActivity are then skipped, and
                                                    // version.txt keeps the last version that was fully
                                                    // applied.
                                                    return;
                                                }
                                            } else if (!FileUtils.copyDir(ff.getAbsolutePath(),
                                                    FileUtils.combinePath(resRoot, fileName))) {
                                                return;
                                            }
                                        } else {
                                            if (!FileUtils.copyFile(FileUtils.combinePath(updateDir, fileName),
                                                    FileUtils.combinePath(resRoot, fileName))) {
                                                return;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        return;
                                    }
                                }
                            }
                            // 删除世代目录
                            FileUtils.deleteDir(updateDir);
                            // The version is written after each folder, so a run that stops part
                            // way resumes from the next version.
                            FileUtils.writeFile(userDataVersion, String.valueOf(i));

                            index++;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Percent is applied count times 100 over the total. With 4
                                    // steps, the first gives 1*100/4 = 25.
                                    setLoadingLayout((int) (index * 100 / initFileSize),
                                            getString(R.string.resourceUpdating, String.format(Locale.ENGLISH, "%d/%d", index, initFileSize)));
                                }
                            });
                        }
                        // The download root is emptied and then removed once every version is
                        // applied.
                        FileUtils.clearDirStake(downloadRoot);
                        FileUtils.deleteDir(downloadRoot);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startMainActivity();
                            }
                        });
                    }
                });
            } else {
                // The downloaded version is not newer than the installed one, so nothing is
                // copied.
                startMainActivity();
            }
        } else {
            startMainActivity();
        }
    }


    private void startProcess() {
        // Without acceptance the dialog shows and routes on its own. With acceptance, routing
        // waits adimgdownloadtime milliseconds.
        if (!amagreen) {
            showAgreementDialog();
        } else {
            // The TimerTask runs once on the Timer's own thread, which is why startNextActivity
            // posts to the UI thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startNextActivity();
                }
            }, adimgdownloadtime);
        }
    }

    private void checkpermissioninstall() {
        // On API 30 and above, startup needs the install-sources permission, then all-files
        // access, then continues directly to startInMain. Runtime permissions are requested
        // through requstPermission only below API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = getPackageManager().canRequestPackageInstalls();
                if (!b) {//安装应用的权限
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // The return from this settings screen is handled in onActivityResult under
                    // request code 10086.
                    startActivityForResult(intent, 10086);
                    return;
                }

                if (!Environment.isExternalStorageManager()) {
                    // The prompt leads to the all-files settings screen, and its return comes back
                    // under request code 10000.
                    openAllFileAccessPermissions();
                    return;
                }


            }
            // Both special permissions are held, so folder setup and startup continue.
            startInMain();

        } else {
            requstPermission();
        }
    }

    private void openAllFileAccessPermissions() {
        mAllFileAccessDialog = new AlertDlg(this);
        mAllFileAccessDialog.setTitle(getResources().getString(R.string.tip));
        mAllFileAccessDialog.setMsg(getResources().getString(R.string.string_all_file_access_permissions));
        // Any button on the prompt opens the app's all-files access page and then dismisses the
        // prompt.
        mAllFileAccessDialog.setCallback(new IDlgBtnSelCallback() {
            @Override
            public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10000);
                mAllFileAccessDialog.dismiss();
            }
        });
        mAllFileAccessDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the install-sources screen with OK continues to all-files access, or
        // to startInMain once it is held.
        if (resultCode == Activity.RESULT_OK && (requestCode == 10086)){
            // From here, startup continues through the all-files prompt or startInMain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    openAllFileAccessPermissions();
                } else {
                    startInMain();
                }
            } else {
                if (!amagreen) {
                    showAgreementDialog();
                } else {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startNextActivity();
                        }
                    }, adimgdownloadtime);
                }

            }
        }else if (resultCode == Activity.RESULT_CANCELED && requestCode == 10000) {
            if (!Environment.isExternalStorageManager()) {
                openAllFileAccessPermissions();
            } else {
                requstPermission();
            }
        }
    }

    /**
     * Must run on the UI thread. A progress of 40 shows the bar at 40 and the text "40%".
     */
    private void setLoadingLayout(int progress, String msg) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setProgress(progress);
        percentTextView.setText(String.format(Locale.ENGLISH, "%d%%", progress));
        msgTextView.setText(msg);
    }

    private void checkForUnzipResource() {
        // The per-language zip name follows the server init zip naming, so a language without a
        // bundled zip fails at the asset open below.
        String lang = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
        String resZipName = String.format("%s.zip", lang);
        String binZipName = String.format("%s.zip", "ATmatch");
        String resMd5File = FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"), lang, RES_MD5_FILE);
        String binMd5File = FileUtils.combinePath(AppFolderDef.getPath("ATmatch"), BIN_MD5_FILE);
        // The resource zip is copied into temp as 0.zip, while the ATmatch zip keeps its asset
        // name.
        String resZipPath = FileUtils.combinePath(AppFolderDef.getPath("temp"), "0.zip");
        String binZipPath = FileUtils.combinePath(AppFolderDef.getPath("temp"), binZipName);
        try {
            resMd5 = ToolsMD5.getMd5(getAssets().open(String.format("res/%s", resZipName)));
            // A null digest shows the exit dialog and ends the check.
            if (resMd5 == null) {
                showErrDlg(getString(R.string.splash_activity_get_file_md5_failed, resZipName), EXIT_DLG_ID,
                        SplashActivity.this);
            } else {
                String storedResMd5 = FileUtils.readTxtFile(resMd5File);
                // equals() returns false when readTxtFile gives null, so a missing digest file
                // counts as a change and triggers extraction.
                boolean resFlag = resMd5.equals(storedResMd5);
                binMd5 = ToolsMD5.getMd5(getAssets().open(String.format("res/%s", binZipName)));
                if (binMd5 == null) {
                    showErrDlg(getString(R.string.splash_activity_get_file_md5_failed, binZipName), EXIT_DLG_ID, SplashActivity.this);
                } else {
                    String storedBinMd5 = FileUtils.readTxtFile(binMd5File);
                    boolean binFlag = binMd5.equals(storedBinMd5);
                    // The ATmatch zip is queued only together with a changed resource zip. When
                    // the resource digest matches, no zip is copied whatever the ATmatch digest
                    // is.
                    if (!resFlag) {
                        copyFileList.add(resZipPath);
                        if (!binFlag) {
                            copyFileList.add(binZipPath);
                        }
                        inputStream = getAssets().open(String.format("res/%s", resZipName));
                        // The copy reports to onCopyStart, onCopyPercentage and onCopyFinish,
                        // which lead into the unzip chain.
                        FileUtils.copyFile(inputStream, new File(resZipPath), this);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 资源zip与资源MD5文件均未发现变更（同一安装包版本）时，无需拷贝覆盖文件
                                startMainActivity();
                            }
                        });
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An asset read or copy error closes the stream and shows the exit dialog on the UI
            // thread.
            closeInputStream(inputStream);
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrDlg(getString(R.string.unknownError), EXIT_DLG_ID, SplashActivity.this);
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Log.e(TAG, "attachBaseContext:" + LanguageChange.getLanguage());
        // Wraps the base context with the saved language so this screen's resources resolve in
        // that language from the start.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

    /**
     * Returns true when any entry's name contains ".png" or ".jpg". For example, "banner.png"
     * matches and "notes.txt" does not. A missing folder makes listFiles return null, which gives
     * false.
     */
    public boolean refreshFileList(String filePath) {
        boolean isExistImg = false;
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        } else {
            for (int i = 0; i < files.length; i++) {
                String name_f = files[i].getName();
                if (name_f.contains(".png")) {
                    isExistImg = true;
                }
                if (name_f.contains(".jpg")) {
                    isExistImg = true;
                }
            }
        }
        return isExistImg;
    }


    private void downloadadimg() {
        RequestParams params = new RequestParams();
        // Asks for position 4 ads. The language parameter and host are chosen by whether the UI
        // language is "en".
        params.add("position", "4");
        String urlAD;
        if ("en".equals(LanguageChange.getLanguage())) {
            params.add("language", "en");
            urlAD = "https://usa.store.example:9903/wx/ad/detail";
        } else {
            params.add("language", "zh-CN");
            urlAD = "https://china.store.example:9903/wx/ad/detail";
        }
        HttpHelper.getReqAsyn(urlAD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Responses that arrive after routing has started are ignored.
                if (!isTimetoStartMainActivity) {
                    try {
                        String response = new String(responseBody, "utf-8");
                        JSONObject jsonObject = new JSONObject(response);
                        String errmsg = JsonUtil.getString(jsonObject, "errmsg");
                        // The list is processed only when errmsg is "success".
                        if ("success".equals(errmsg)) {
                            String data = JsonUtil.getString(jsonObject, "data");
                            JSONObject dataobject = new JSONObject(data);
                            String total = JsonUtil.getString(dataobject, "total");
                            String limit = JsonUtil.getString(dataobject, "limit");
                            String listget = JsonUtil.getString(dataobject, "list");
                            String imgTxtPath = AppFolderDef.getPath("data") + '/' + "adimg" + "/" +
                                    LanguageChange.getLanguage() + "/" + "img.txt";
                            String imgTxtContent = FileUtils.readTxtFile(imgTxtPath);
                            JSONArray list = new JSONArray(listget);

                            for (int i = 0; i < list.length(); i++) {
                                JSONObject listobject = (JSONObject) list.get(i);
                                String urlpath = JsonUtil.getString(listobject, "url");
                                // The name keeps its leading slash, so ".../ads/a.png" gives
                                // "/a.png". That string is then searched for in the img.txt text.
                                String fileName = urlpath.substring(urlpath.lastIndexOf("/"));
                                // When img.txt is missing, every listed image is downloaded.
                                // Otherwise only names not found in it are downloaded.
                                if (imgTxtContent == null || !imgTxtContent.contains(fileName)) {
                                    isNeedDownloadadimg = true;
                                    downloadadimgfiles(urlpath);
                                    String link = JsonUtil.getString(listobject, "link");
                                    if (link.contains("yhdelay=")) {
                                        String adimgdelay = link.substring(link.indexOf("yhdelay="), link.indexOf("&"));
                                    } else {
                                        if (urlpath.contains("yhdelay=")) {
                                            String adimgdelay = urlpath.substring(urlpath.indexOf("yhdelay="), urlpath.indexOf("&"));
                                        }
                                    }
                                }
                            }
                            isNeedDownloadadimg = false;
                            if (list.length() > 0) {
                                // img.txt is overwritten with the raw list JSON, so the next run
                                // skips the image names listed in it.
                                FileUtils.writeFile(imgTxtPath, listget);
                            }
                        }
                    } catch (Exception e) {
                        isNeedDownloadadimg = false;
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isNeedDownloadadimg = false;
            }
        });
    }

    private void downloadadimg2() {
        AdvertisementLoadUtils.getInstance().downLoad(new AdvertisementLoadUtils.AdvertiseCallback() {
            @Override
            public void onSuccess(AdvertisementBean bean) {
                try {
                    // Only a code of 200 with a non-empty data list changes anything. Other
                    // responses leave the cached images and img.txt as they are.
                    if (bean.getCode() == 200) {
                        String imgTxtPath = AppFolderDef.getPath("data") + '/' + "adimg" + "/" +
                                LanguageChange.getLanguage() + "/" + "img.txt";
                        String imgTxtContent = FileUtils.readTxtFile(imgTxtPath);
                        if (bean.getData().size() > 0) {
                            for (AdvertisementBean.DataBean dataBean : bean.getData()) {
                                String urlpath = dataBean.getImage_url();
                                // The name keeps its leading slash, as in downloadadimg, and is
                                // checked against the img.txt text.
                                String fileName = urlpath.substring(urlpath.lastIndexOf("/"));
                                if (imgTxtContent == null || !imgTxtContent.contains(fileName)) {
                                    isNeedDownloadadimg = true;
                                    downloadadimgfiles(urlpath);
                                }
                            }
                            isNeedDownloadadimg = false;
                            if (bean.getData().size() > 0) {
                                // img.txt is replaced with the Gson JSON of the current list. On
                                // the next run the contains check tests image names against this
                                // text.
                                FileUtils.writeFile(imgTxtPath, new Gson().toJson(bean.getData()));
                            }
                        }
                    }

                } catch (Exception e) {
                    // A malformed response leaves img.txt unchanged.
                    isNeedDownloadadimg = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String e) {
                isNeedDownloadadimg = false;
            }
        });
    }

    private void downloadadimgfiles(String urlpath) {
        try {
            String adimgpath = AppFolderDef.getPath("data") + '/' + "adimg" + "/" + LanguageChange.getLanguage();
            // The file is saved under data/adimg/<language> with the URL's last path segment as
            // its name.
            String path = adimgpath + urlpath.substring(urlpath.lastIndexOf("/"));
            File file = new File(path);
            File fileParent = file.getParentFile();
            // mkdirs creates any missing parent folders, so the first download also creates the
            // language folder.
            if (!fileParent.exists()) {
                fileParent.mkdirs();// 能创建多级目录
            }
            // The download is asynchronous and both callbacks are empty, so the result is not
            // checked here.
            HttpHelper.downloadFile(urlpath, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                }
            });
        } catch (Exception e) {
            // Errors are only logged, and the remaining images are still requested by the caller's
            // loop.
            Log.i(TAG, "e:" + e.getMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On API 30+ nothing happens until all-files access is held, so the agreement never
        // appears over the settings screens. On first run without acceptance, a focus change
        // shows the agreement dialog unless one is already showing or the splash is closing.
        final boolean isFirstIn = mShare.get(KEY_FIRST_IN, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) return;
        if (isFirstIn) {
            if (!amagreen) {
                if ((authDlg == null || !authDlg.isShowing()) && !isFinishing()) {
                    // Clearing the guard lets showAgreementDialog build a new dialog after the
                    // previous one was dismissed. While a dialog is showing, the guard stays set
                    // and no second one is built.
                    isShowamagreenDialog = false;
                }
                showAgreementDialog();
            }
        }
        // The superclass call comes last, after any dialog is shown.
        super.onWindowFocusChanged(hasFocus);
    }
    /**
     * 定时清理缓存1周清理一次
     */
    public void determineTheCacheClearConditions() {
        // The stored value is a "yyyy-MM-dd" date, and empty means it has never been set.
        String the_clear_time = mShare.get("clear_the_cache_regularly", "");
        if (TextUtils.isEmpty(the_clear_time)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            //获取当前系统时间
            String now_time = formatter.format(System.currentTimeMillis());
            // The first call only stamps today's date, so the cache is never cleared on that call.
            mShare.put("clear_the_cache_regularly", now_time);
            return;
        }
        // The check and the clear happen only while the device reports a connection.
        if (NetworkUtil.NOT_CONNECTED != NetworkUtil.getConnectionStatus(getApplicationContext())) {
            try {
                // The stored day is parsed to midnight at its start in the default time zone.
                long the_clear_time_mills = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).parse(the_clear_time).getTime();
                // One week is 604,800,000 milliseconds.
                long week = 7 * 24 * 60 * 60 * 1000L;
                // A date stamped eight days ago is older than one week, so the cache is cleared
                // and today is stored. A date six days ago leaves everything as it is.
                if (the_clear_time_mills <= (System.currentTimeMillis() - week)) {
                    Update.clearTheCacheRegularly(getApplicationContext());
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                    //获取当前系统时间
                    String now_time = formatter.format(System.currentTimeMillis());
                    mShare.put("clear_the_cache_regularly", now_time);
                }
            } catch (ParseException e) {
                // An unparseable stored date is rethrown as a RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }
}
