/*
 * Runs the app (APK) and resource update flows for this screen and its subclasses. Clicks and
 * dialog buttons start checks or downloads through Update, and the results come back as UpdateInfo
 * events on the EventBus, which onMainThread sorts by update type. Each event is kept in
 * updateInfo so that later dialog callbacks, permission results and activity results can cast it
 * to the subclass they need. Prompts and the spinner share mDialog, errors use mErrDialog and
 * progress uses mLoadingDlg; each show method first dismisses the dialog already in its slot.
 * Subclasses react through the empty hook methods.
 */
package com.lanmerel.femv2.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.support.InitResource;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.MyOptionMenuView;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.support.UpdateCheckApkInfo;
import com.lanmerel.femv2.support.UpdateCheckResInfo;
import com.lanmerel.femv2.support.UpdateDownloadApkInfo;
import com.lanmerel.femv2.support.UpdateDownloadResInfo;
import com.lanmerel.femv2.support.UpdateInfo;
import com.lanmerel.femv2.support.WebViewHelper;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.BasicDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.LoadDlg;
import com.lanmerel.femv2.ui.dlg.MoreBtnDlg;
import com.lanmerel.femv2.ui.dlg.UpdateResDlg;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.ui.indicator.CircleIndicator;
import com.lanmerel.femv2.utils.AppBuildUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.femv2.xml.FileUtil;
import com.lanmerel.log.FLog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides the EventBus subscriber, it acts as the button callback for its dialogs and as the
 * InitResource callback during resource repair.
 */
public class UpdateActivity extends BaseFragmentActivity implements View.OnClickListener, IDlgBtnSelCallback, InitResource.Callback {

    protected static String TAG = "UpdateActivity";

    /**
     * Ids given to dialogs through setId and matched in dlgTapBtn after the long id is narrowed to
     * int.
     */
    protected static final int DLG_ID_IS_UPDATE = 1;
    protected static final int DLG_ID_IS_CONTINUE = 2;
    protected static final int DLG_RETRY_ID = -2;
    protected static final int DLG_INIT_RES_INFO_ID = -3;
    protected static final int DLG_ID_RES_UPDATE = 16;
    protected static final int DLG_ID_APP_UPDATE = 17;
    protected static final int DLG_ID_RES_FIX = 18;
    protected static final int DLG_ID_APP_DOWN_TYPE = 19;
    /**
     * Request codes: INSTALL_APK_CODE tags the installer launch, INSTALL_PACKAGES_CODE the
     * install-permission request, and GET_UNKNOWN_APP_SOURCES (258) the settings screen that
     * onActivityResult handles.
     */
    protected static final int INSTALL_APK_CODE = 256;
    protected static final int INSTALL_PACKAGES_CODE = 257;
    protected static final int GET_UNKNOWN_APP_SOURCES = 0x102;
    //静默更新(升级)
    protected boolean mIsUpdateOnly = false;

