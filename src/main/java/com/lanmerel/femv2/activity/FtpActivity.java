/*
 * Screen for starting and stopping an FTP service, showing the Wi-Fi status and the address of the
 * running server. On resume, a worker task checks Wi-Fi, updates the status views on the UI thread
 * and posts a GET_STATUS FtpServerMsg over EventBus. Replies flagged as coming from the server
 * arrive in onMainThread, which sets the description, the address and the button text. A tap on
 * the switch button acts on the button's current text: open, close, or go to Wi-Fi settings. The
 * isFront flag makes view updates from net callbacks and EventBus messages no-ops while the screen
 * is paused.
 */
package com.lanmerel.femv2.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.common.INetStateInterface;
import com.lanmerel.femv2.support.FtpServerMsg;
import com.lanmerel.femv2.support.FtpService;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.log.FLog;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FTP配置界面
 */

public class FtpActivity extends BaseActivity implements INetStateInterface {

    private static final String TAG = FtpActivity.class.getSimpleName();

    // 网络状态: 图标、提示文字
    private ImageView ivNetStatus;
    private TextView tvNetStatusDec;

    // 开启/关闭 按钮
    private TextView tvSwitchButton;
    private TextView tvFtpServerFuncDesc;

    private boolean isServerStarted = false;

    // 访问服务器IP地址 提示文字
    private TextView tvFtpServerAddress;

