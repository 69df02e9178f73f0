/*
 * Settings hub where each click handler opens its settings screen. onResume refreshes the server,
 * language, device-version and Bluetooth labels from shared data whenever the screen comes back.
 * Clearing the cache runs two jobs side by side: a background deletion of the CCDP_Web folder
 * followed by a resource update, and a WebView cache clear whose callback reports the result and
 * posts a RefreshWebView event. The activity is registered with AppContext on create and removed
 * on destroy, and its base context is wrapped with the chosen language.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.activity.tech.NotificationActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.RefreshWebView;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.support.WebViewHelper;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.SystemSettingsHelper;
import com.lanmerel.femv2.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    private static final String TAG = SettingActivity.class.getSimpleName();
    public LinearLayout ll_usb_wifi, clear_cache_ll, llAppNotification;
    public TextView mServerTv, blutoothSetting;
    public TextView langSettingView;
    public int version;
    /**
     * Static and set in onCreate. init reads it, and that is safe only because onResume always
     * follows onCreate.
     */
    private static SharedDataManager.SharedData mShare;
    private String serverName;
    CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        mShare = SharedDataManager.crop().getSharedData(SettingActivity.this);
        AppContext.getInstance().put(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void initView() {

        mServerTv = (TextView) findViewById(R.id.server_tv);
        langSettingView = (TextView) findViewById(R.id.langTextView);
        ll_usb_wifi = (LinearLayout) findViewById(R.id.ll_usb_wifi);
        blutoothSetting = (TextView) findViewById(R.id.tv_blutooth_setting);
        clear_cache_ll = (LinearLayout) findViewById(R.id.clear_cache_ll);
        llAppNotification = (LinearLayout) findViewById(R.id.ll_app_notification);
        // The notification row shows only when the language code contains zh.
        if (LanguageChange.getLanguage().contains("zh")) {
            llAppNotification.setVisibility(View.VISIBLE);
        } else {
            llAppNotification.setVisibility(View.GONE);
        }
    }

    private void init() {
        String server_text = getResources().getString(R.string.server, ServerConf.getServerName(SettingActivity.this));
        langSettingView.setText(getString(R.string.currentLanguage, LanguageChange.getCurrentUserLanguageName(AppContext.getInstance().getApplicationContext())));
        // The value is -1 when nothing is stored, and -1 hides the USB Wi-Fi row.
        version = mShare.get("current_version_number", -1);
        // A stored ACDP_II version shows the USB Wi-Fi row. Both branches set the same Bluetooth
        // title.
        if (ConstDefine.DeviceActionType.ACDP_II.getValue() == version) {
            ll_usb_wifi.setVisibility(View.VISIBLE);
            blutoothSetting.setText(getResources().getString(R.string.string_blutooth_profile_wifi_title));
        } else {
            ll_usb_wifi.setVisibility(View.GONE);
            blutoothSetting.setText(getResources().getString(R.string.string_blutooth_profile_wifi_title));
        }
        // switch_server defaults to true, so with no stored choice the Aliyun label shows.
        boolean isAliyun = SharedDataManager.crop().getSharedData(SettingActivity.this).get("switch_server", true);
        if (isAliyun) {
            mServerTv.setText(getResources().getString(R.string.string_switch_server_aliyun));
        } else {
            mServerTv.setText(getResources().getString(R.string.string_switch_server_lanmerel));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on the screens opened from here show up on return.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        AppContext.getInstance().popActivity(this);
        finish();
    }

    public void onClickDevBind(View v) {
        startActivity(new Intent(this, BindDevActivity.class));
    }

    public void onClickBackImg(View v) {
        finish();
    }


    public void onUsbSetWifi(View view) {
        startActivity(new Intent(this, UsbSetWifiActivity.class));
    }

    public void onChangeVersion(View view) {
        startActivity(new Intent(this, VersionChangeActivity.class));
    }

    public void onClickUpdate(View view) {
        startActivity(new Intent(this, UpdateActivity.class));
    }

    public void onSwitchServer(View view) {
        startActivity(new Intent(this, SwitchServerActivity.class));
    }

    public void changeLanguage(View view) {
        startActivity(new Intent(this, ChangeLanguageActivity.class));
    }

    public void onClickchangeNetwork(View view) {
        startActivity(new Intent(this, ChangeNetworkActivity.class));
    }

    public void onClickBlue(View view) {
        // AppContext is told to close its activities and clear its records before the connect-mode
        // screen opens.
        AppContext.getInstance().closeActivitis();
        AppContext.getInstance().clear();
        startActivity(new Intent(this, ConnectModeChoiceActivity.class));
    }

    public void onClickAppNotification(View v){
        startActivity(new Intent(this,NotificationActivity.class));

    }
public void onClickClearCache(View view){
    // Either path may hide the dialog: the three-second timer after the deletion job, or the
    // WebView clear callback.
    showProgressDlg();
    AppContext.getExecutorService().execute(new Runnable() {
        @Override
        public void run() {
            deleteCCDPWebFile();
            // deleteCCDPWebFile only queues its work, so this timer starts without waiting for the
            // deletion. Posting through a view runs the hide on the UI thread.
            clear_cache_ll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDlg();
                }
            }, 3*1000);
        }
    });
    WebViewHelper.clearWebViewCache(SettingActivity.this, new WebViewHelper.ClearWebViewCacheCallback() {
        @Override
        public void onResult() {
            dismissProgressDlg();
            ToastUtil.showTipMessage(SettingActivity.this,getString(R.string.clearCacheSuccess));
            RefreshWebView refreshWebView = new RefreshWebView();
            // Posted on the default EventBus so that RefreshWebView subscribers can react to the
            // cleared cache.
            EventBus.getDefault().post(refreshWebView);
        }

        @Override
        public void onError(String m) {
            dismissProgressDlg();
            ToastUtil.showTipMessage(SettingActivity.this,getString(R.string.clearCacheFailed));
        }
    });
}
    private void showProgressDlg() {
        DialogUtils.getInstance().showLoadTip(getString(R.string.clearCaching));
    }

    private void dismissProgressDlg() {
        DialogUtils.getInstance().hideTip();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup through this context uses the language from
        // LanguageChange.getLanguage().
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }

        public static void deleteCCDPWebFile() {
            AppContext.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileUtils.deleteDir(AppFolderDef.getPath("CCDP_Web"));
                    } catch (Exception e) {
                        // a failed deletion is ignored; resources are still re-checked below
                    } finally {
                        // The check and update are queued on the usb-serial library's thread pool
                        // only while Update.updateResources is false.
                        if(!Update.updateResources){
                            //开始批量更新
                            ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Update.checkAndUpdateRes();
                                }
                            });
                        }
                    }
                }
            });
        }


    private static final int REQUEST_IGNORE_BATTERY = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return with this code, a toast reports the current battery-optimization state,
        // whatever the result code.
        if (requestCode == REQUEST_IGNORE_BATTERY) {
            if (SystemSettingsHelper.isIgnoringBatteryOptimizations(this)) {
                Toast.makeText(this, "已成功忽略电池优化", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "未开启忽略电池优化，后台消息可能会有延迟", Toast.LENGTH_LONG).show();
            }
        }
    }
}