    /**
     * Latest event from onMainThread; the dialog and permission callbacks cast it, so they rely on
     * the last event being of the matching type.
     */
    protected UpdateInfo updateInfo;
    public MoreBtnDlg mForceDialog;
    /**
     * Holds whichever prompt or spinner is current, so dismissProcessDlg closes whatever sits in
     * this slot.
     */
    protected Dialog mDialog;
    protected Dialog mErrDialog;
    /**
     * Progress dialog that download events update; it is created by showLoadingDlg and must exist
     * before any progress arrives.
     */
    protected LoadDlg mLoadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView also registers with the EventBus, and onDestroy undoes that.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the screen, shows the menu icon and, when a newer downloaded APK is already stored,
     * reveals its folder label and the install button.
     */
    protected void initView() {
        setContentView(R.layout.activity_updata);
        ivMenu = (ImageView) findViewById(R.id.app_bar_right_iv);
        ivMenu.setVisibility(View.VISIBLE);
        ivMenu.setImageDrawable(getDrawable(R.mipmap.menu));
        TextView activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText(getString(R.string.apkUpdate));

        // The running version is given as a fixed string; getNewApkPath returns the file name of a
        // stored APK newer than it, or null.
        String CurrVersion = "3.0.165";
        String newApkVersion = getNewApkPath(CurrVersion);
        if (!StringUtils.isEmpty(newApkVersion)) {
            String apkNewVersionDir = FileUtils.combinePath(AppFolderDef.getPath("apk"), newApkVersion);
            // Drops the storage root prefix so the label shows a path relative to storage, e.g.
            // storagePath "/s" and "/s/app/apk/acdp_3.0.170.apk" give "app/apk/acdp_3.0.170.apk".
            apkNewVersionDir = apkNewVersionDir.replace(AppFolderDef.storagePath + File.separator, "");
            TextView textView = findViewById(R.id.apkDir);
            textView.setText(getString(R.string.apkDir, apkNewVersionDir));
            // The full path is kept for the apkInstall click handler.
            apkNewVersionPath = FileUtils.combinePath(AppFolderDef.getPath("apk"), newApkVersion);
            findViewById(R.id.apkDir).setVisibility(View.VISIBLE);
            findViewById(R.id.apkInstall).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.apk).setOnClickListener(this);
        findViewById(R.id.apkInstall).setOnClickListener(this);
        // Registered last, after the views exist, because onMainThread touches the dialogs this
        // screen creates.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the server choice popup built from update_apk_server_menu_list and marks the current
     * choice by colouring its entry.
     */
    public void onClickRightImgView(View v) {
        Log.e(TAG, "onClickRightImgView");
        List<OptionMenu> menuItems = new ArrayList<>();
        String[] menuMsgs = getResources().getStringArray(R.array.update_apk_server_menu_list);
        for (String menuMsg : menuMsgs) {
            menuItems.add(new OptionMenu(menuMsg));
        }
        MyPopupMenuView menuView = new MyPopupMenuView(this);
        menuView.setOptionMenuTextSize(16);
        menuView.setMenuItems(menuItems);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.showAsDropDown(ivMenu, -100, 25);
        menuView.show(findViewById(R.id.app_bar_right_iv));
        MyOptionMenuView child = menuView.getMyOptionMenuView();
        // Entry 0 stands for isUpdateApkPath1 true and entry 1 for false, so the string array
        // needs at least two items.
        if (ConstDefine.isUpdateApkPath1) {
            ((CheckedTextView) (child.getChildAt(0))).setTextColor(getColor(R.color.footerTextColorNormal));
        } else {
            ((CheckedTextView) (child.getChildAt(1))).setTextColor(getColor(R.color.footerTextColorNormal));
        }
        menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // Only positions 0 and 1 change the global flag; any other position leaves it as
                // it was.
                switch (position) {
                    case 0:
                        ConstDefine.isUpdateApkPath1 = true;
                        break;
                    case 1:
                        ConstDefine.isUpdateApkPath1 = false;
                        break;
                }
                return true;
            }
        });
    }

    private ImageView ivMenu;
    protected String apkNewVersionPath;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button here is the only way out of the screen, because onBackPressed does
        // nothing.
        if (id == R.id.setting_back) {
            finish();
        } else if (id == R.id.apk) {
            // APK checks run only on builds where AppBuildUtils.isResAliyun() is true; other
            // builds just get a toast.
            if (AppBuildUtils.isResAliyun()) {
                checkApkUpdate();
            } else {
                ToastUtil.showTipMessage(this, "Apk更新只支持阿里云服务器的发布版本");
            }
        } else if (id == R.id.apkInstall) {
            if (!TextUtils.isEmpty(apkNewVersionPath)) {
                // Keeps the part of the path from the first occurrence of getRootDir() onward, so
                // the stored path must contain that directory name.
                String path = apkNewVersionPath.substring(apkNewVersionPath.indexOf(AppFolderDef.getRootDir()));
                File file = new File(path);
                install(file.getAbsolutePath());
            }
        }
    }

    /**
     * The spinner is skipped in silent mode; the result comes back later as a RES_CHECK event.
     */
    protected void checkResUpdate() {
        if (!mIsUpdateOnly)
            showProcessDlg();
        Update.checkRes();
    }

    protected void checkAndUpdateRes() {
        Update.checkAndUpdateRes();
    }

    /**
     * Online versions query Update.checkApkOurServer and others Update.checkApk; both answer with
     * an APK_CHECK event.
     */
    protected void checkApkUpdate() {

        FLog.log(TAG, "checkApkUpdate, mIsUpdateOnly=" + mIsUpdateOnly);
        if (!mIsUpdateOnly)
            showProcessDlg();
        FLog.log(TAG, "checkApkUpdate, 开始调用检查方法");
        if (Util.isOnlineVersion()) {
            Update.checkApkOurServer();
        } else {
            Update.checkApk();
        }
    }

    /**
     * Button 0 (retry) and button 1 (exit) reach dlgTapBtn under DLG_RETRY_ID, which calls
     * initResRetry or initResExit.
     */
    protected void showGetInitResInfoErrDlg() {
        YesNoDlg dlg = new YesNoDlg(this);
        dlg.setMsg(getString(R.string.netErrRetry));
        dlg.setBtnTitles(getString(R.string.retry), getString(R.string.exitApp));
        dlg.setId(DLG_RETRY_ID);
        dlg.show();
        mDialog = dlg;
    }

    /**
     * Asks whether to download the repair package of the given size; OK reaches dlgTapBtn as
     * DLG_ID_RES_FIX and starts fixRes. initSize is only logged.
     */
    protected void showGetFixResInfoDlg(long initSize, String size) {
        Log.e(TAG, "initSize:" + initSize);
        Log.e(TAG, "endTime:" + System.currentTimeMillis());
        dismissDlg(mDialog);
        YesNoDlg dlg = new YesNoDlg(this);
        dlg.setMsg(getString(R.string.initResDownloadInfo, size));
        dlg.setCallback(this);
        dlg.setId(DLG_ID_RES_FIX);
        dlg.setBtnTitles(getString(R.string.OK), getString(R.string.cancel));
        dlg.show();
        mDialog = dlg;
    }

    /**
     * The file label and sub progress bar are hidden because repair progress comes through the
     * InitResource callbacks at the end of the class, not through RES_LOAD events.
     */
    protected void fixRes() {
        showLoadingDlg(getString(R.string.downloadingResFiles), View.INVISIBLE, View.INVISIBLE);
        fixResGo();
    }

    protected void fixResGo() {
        InitResource.initResGo(this, this);
    }

    /**
     * Asks for the size of the repair package URL, waiting up to timeout.
     */
    protected long getInitFileSize(int timeout) {
        String url = InitResource.getFetchUrl();
        return getFileSize(url, timeout);
    }

    protected long getFileSize(String url, int timeout) {
        return HttpHelper.getFileSize(url, timeout);
    }

    protected void updateApk(UpdateCheckApkInfo info) {
        // APK downloads report one percentage, so the file label and sub bar stay hidden.
        showLoadingDlg(getString(R.string.downloadingApkFiles), View.INVISIBLE, View.INVISIBLE);
        Update.updateApk(info);
    }

    protected void updateApkOurServer(UpdateCheckApkInfo info) {
        showLoadingDlg(getString(R.string.downloadingApkFiles), View.INVISIBLE, View.INVISIBLE);
        Update.updateApkOurServer(info);
    }

    protected void updateRes(UpdateCheckResInfo info) {
        // Resource downloads report per-file progress, so the file label and sub bar are shown for
        // the RES_LOAD events.
        showLoadingDlg(getString(R.string.updating), View.VISIBLE, View.VISIBLE);
        Update.updateRes(info);
    }

    /**
     * Runs on the main thread, so dialogs can be touched directly. Update type APK_CHECK is an APK check
     * result, RES_CHECK a resource check result, APK_LOAD APK download progress and RES_LOAD resource download
     * progress. The latest event is kept in updateInfo, which the dialog callbacks later cast back
     * to the matching subclass.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(final UpdateInfo updateInfo) {
        // Stored before any branch so that dialog callbacks triggered by this event see it.
        this.updateInfo = updateInfo;
        if (updateInfo.getUpdateType() == UpdateInfo.UPDATE_TYPE_APK_CHECK) {
            FLog.log(TAG, "当前版本:3.0.165");
            FLog.log(TAG, "apk-check请求服务器返回版本信息:" + updateInfo.toString());
            dismissProcessDlg();
            if (updateInfo.getErrorNumber() == UpdateInfo.RESULT_OK) {
                FLog.log(TAG, "apk-check:确认更新对话框");
                UpdateCheckApkInfo apkInfo = (UpdateCheckApkInfo) updateInfo;
                if (apkInfo.isHaveNewVersion()) {
                    // In MainActivity the prompt shows only when that activity is in front on tab
                    // 0; SplashActivity never shows it here, and every other subclass always does.
                    if (this instanceof MainActivity) {
                        MainActivity ac = (MainActivity) this;
                        if (ac.isFront() && ac.getCurrIndex() == 0) {
                            showAckForUpdateDlg(DLG_ID_APP_UPDATE, getString(R.string.appUpdateTitle), getString(R.string.updateInfoDesc,
                                    "3.0.165",
                                    apkInfo.getBuildVersion(),
                                    apkInfo.getBuildUpdateDescription().contains("ffff") ? "" : apkInfo.getBuildUpdateDescription()), null, null);
                        }
                    } else if (!(this instanceof SplashActivity)) {
                        showAckForUpdateDlg(DLG_ID_APP_UPDATE, getString(R.string.appUpdateTitle), getString(R.string.updateInfoDesc,
                                "3.0.165",
                                apkInfo.getBuildVersion(),
                                apkInfo.getBuildUpdateDescription().contains("ffff") ? "" : apkInfo.getBuildUpdateDescription()), null, null);
                    }
                } else {
                    FLog.log(TAG, "apk-check:已经是最新版本");
                    // The up-to-date case calls the same hook as a cancelled update, and the toast
                    // appears only outside silent mode.
                    onNoUpdateApp();
                    if (!mIsUpdateOnly)
                        ToastUtil.showTipMessage(this, getString(R.string.apkVersionIsNewest));
                }
            } else {
                FLog.log(TAG, "apk-check:其它错误");
                // A failed check also calls onNoUpdateApp, so subclasses continue the same way as
                // when there is no update.
                onNoUpdateApp();
                if (!mIsUpdateOnly)
                    showErrDlg(getString(R.string.updateFail), 0L, null);
            }

        } else if (updateInfo.getUpdateType() == UpdateInfo.UPDATE_TYPE_RES_CHECK) {
            dismissProcessDlg();
            if (updateInfo.getErrorNumber() == UpdateInfo.RESULT_OK) {
                UpdateCheckResInfo checkResInfo = (UpdateCheckResInfo) updateInfo;
                if (checkResInfo.isHaveNewVersion()) {

                    // Bytes to megabytes with one or two decimals, e.g. 1572864 bytes gives "1.5"
                    // and 1300000 bytes gives 1.2398, shown as "1.24".
                    DecimalFormat fnum = new DecimalFormat("0.0#");
                    double totalSize = checkResInfo.totalSize * 1.0 / 1024 / 1024;
                    String mbSize = fnum.format(totalSize);

                    String tipInfo = String.format(getString(R.string.updateResInfo),
                            checkResInfo.MainVersion, checkResInfo.getUpdateNum(), mbSize);
                    // The resource prompt also gets the version list and the update size for
                    // UpdateResDlg; its button 0 starts updateRes through dlgTapBtn.
                    showAckForUpdateDlg2(DLG_ID_RES_UPDATE, getString(R.string.resUpdateTitle), tipInfo,
                            checkResInfo.versions, checkResInfo.getUpdateSize(), null);
                } else {
                    if (UpdateInfo.RESULT_ERROR != updateInfo.getErrorNumber()) {
                        if (!mIsUpdateOnly)
                            ToastUtil.showTipMessage(this, getString(R.string.resourceVersionIsNewest));
                        // Subclasses learn that there is nothing to update and can move on.
                        onNoUpdateRes();
                    } else {
                        String msg = updateInfo.getErrorMessage();
                        if (!mIsUpdateOnly)
                            ToastUtil.showTipMessage(this, StringUtils.isEmpty(msg) ? getString(R.string.updateFail) : msg);
                    }
                }
            } else {
                if (!mIsUpdateOnly)
                    showErrDlg(getString(R.string.updateFail), 0, null);
            }
        } else if (updateInfo.getUpdateType() == UpdateInfo.UPDATE_TYPE_APK_LOAD) {
            // Download events arrive many times; the loading dialog from updateApk or
            // updateApkOurServer must already exist.
            UpdateDownloadApkInfo downloadApkInfo = (UpdateDownloadApkInfo) updateInfo;
            // An error number of RESULT_ERROR marks a failed APK download.
            if (UpdateInfo.RESULT_ERROR == downloadApkInfo.getErrorNumber()) {
                dismissDlg(mLoadingDlg);
                showErrDlg(getString(R.string.updateFail), 0L, null);
            } else {
                if (!downloadApkInfo.isFinished()) {
                    mLoadingDlg.setPercentage(downloadApkInfo.getPercent());
                } else {
                    dismissDlg(mLoadingDlg);
                    // If installCheck had to request permission it returns false, and the install
                    // resumes in onRequestPermissionsResult with the path read from updateInfo.
                    boolean isCheck = installCheck();
                    if (isCheck) {
                        WebViewHelper.clearWebViewCache(this, null);
                        install(downloadApkInfo.getSaveApkFilePath());
                    }
                }
            }
        } else if (updateInfo.getUpdateType() == UpdateInfo.UPDATE_TYPE_RES_LOAD) {
            UpdateDownloadResInfo resInfo = (UpdateDownloadResInfo) updateInfo;
            if (UpdateInfo.RESULT_ERROR != resInfo.getErrorNumber()) {
                // Status SINGLE_START means a new file has started: the name is shown, then control falls
                // through to refresh progress. LOADING is progress only, COMPLETED means waiting for the
                // unzip, and UNZIP_OK means done.
                switch (resInfo.getStatus()) {
                    case UpdateDownloadResInfo.STATUS_SINGLE_START:
                        mLoadingDlg.setCurrentFile(getString(R.string.currentFile, FileUtils.getFileName(resInfo.getLoadingFile())));
                        // fall through: also refresh the progress
                    case UpdateDownloadResInfo.STATUS_LOADING:
                        mLoadingDlg.setData(resInfo.getTotalPercent(), resInfo.getLoadingFileIndex(), resInfo.getTotalFileCount());
                        mLoadingDlg.setSubPercentage(resInfo.getLoadingPercent());
                        break;
                    case UpdateDownloadResInfo.STATUS_COMPLETED:
                        ToastUtil.showTipMessage(this, getString(R.string.waiting_unzip));
                        break;
                    case UpdateDownloadResInfo.STATUS_UNZIP_OK:
                        dismissDlg(mLoadingDlg);
                        ToastUtil.showTipMessage(this, getString(R.string.updateAccomplish));
                        // The temp folder is cleared only on Aliyun resource builds.
                        if (AppBuildUtils.isResAliyun()) {
                            FileUtils.clearDir(AppFolderDef.getPath("temp"));
                        }
                        // Firmware files listed by the update are deleted before the subclass hook
                        // runs.
                        deleteFirmwareBin();
                        onEndUpdateRes();
                        break;
                }
            } else {
                dismissDlg(mLoadingDlg);
                // A VERSION_ERR ("needUpdateApp") message ends the resource update without the error dialog.
                if (StringUtils.isEmpty(resInfo.getMessage()) || !UpdateInfo.VERSION_ERR.equals(resInfo.getMessage())) {
                    showErrDlg(getString(R.string.updateFail), 0L, null);
                }
            }
        } else {
            FLog.log(TAG, "未知的更新类型。");
        }
    }

    /**
     * Reads firmware/update.txt from the language-specific web folder, deletes each listed path
     * below the root directory, then deletes the list file. Entries are split on "\r\n" only, so a
     * file using bare "\n" becomes one long entry. An entry such as "../x" resolves outside the
     * root and is skipped.
     */
    protected void deleteFirmwareBin() {
        String path = FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"), LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()), "firmware/update.txt");
        if (FileUtil.ExistFile(path)) {
            String msg = FileUtils.readTxtFile(path);
            String[] files = msg.split("\r\n");
            for (String file : files) {
                Log.e(TAG, "delete file:" + file);
                String target = FileUtils.combinePath(AppFolderDef.getRootDir(), file);
                if (!isInsideDir(AppFolderDef.getRootDir(), target)) {
                    Log.e(TAG, "skip file outside root dir:" + file);
                    continue;
                }
                boolean result = FileUtils.deleteFile(target);
                Log.e(TAG, "delete file result:" + result);
            }
            FileUtils.deleteFile(path);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
     * stops "/data/root2" from passing as inside "/data/root", and the root itself does not count
     * as inside. A null baseDir becomes "", which resolves to the working directory, and any
     * IOException makes the entry count as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    protected void dismissErrDlg() {
        dismissDlg(mErrDialog);
    }

    /**
     * Replaces any open error dialog; an empty message falls back to updateResDefErr. Callers here
     * pass id 0 and no callback, and any exception while showing is only printed.
     */
    protected void showErrDlg(String msg, long dlgId, IDlgBtnSelCallback callBack) {
        try {
            dismissErrDlg();
            AlertDlg dlg = new AlertDlg(UpdateActivity.this);
            dlg.setTitle(getString(R.string.error));
            dlg.setMsg(StringUtils.isEmpty(msg) ? getString(R.string.updateResDefErr) : msg);
            dlg.setCallback(callBack);
            dlg.setId(dlgId);
            dlg.show();
            mErrDialog = dlg;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread. Inside run the nested
     * dismissDlg executes at once, so the old dialog closes before the spinner takes its slot.
     */
    protected void showProcessDlg() {
        FLog.log(TAG, "showProcessDlg");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDlg(mDialog);
                    mDialog = new CircleIndicator(UpdateActivity.this);
                    mDialog.setCancelable(false);
                    mDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A fresh LoadDlg is created on every call, so any progress events must refer to the latest
     * mLoadingDlg.
     */
    protected void showLoadingDlg(String title, int currentFileViewVisibility, int subProgressBarVisibility) {
        try {
            dismissDlg(mLoadingDlg);
            mLoadingDlg = new LoadDlg(UpdateActivity.this);
            mLoadingDlg.setMsg(title);
            mLoadingDlg.setCurrentFileViewVisibility(currentFileViewVisibility);
            mLoadingDlg.setSubProgressBarVisibility(subProgressBarVisibility);
            mLoadingDlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null BtnTitle falls back to the "update" string. If showing fails, mDialog is cleared so
     * later dismissals skip it.
     */
    protected void showAckForUpdateDlg(long dlgId, String title, String msg, List versions, String BtnTitle) {
        try {
            dismissDlg(mDialog);
            YesNoDlg dlg = new YesNoDlg(UpdateActivity.this);
            dlg.setMsg(msg);
            dlg.setTitle(title);
            dlg.setBtnTitles(BtnTitle == null ? getString(R.string.update) : BtnTitle, getString(R.string.cancel));
            dlg.setId(dlgId);
            dlg.show();
            mDialog = dlg;
        } catch (Exception e) {
            e.printStackTrace();
            mDialog = null;
        }
    }

    /**
     * Button 1 downloads inside the app and button 2 opens the download URL in a browser;
     * dlgTapBtn handles both under DLG_ID_APP_DOWN_TYPE.
     */
    protected void showAckLoadApkDlg() {
        try {
            dismissDlg(mDialog);
            SparseArray<String> array = new SparseArray<>(3);
            array.put(0, getString(R.string.cancel));
            array.put(1, getString(R.string.update_load_apk_app));
            array.put(2, getString(R.string.update_load_apk_web));
            MoreBtnDlg dlg = new MoreBtnDlg(UpdateActivity.this, getString(R.string.update_load_apk_type_desc), array);
            dlg.setId(DLG_ID_APP_DOWN_TYPE);
            dlg.show();
            mDialog = dlg;
        } catch (Exception e) {
            e.printStackTrace();
            mDialog = null;
        }
    }

    /**
     * Three buttons: update, a second action and close; only index 0 starts the update in
     * dlgTapBtn, and every other index counts as cancel.
     */
    protected void showAckForUpdateDlg2(long dlgId, String title, String msg, List versions, long dataSize, String BtnTitle) {
        try {
            dismissDlg(mDialog);
            UpdateResDlg dlg = new UpdateResDlg(UpdateActivity.this);
            dlg.setMsg(msg);
            dlg.setTitle(title);
            dlg.setBtnTitles(BtnTitle == null ? getString(R.string.update) : BtnTitle, getString(R.string.groupUserYHMsgItemBtn), getString(R.string.close));
            dlg.setId(dlgId);
            dlg.SetVersion(versions);
            dlg.setSize(dataSize);
            dlg.show();
            mDialog = dlg;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the dialog passed in at call time, so a later change to the field does not change
     * what gets closed; null or hidden dialogs are ignored.
     */
    protected void dismissDlg(final Dialog dlg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
    }

    protected void dismissProcessDlg() {
        dismissDlg(mDialog);
    }

    /**
     * Hooks for subclasses, called after a finished resource update, on cancel or no update, and
     * from the retry dialog.
     */
    protected void onEndUpdateRes() {
    }

    //取消资源更新
    protected void onNoUpdateRes() {
    }

    //取消APP更新，
    protected void onNoUpdateApp() {
    }

    protected void initResExit() {
    }

    protected void initResRetry() {
    }

    /**
     * Empty on purpose so the back key cannot leave while an update dialog is up.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Alert taps only close mDialog. Yes/no taps are sorted by dialog id, and button 0 always
     * means confirm. Multi-button taps are handled only for the APK download choice.
     */
    @Override
    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
        switch (dlgType) {
            case BasicDlg.DLG_TYPE_ALERT:
                dismissProcessDlg();
                break;
            case BasicDlg.DLG_TYPE_YES_NO:
                dismissProcessDlg();
                // The dlgId arrives as a long and is narrowed to int to match the int dialog ids,
                // including the negative DLG_RETRY_ID.
                if (((int) dlgId) == DLG_RETRY_ID) {
                    if (btnIndex == 0) {
                        //重试
                        initResRetry();
                    } else {
                        //退出
                        initResExit();
                    }
                } else {
                    switch ((int) dlgId) {
                        case DLG_ID_RES_UPDATE:
                            if (btnIndex == 0) {
                                //更新资源
                                updateRes((UpdateCheckResInfo) updateInfo);
                            } else {
                                //取消更新
                                onNoUpdateRes();
                            }
                            break;
                        case DLG_ID_APP_UPDATE:
                            // The WebView cache is cleared before any APK download. Online
                            // versions download straight from their own server; others first ask
                            // how to download.
                            if (btnIndex == 0) {
                                //更新APP
                                WebViewHelper.clearWebViewCache(this, null);
                                if (Util.isOnlineVersion()) {
                                    updateApkOurServer((UpdateCheckApkInfo) updateInfo);
                                } else {
                                    showAckLoadApkDlg();
                                }
                            } else {
                                //取消更新APP
                                onNoUpdateApp();
                            }
                            break;
                        case DLG_ID_RES_FIX:
                            if (btnIndex == 0) {
                                //修复资源
                                fixRes();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case BasicDlg.DLG_TYPE_MORE:
                // The long dlgId is compared with the int constant after widening, so no cast is
                // needed here.
                if (DLG_ID_APP_DOWN_TYPE == dlgId) {
                    dismissProcessDlg();
                    if (btnIndex == 1) {
                        updateApk((UpdateCheckApkInfo) updateInfo);
                    } else if (btnIndex == 2) {
                        // Hands the download URL to any app that can view it, usually a browser.
                        Uri uri = Uri.parse(((UpdateCheckApkInfo) updateInfo).getDownloadUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Scans the apk folder for names like "acdp_3.0.170.apk" and keeps those for which
     * Util.compareVersion against version is positive. When several match, the last one in
     * listFiles order wins, and that order is not sorted. Returns null if version is empty or the
     * folder is missing, unreadable or empty.
     */
    protected String getNewApkPath(String version) {
        if (StringUtils.isEmpty(version)) return null;
        File file;
        try {
            if (AppFolderDef.getPath("apk") != null)
                file = new File(AppFolderDef.getPath("apk"));
            else return null;
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        if (file == null) return null;
        if (!file.exists()) return null;
        File[] files = file.listFiles();
        if (files == null) return null;
        if (files.length < 1) return null;
        // Up to four numeric parts after the prefix are accepted, e.g. acdp_3, acdp_3.0 or
        // acdp_3.0.165.1.
        Pattern pattern = Pattern.compile("acdp_\\d+(\\.\\d+){0,3}.apk");
        String[] filesName = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            filesName[i] = FileUtils.getFileName(files[i].getAbsolutePath());
        }
        String apkFileName = null;
        for (String fileName : filesName) {
            if (pattern.matcher(fileName).matches()) {
                if (Util.compareVersion(fileName.replace("acdp_", "").replace(".apk", ""), version) > 0) {
                    apkFileName = fileName;
                }
            }
        }
        return apkFileName;
    }

    /**
     * 安装一个apk文件
     */
    public void install(String url) {
        try {
            ToastUtil.showTipMessage(this, "准备安装");
            FLog.log(TAG, "准备安装");
            Log.e(TAG, "准备安装");
            File file = new File(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this, "com.lanmerel.femv2.FileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            FLog.log(TAG, "启动安装");
            Log.e(TAG, "启动安装");
            // The result is tagged INSTALL_APK_CODE, but onActivityResult acts only on
            // GET_UNKNOWN_APP_SOURCES.
            startActivityForResult(intent, INSTALL_APK_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showTipMessage(this, "安装失败");
            ToastUtil.showTipMessage(this, "失败原因：" + e.getMessage());
            FLog.log(TAG, "安装失败：" + e.getMessage());
            Log.e(TAG, "安装失败：" + e.getMessage());
        }
    }

    /**
     * 检查是否允许安装apk，没有权限时发起申请
     */
    protected boolean installCheck() {
        Log.e(TAG, "查检安装");
        FLog.log(TAG, "查检安装");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                //没有安装权限
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.REQUEST_INSTALL_PACKAGES,
                }, INSTALL_PACKAGES_CODE);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the unknown sources settings screen closes, the install is retried whatever the
        // result code, using the path from the last download event.
        if (GET_UNKNOWN_APP_SOURCES == requestCode) {
            install(((UpdateDownloadApkInfo) updateInfo).getSaveApkFilePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == INSTALL_PACKAGES_CODE) {
            // When granted, it installs the APK saved by the last download event; when denied on
            // Android O or later, it opens the unknown sources settings screen, whose return is
            // handled in onActivityResult.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                install((((UpdateDownloadApkInfo) updateInfo).getSaveApkFilePath()));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent2 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent2, GET_UNKNOWN_APP_SOURCES);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen language so this activity's resources use it,
        // then applies the same language to newBase.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
        LanguageChange.setLanguage(newBase, LanguageChange.getLanguage());
    }

    /**
     * From here on these are InitResource callbacks for fixRes; each one uses the mLoadingDlg
     * created there.
     */
    @Override
    public void startUnzip(String source, String dest) {
        mLoadingDlg.setMsg(getString(R.string.unzipping));
    }

    @Override
    public void startDownload(String from, String to) {

    }

    @Override
    public void progress(long total, int percent, int fileIndex, int fileCount, String currentFile) {
        // Only the overall percent and file counters are shown, matching the hidden sub bar and
        // file label.
        mLoadingDlg.setData(percent, fileIndex, fileCount);
    }

    @Override
    public void finished() {
        // A finished repair is followed at once by a normal resource check, so any newer resources
        // are offered next.
        dismissDlg(mLoadingDlg);
        ToastUtil.showTipMessage(this, getString(R.string.resFixSuccessful));
        checkResUpdate();

    }

    @Override
    public void error(String error) {
        // The loading dialog closes and the error text appears as a toast; there is no retry from
        // here.
        dismissDlg(mLoadingDlg);
        ToastUtil.showTipMessage(this, error);
    }
}