    /** 窗体是否已经在前端显示 */
    private boolean isFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp);
        // Both registrations last the whole lifetime and are removed in onDestroy, so callbacks
        // keep arriving while paused; isFront is what keeps them away from the views then.
        AppContext.addNetStateListener(this);
        EventBus.getDefault().register(this);

        TextView activity_title = (TextView) findViewById(R.id.activity_title);
        activity_title.setText(getString(R.string.ftpServer));
        ivNetStatus = (ImageView) findViewById(R.id.ftpServerNetStatus);
        tvNetStatusDec = (TextView) findViewById(R.id.wifiNameTextView);
        tvSwitchButton = (TextView) findViewById(R.id.switchButton);
        tvFtpServerFuncDesc = (TextView) findViewById(R.id.ftpServerFuncDesc);
        tvFtpServerAddress = (TextView) findViewById(R.id.ftpServerAddress);
        tvFtpServerAddress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String content = ((TextView)v).getText().toString();
                clipboardCopy(FtpActivity.this, content);
                ToastUtil.showTipMessage(FtpActivity.this
                        , getString(R.string.ftp_server_address_copy));
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFront is set before the task starts so the setNetStatus calls it posts back are not
        // ignored.
        isFront = true;
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final boolean isNetOK = AppContext.isWifiEnable();
                // With Wi-Fi off only the offline status is shown, and the task ends here without
                // asking the service for its status.
                if (!isNetOK) {
                    FtpActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNetStatus(false, null);
                        }
                    });
                    return;
                }
                // The Wi-Fi name is read on the worker thread and handed to the UI thread through
                // a final local.
                final String ssid = NetworkUtil.getWifiName(FtpActivity.this);
                // 网络状态提示文字 改变
                FtpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNetStatus(isNetOK, ssid);
                    }
                });

                // Marking the message as not from the server matters because this activity is
                // itself subscribed to FtpServerMsg, and onMainThread skips such messages.
                FtpServerMsg ftpServerMsg = new FtpServerMsg();
                ftpServerMsg.setFromServer(false);
                if (isNetOK) {
                    // The GET_STATUS control asks for the current status; the reply is handled in
                    // onMainThread.
                    ftpServerMsg.setServerCtrl(FtpServerMsg.FTP_SERVER_CTRL_GET_STATUS);
                    FLog.log(TAG
                            , "onResume"
                            , "请求FTP服务状态");
                } else {
                    ftpServerMsg.setServerCtrl(FtpServerMsg.FTP_SERVER_CTRL_STOP);
                }
                EventBus.getDefault().post(ftpServerMsg);
            }
        });
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so replies and net callbacks delivered from here on leave
        // the views untouched until the next onResume.
        isFront = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.removeNetStateListener(this);
        EventBus.getDefault().unregister(this);
    }

    public void onClickBackImg(View view) {
        finish();
    }

    /**
     * 开启/关闭 按钮点击响应
     * @param v
     */
    public void onSwitchButtonClick(View v) {
        // The action is chosen by comparing the button text with the localized open and close
        // strings. Any other text, such as the enable-network text set when Wi-Fi is off, opens
        // the system Wi-Fi settings. The new text is set right away, before any reply; a later
        // STARTED or STOPPED reply in onMainThread overwrites it.
        TextView btn = (TextView) v;
        if (getString(R.string.ftp_server_open).equals(btn.getText().toString())) {
            switchFtpServer(true);
            btn.setText(getString(R.string.ftp_server_close));
        } else if (getString(R.string.ftp_server_close).equals(btn.getText().toString())) {   // 关闭
            switchFtpServer(false);
            btn.setText(getString(R.string.ftp_server_open));
        } else {     // 前往网络配置
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * 网络断开
     */
    @Override
    public void netDisconnected() {
        // Losing Wi-Fi goes through the offline branch of setNetStatus, which also sends a stop
        // request.
        setNetStatus(false, null);
    }

    @Override
    public void netConnected(String wifiName, String mac, String bssid) {
        // An empty or null name still takes a connected branch of setNetStatus.
        setNetStatus(true, wifiName);
    }

    @Override
    public void netConnected() {
        // This overload has no Wi-Fi name and shows the same offline state as netDisconnected,
        // stop request included.
        setNetStatus(false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(FtpServerMsg ftpServerMsg) {
        // Replies that arrive while paused are dropped; onResume asks for the status again
        // instead.
        if (isFront == false)
            return;
        try {
            // Messages posted by this activity also reach this subscriber and are skipped here.
            if (ftpServerMsg.isFromServer()) {
                FLog.log(TAG
                        , "onMainThread"
                        , "FTP服务状态回复:" + ftpServerMsg.getServerStatus());
                switch (ftpServerMsg.getServerStatus()) {
                    case FtpServerMsg.FTP_SERVER_STATE_STARTED: {
                        tvFtpServerFuncDesc.setText(getString(R.string.ftp_server_address_hint));
                        tvFtpServerAddress.setText(String.format(Locale.ENGLISH
                                , "ftp://%s:%d"
                                , ftpServerMsg.getBindAddress()
                                , ftpServerMsg.getBindPort()));
                        tvFtpServerAddress.setVisibility(View.VISIBLE);
                        tvSwitchButton.setText(getString(R.string.ftp_server_close));
                    } break;
                    case FtpServerMsg.FTP_SERVER_STATE_STOPPED: {
                        tvFtpServerFuncDesc.setText(getString(R.string.ftp_server_func_desc));
                        tvFtpServerAddress.setText("");
                        tvFtpServerAddress.setVisibility(View.GONE);
                        // Once stopped, the button offers to open the server only when Wi-Fi is
                        // on, and otherwise to enable the network, matching the three cases in
                        // onSwitchButtonClick.
                        if(AppContext.isWifiEnable())
                            tvSwitchButton.setText(getString(R.string.ftp_server_open));
                        else
                            tvSwitchButton.setText(getString(R.string.ftp_server_enable_net));
                    } break;
                    default: break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no clipboard service the copy is skipped without error, and exceptions are only
     * printed, so the caller's tip is shown either way.
     */
    private void clipboardCopy(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null)
                return;
            ClipData clipData =  ClipData.newPlainText(null, text);
            cm.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置网络状态(按钮及提示文字)
     *
     * @param isConnected 是否已连接Wi-Fi
     * @param WIFIName Wi-Fi名称, 当isConnected为true时有效
     */
    private void setNetStatus(boolean isConnected, String WIFIName) {
        // Ignored while paused, so network changes during that time only show after onResume runs
        // its check again.
        if (isFront == false)
            return;
        FLog.log(TAG, "setNetStatus", "设置WIFI网络状态(按钮及提示文字)");
        // The address is hidden on every call and only reappears after a STARTED reply. Because
        // onResume calls this before posting GET_STATUS, a running server briefly shows "open"
        // until its reply arrives.
        tvFtpServerAddress.setVisibility(View.GONE);
        if (isConnected && !StringUtils.isEmpty(WIFIName)) {
            ivNetStatus.setImageDrawable(getDrawable(R.mipmap.wifi_state_on));
            tvNetStatusDec.setText(getString(R.string.ftp_server_network_connected, WIFIName));
            tvNetStatusDec.setTextColor(getResources().getColor(R.color.footerTextColorNormal));
            tvSwitchButton.setText(getString(R.string.ftp_server_open));
            tvFtpServerFuncDesc.setText(getString(R.string.ftp_server_func_desc));
        } else if (isConnected && StringUtils.isEmpty(WIFIName)) {
            ivNetStatus.setImageDrawable(getDrawable(R.mipmap.wifi_state_on));
            tvNetStatusDec.setText(getString(R.string.ftp_server_network_connected, WIFIName));
            tvNetStatusDec.setTextColor(getResources().getColor(R.color.footerTextColorNormal));
            tvSwitchButton.setText(getString(R.string.ftp_server_open));
            tvFtpServerFuncDesc.setText(getString(R.string.ftp_server_func_desc));
        } else {
            ivNetStatus.setImageDrawable(getDrawable(R.mipmap.wifi_state_off));
            tvNetStatusDec.setText(getString(R.string.ftp_server_net_unavailable));
            tvNetStatusDec.setTextColor(Color.BLACK);
            tvSwitchButton.setText(getString(R.string.ftp_server_enable_net));
            // The offline branch also sends a stop request, so losing Wi-Fi stops the server while
            // this screen is in front.
            switchFtpServer(false);
            tvFtpServerFuncDesc.setText(getString(R.string.ftp_server_func_desc));
        }
    }

    /**
     * Every call both starts the service with the control in the intent and posts the same control
     * on EventBus. The button text is handled by the callers.
     */
    private void switchFtpServer(boolean isOpen) {
        FLog.log(TAG, "switchFtpServer", "开启/关闭FTP服务:" + isOpen);
        // The service is started for both open and close, before the control message is posted;
        // the root directory is passed as the "root_path_key" extra. A service this start creates
        // registers after the message is posted, so the start also carries the control.
        Intent intent = new Intent(FtpActivity.this, FtpService.class);
        intent.putExtra("root_path_key", AppFolderDef.getRootDir());
        intent.putExtra(FtpService.SERVER_CTRL_KEY, isOpen ? FtpServerMsg.FTP_SERVER_CTRL_START : FtpServerMsg.FTP_SERVER_CTRL_STOP);
        startService(intent);

        FtpServerMsg ftpServerMsg = new FtpServerMsg();
        ftpServerMsg.setFromServer(false);
        // The START control asks the service to start and STOP asks it to stop.
        ftpServerMsg.setServerCtrl(isOpen
                ? FtpServerMsg.FTP_SERVER_CTRL_START
                : FtpServerMsg.FTP_SERVER_CTRL_STOP);
        EventBus.getDefault().post(ftpServerMsg);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen app language so this activity's resources resolve
        // in that locale.
        super.attachBaseContext(YhContextWrapper.wrap(newBase
                , LanguageChange.getLanguage()));
    }
}
