/*
 * Sends Wi-Fi settings (SSID, password and security type) to a Bluetooth LE device through a bound
 * Ble service, then waits for the device to report the result. onCreate binds the service, and its
 * connection callback connects to the device address. The start button proceeds only after
 * bleStatusChange has reported status 5. Each sent frame is resent every 6 s until a reply
 * arrives, while a background thread fills a progress bar whose end counts as a timeout.
 * bleRecvData rebuilds reply frames and acts on their type byte; success, or a UDP discovery
 * broadcast naming the same device, opens BindDevActivity and finishes.
 */
package com.lanmerel.femv2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import buffer.IoBuffer;

import com.lanmerel.ble.Ble;
import com.lanmerel.ble.BleTransCallback;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.RegisterActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.device.mode.DeviceInfos;
import com.lanmerel.femv2.net.HostPot;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.ui.CustomProgressDialog;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.Utility;
import com.lanmerel.log.FLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

/**
 * Function: 蓝牙配网
 */
public class ConnectBluetoothActivity extends BaseActivity implements BleTransCallback {

    /**
     * Intent extra keys that onCreate reads to get the device name shown on screen and the address
     * passed to Ble.connect.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * Service and characteristic UUIDs passed to Ble.connect; sending and receiving use the same
     * characteristic string.
     */
    public static final String SERVER_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String SEND_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String RECV_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Payload that readBtProfile places after the 7-byte header to ask the device for its stored
     * Wi-Fi profile; its length, 3, goes into the frame's length field.
     */
    private static final byte[] WIFI_CONFIGURED_DATA={(byte)0xC0,7,0};
    String mDeviceName;
    String mDeviceAddress;
    public EditText mWifiNameEt;
    public EditText mPwsEt;
    public static String wifiname = "";
    public static String wifipassword = "";
    public TextView mStartBtn;
    public TextView entryType;
    public ImageView mEyeImg;
    public ProgressBar progressBar;
    public TextView mBluetoothNameTv;
    public TextView bluetoothSendCmdTv;
    public TextView bluetoothSendCmdedTv;
    public TextView bluetoothconnectTv;
    public TextView bluetoothconnectedTv;
    public TextView bluetoothconnectFailTv;
    public TextView jumpTv;
    CustomProgressDialog mDialog;
    Timer mTimer;
    private TextView bluetoothconnectnotice;
    private TextView bluetoothconnectnoticetitle;
    /**
     * Toggled by passwordCharactersVisibility; true means the password is shown as plain text.
     */
    boolean isPasswordShown = false;
    private Context mContext;
    private Handler mHandler;
    private String TAG = ConnectBluetoothActivity.class.getSimpleName();
    /**
     * Progress step shared by the thread in runProgressBar and the main thread; reaching 100 means
     * the wait has timed out.
     */
    private int count = 0;
    /**
     * Read from the FIRST_IN extra; when false the skip link is hidden, and the value is forwarded
     * to RegisterActivity and BindDevActivity.
     */
    private boolean isFirstIn = false;
    /**
     * Send failures counted against MAX_RETRY_COUNT in bleStatusChange; reset only when a new run
     * starts from the start button.
     */
    private int retryCount = 0;
    /**
     * Stops the progress thread at its next loop check; cleared when a run starts and set again by
     * cancelDataToDev, showTipDialog type -1 and onDestroy.
     */
    private boolean isStopProgress = false;
    /**
     * Set by replies that end resending; delaySend checks it before resending, and sendDataToDev
     * clears it on every send.
     */
    private boolean isReceiveData = false;
    /**
     * True while a configuration run is under way; it blocks a second start and is cleared by
     * final replies and failure paths.
     */
    private boolean isPeiWanging = false;
    /**
     * Number of resends allowed after failed sends before the reconnect dialog is shown.
     */
    private final int MAX_RETRY_COUNT = 3;
    /**
     * Wait in milliseconds between a send and the resend that delaySend schedules.
     */
    private final int DEF_RESEND_DELAY_TIME = 6000;
    private String[] contextMenuItems;
    /**
     * Marks the flow as finished: set on success, on disconnect and on link errors. While it is
     * set, sendDataToDev does nothing, the UDP receiver removes itself and settingWifiOkAndNext
     * returns early.
     */
    private boolean isEndBindDev = false;
    /**
     * Set when the progress bar runs out, so a pending delaySend does not resend.
     */
    private boolean isTimeout = false;
    /**
     * When set, cancelDataToDev leaves the failure text visible instead of hiding it.
     */
    private boolean isShowFailureTextView = false;
    /**
     * Service binding state, updated from the ServiceConnection callbacks and checked before a run
     * starts.
     */
    private AtomicBoolean isBindServer = new AtomicBoolean(false);
    /**
     * Guards unRegUdpReceiver so unregisterReceiver is called only after regUdpReceiver.
     */
    private boolean isBindReceiver;
    private BusinessStateDlg stateDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result stays cancelled; nothing in this class sets another result.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_bluetooth_connect);
        initView();
        // Security type labels offered by the entryType popup; getSendBytes later matches the
        // chosen label.
        contextMenuItems = getResources().getStringArray(R.array.encryption);

        TextView activity_title = findViewById(R.id.activity_title);
        activity_title.setText(getString(R.string.settingCCDP));

        bluetoothconnectnotice = findViewById(R.id.bluetoothconnectnotice);
        bluetoothconnectnoticetitle = findViewById(R.id.bluetoothconnectnoticetitle);
        mContext = this;
        mHandler = new Handler();
        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        setOnclick();

        if (getIntent() != null) {
            isFirstIn = getIntent().getBooleanExtra("FIRST_IN", false);
        }

        if (!isFirstIn) {
            jumpTv.setVisibility(View.GONE);
        }
        // Adds this activity to the app's activity stack, so popThis can later pop and finish it.
        AppContext.getInstance().put(this);
        mPwsEt.setText("");
        String wifiName = mWifiNameEt.getText().toString().trim();
        String wifiPwd = mPwsEt.getText().toString().trim();
        if (!StringUtils.isEmpty(wifiName) && !StringUtils.isEmpty(wifiPwd)) {
            isNeedShowLoading = true;
        }
        // Binding creates the BLE service if needed; the device connection starts only in
        // onServiceConnected, so nothing can be sent before that callback.
        Intent bleIntent = new Intent(this, Ble.class);
        bindService(bleIntent, mBleServiceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog shown here is closed when bleStatusChange reports status 5.
        if (isNeedShowLoading) {
            showLoadDialog();
        }
        isNeedShowLoading = false;
        mBluetoothNameTv.setText(mDeviceName);
        HostPot.isWifiApOpen(this);
        // Fills the SSID field from the phone's current Wi-Fi network. This runs on every resume
        // and overwrites whatever the user typed.
        if (AppContext.isWifiEnable()) {
            mWifiNameEt.setText(NetworkUtil.getWifiName(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases everything the flow may hold: the tip dialog, the BLE callback and binding, the
        // UDP receiver, the status dialog and the progress thread. It also drops tasks already
        // queued on mHandler.
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        unBindBleServer();
        unRegUdpReceiver();
        dismissProcessState();
        // isStopProgress is set before cancelProgressBar, so the thread also leaves its loop at
        // the next check.
        isStopProgress = true;
        cancelProgressBar();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The back key is ignored. The screen is left only through the back image (popThis), the
     * reconnect dialog or a successful configuration.
     */
    @Override
    public void onBackPressed() {
    }

    public void initView() {
        mBluetoothNameTv = findViewById(R.id.smartconfig_device_name_field);
        mWifiNameEt = findViewById(R.id.smartconfig_network_name_field);
        mPwsEt = findViewById(R.id.smartconfig_network_pass_field);
        mStartBtn = findViewById(R.id.start_btn);
        entryType = findViewById(R.id.entryType);
        mEyeImg = findViewById(R.id.smartconfig_network_pass_eye);
        progressBar = findViewById(R.id.smartconfig_progressbar);
        bluetoothSendCmdTv = findViewById(R.id.bluetoothSendCmdTv);
        bluetoothSendCmdedTv = findViewById(R.id.bluetoothSendCmdedTv);
        bluetoothconnectTv = findViewById(R.id.bluetoothconnectTv);
        bluetoothconnectedTv = findViewById(R.id.bluetoothconnectedTv);
        bluetoothconnectFailTv = findViewById(R.id.bluetoothconnectFailTv);
        jumpTv = findViewById(R.id.jumpTv);
    }

    /**
     * Once the service is bound, this activity becomes its callback target and the connection to
     * the device starts. Status changes and data then arrive through bleStatusChange and
     * bleRecvData.
     */
    private ServiceConnection mBleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "onServiceConnected");
            isBindServer.set(true);
            // The binder is the service's local binder, so the service object is used directly
            // within this process.
            mBle = ((Ble.LocalBinder) service).getService();
            mBle.setCallback(ConnectBluetoothActivity.this);
            //连接蓝牙
            mBle.connect(mDeviceAddress, SERVER_UUID, SEND_UUID, RECV_UUID);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected");
            isBindServer.set(false);
        }
    };

    private Ble mBle;

    /**
     * Clearing the callback before disconnecting stops further status or data callbacks from
     * reaching this activity. Several paths call this method (success, reconnect dialog,
     * onDestroy), and unbindService throws IllegalArgumentException when the connection is no
     * longer bound, so each step is wrapped in a try block.
     */
    private void unBindBleServer() {
        if (mBle != null) {
            try {
                mBle.setCallback(null);
                mBle.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (mBleServiceConnection != null) {
                unbindService(mBleServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isBindServer.set(false);
    }


    /**
     * Listens for the app's UDP discovery broadcast, which is a second way to learn that the
     * device has joined the network. It is registered when a run starts, and only if it is not
     * registered yet.
     */
    private void regUdpReceiver() {
        IntentFilter mIntFilter = new IntentFilter();
        mIntFilter.addAction("udp_dev_discover_event");
        // From Android S onward, the registerReceiver overload that takes an export flag is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerReceiver(mReceiver, mIntFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, mIntFilter);
        }
        isBindReceiver = true;
    }

    private void unRegUdpReceiver() {
        if (isBindReceiver) {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        }
        isBindReceiver = false;
    }

    /**
     * Each broadcast carries a DeviceInfos map. If any entry's name equals the BLE device name
     * from the intent, the device counts as configured and the flow moves on without waiting for
     * the Bluetooth reply.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle mBundle = intent.getExtras();
            String mAction = intent.getAction();
            if (null != mBundle && null != mAction
                    && mAction.equals("udp_dev_discover_event")
                    && null != mBundle.getSerializable("udp_dev_discover_key")) {

                // After the flow has ended, the receiver removes itself on the next broadcast
                // rather than at the moment the flag was set.
                if (isEndBindDev) { //结束则直接退出
                    unRegUdpReceiver();
                    return;
                }
                DeviceInfos mDinfos = (DeviceInfos) mBundle
                        .getSerializable("udp_dev_discover_key");
                ConcurrentMap<String, DeviceInfo> maps = mDinfos.getMaps();

                if (maps != null && maps.size() > 0) {
                    Set<Map.Entry<String, DeviceInfo>> sets = maps.entrySet();
                    String name = null;
                    for (Map.Entry<String, DeviceInfo> entry : sets) {
                        name = entry.getValue().getName();
                        if (name.equals(mDeviceName)) {
                            //发现名称相符的设备，则结束扫描
                            unRegUdpReceiver();
                            // settingWifiOkAndNext repeats the unregister and unbind. Both methods
                            // handle a second call: the first is guarded by isBindReceiver, the
                            // second catches exceptions.
                            unBindBleServer();
                            settingWifiOkAndNext();
                            break;
                        }
                    }
                }
            }
        }
    };


    /**
     * Opens RegisterActivity with FIRST_IN passed through; this screen stays on the stack.
     */
    public void onClickJumpStep(View view) {
        //跳过下一步
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("FIRST_IN", isFirstIn);
        startActivity(intent);
    }

    public void onClickBackImg(View v) {
        popThis();
    }

    private void popThis() {
        // Removes this activity from the app's activity stack and finishes whatever instance the
        // stack returned.
        Activity activity = AppContext.getInstance().popActivity(this);
        if (activity != null) activity.finish();
    }

    /**
     * Switches between plain and masked password text; a null transformation method shows the
     * characters as typed. The cursor is then put back after the last character.
     */
    public void passwordCharactersVisibility(View view) {
        isPasswordShown = !isPasswordShown;
        if (isPasswordShown) {
            mPwsEt.setTransformationMethod(null);
            mEyeImg.setImageResource(R.drawable.eye_icon_visible);
        } else {
            mEyeImg.setImageResource(R.drawable.eye_icon_invisible);
            mPwsEt.setTransformationMethod(new PasswordTransformationMethod());
        }
        CharSequence text = mPwsEt.getText();
        if (!TextUtils.isEmpty(text)) {
            mPwsEt.setSelection(text.length());
        }
    }

    private void showLoadDialog() {
        // Any earlier loading dialog is cancelled first, so the dialogs do not stack.
        closeDialog();
        loadDialog = new Dialog(mContext, R.style.CustomDialog);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_hex_process,
                null);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.hex_process_tv);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.hex_process_img);
        tipTextView.setText(getString(R.string.paireingBluetooth));
        loadDialog.setContentView(v);
        WindowManager.LayoutParams params = loadDialog.getWindow().getAttributes();
        params.width = (int) mContext.getResources().getDimension(R.dimen.x750);
        params.height = (int) mContext.getResources().getDimension(R.dimen.y550);
        loadDialog.getWindow().setAttributes(params);
        loadDialog.setCancelable(false);
        // The image background must be an AnimationDrawable for this cast to succeed; the
        // animation runs while the non-cancelable dialog is shown.
        AnimationDrawable spaceshipAnimation = (AnimationDrawable) spaceshipImage
                .getBackground();
        spaceshipAnimation.start();
        loadDialog.show();
    }

    private void closeDialog() {
        if (loadDialog != null) {
            loadDialog.cancel();
            loadDialog = null;
        }
    }

    private void setOnclick() {
        this.mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Clears any profile-read state, so statuses 6 and 7 are again handled as part of
                // a configuration send.
                isReadProfile = false;
                // isBleConected becomes true only after status 5. Until then a type -2 tip is
                // shown; its button only closes the dialog, but showing it also resets the send
                // UI.
                if (!isBleConected) {
                    showTipDialog(getString(R.string.conecttingble), -2);
                    return;
                }
                String wifiName = mWifiNameEt.getText().toString().trim();
                String wifiPwd = mPwsEt.getText().toString().trim();
                if (StringUtils.isEmpty(wifiName)
                        || StringUtils.isEmpty(wifiPwd)) {
                    ToastUtil.showLongMessage(mContext, getString(R.string.wifiNameOrPwdNul));
                    return;
                }
                try {
                    // A dot or asterisk in either field stops the run (see isSpecialChar).
                    if (isSpecialChar(wifiName) || isSpecialChar(wifiPwd)) {
                        showTipDialog(getString(R.string.bluetoothDevConnectwrongstring), -2);
                        return;
                    }
                    // A second tap while a run is in progress only shows a wait message.
                    if (isPeiWanging) {
                        ToastUtil.showTipMessage(mContext, getString(R.string.bluetoothDevConnectWifi_wait));
                        return;
                    }
                    if (!isPeiWanging) {
                        isPeiWanging = true;
                        showProcessState(getString(R.string.bluetoothSendCmd));
                        bluetoothconnectnotice.setVisibility(View.GONE);
                        bluetoothconnectnoticetitle.setVisibility(View.GONE);
                        //先判断蓝牙状态
                        if (!isBindServer.get() || (bleStatus != 5 &&
                                bleStatus != 6 &&
                                bleStatus != 7 &&
                                bleStatus != 100)) {
                            // Reached when the service is unbound or the last status is not 5, 6,
                            // 7 or 100. The run is undone, and the type -1 dialog unbinds the
                            // service at once and closes the screen when confirmed.
                            Log.e(TAG, "蓝牙不可用: bleStatus=" + bleStatus + ", !isBindServer.get() " + !isBindServer.get());
                            isPeiWanging = false;
                            dismissProcessState();
                            showTipDialog(getString(R.string.ble_req_reconn), -1);
                            return;
                        }
                        showProcessState(getString(R.string.smartConfigStart));
                        // The button label decides the action: with the start label a new run
                        // begins, and any other label cancels. cancelDataToDev always puts the
                        // start label back.
                        if (mStartBtn.getText().toString().equals(
                                getString(R.string.smartConfigStart))) {
                            // A new run resets the progress counter, the retry budget and the
                            // failure text before the progress thread starts and the first frame
                            // is sent.
                            count = 0;
                            retryCount = 0;
                            isStopProgress = false;
                            isShowFailureTextView = false;
                            bluetoothSendCmdedTv.setVisibility(View.GONE);
                            bluetoothconnectTv.setVisibility(View.GONE);
                            bluetoothconnectedTv.setVisibility(View.GONE);
                            bluetoothconnectFailTv.setVisibility(View.GONE);
                            runProgressBar();
                            if (!isBindReceiver) regUdpReceiver();
                            sendDataToDev();
                        } else {
                            cancelDataToDev();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the checks or by starting the run are caught and
                    // dropped.
                    e.toString();
                }
            }
        });

        this.entryType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                showPopUpwindows();
            }
        });
    }

    /**
     * Builds the security-type popup from contextMenuItems. Only the first three positions update
     * the entryType label, which getSendBytes later turns into the style byte.
     */
    private void showPopUpwindows() {
        clearFocus();
        MyPopupMenuView menuView = new MyPopupMenuView(this);
        menuView.setOptionMenuTextSize(16f);
        List<OptionMenu> menuItems = new ArrayList<>();
        for (String contextMenuItem : contextMenuItems) {
            menuItems.add(new OptionMenu(contextMenuItem));
        }
        menuView.setMenuItems(menuItems);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.show(findViewById(R.id.entryType));
        menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                if (0 == position || 1 == position || 2 == position) {
                    ((TextView) findViewById(R.id.entryType)).setText(contextMenuItems[position]);
                }
                return true;
            }
        });
    }

    /**
     * Hides the soft keyboard and removes focus from both input fields.
     */
    private void clearFocus() {
        // clear focus
        dismissKeyboard();
        mWifiNameEt.clearFocus();
        mPwsEt.clearFocus();
    }

    private void dismissKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Builds the 77-byte configuration frame: bytes 0xa5 0x5a, a zero short, 0xc0, the length
     * short 0x45, then a 69-byte payload and a checksum byte, so 7 + 69 + 1 = 77. The payload is
     * 0xc0 0x06, the SSID length, the SSID padded to 32 bytes, the password length, the password
     * padded to 32 bytes and the style byte. Returns null, after a message, when a field is empty
     * or longer than 32 bytes.
     */
    private byte[] getSendBytes() {
        String wifiSsid = mWifiNameEt.getText().toString().trim();
        String wifiPwd = mPwsEt.getText().toString().trim();

        if (StringUtils.isEmpty(wifiSsid) || StringUtils.isEmpty(wifiPwd)) {
            ToastUtil.showTipMessage(this, getString(R.string.wifiNameOrPwdNul));
            return null;
        }
        // Lengths are counted in bytes of the platform default charset, not in characters, so an
        // SSID with multi-byte characters can exceed 32 with fewer than 32 characters.
        byte[] namebyte = wifiSsid.getBytes();
        byte[] pswByte = wifiPwd.getBytes();
        if (namebyte.length > 32 || pswByte.length > 32) {
            showTipDialog(getString(R.string.bluetoothDevConnectTooLong), 0);
            return null;
        }
        int style = 0;// 0x00：无密码，即开放的网络 0x01：WEP 0x02：WPA/WPA2
        // The label set from the popup is matched literally; any label other than OPEN or WEP,
        // including an empty or translated one, gives style 2.
        String type = entryType.getText().toString();
        switch (type) {
            case "OPEN":
                style = 0;
                break;
            case "WEP":
                style = 1;
                break;
            case "WPA_WPA2":
            default:
                style = 2;
                break;
        }
        // Fixed 32-byte fields: the value is written at the start and the rest stays zero, and the
        // length byte written before each field gives the used part.
        IoBuffer nameb = IoBuffer.allocate(32);
        IoBuffer pswb = IoBuffer.allocate(32);

        nameb.put(namebyte);
        IoBuffer sendBuffer = IoBuffer.allocate(77);
        sendBuffer.put((byte) 0xa5);
        sendBuffer.put((byte) 0x5a);
        sendBuffer.putShort((short) 0);
        sendBuffer.put((byte) 0xc0);
        // 0x45 = 69 is the payload size: 2 bytes (0xc0 0x06) + 1 + 32 + 1 + 32 + 1 style byte.
        sendBuffer.putShort((short) 0x45);
        sendBuffer.put((byte) 0xc0);
        sendBuffer.put((byte) 0x06);
        sendBuffer.put((byte) (namebyte.length));
        sendBuffer.put(nameb.array());
        if (pswByte == null) {
            sendBuffer.put((byte) 0x00);
            sendBuffer.put(pswb.array());
        } else {
            pswb.put(pswByte);
            sendBuffer.put((byte) pswByte.length);
            sendBuffer.put(pswb.array());
        }
        sendBuffer.put((byte) style);
        // The checksum covers every byte written so far, positions 0 to 75, and is stored at
        // position 76.
        byte data = checksum(sendBuffer.array(), 0, sendBuffer.position());
        sendBuffer.put(data);
        sendBuffer.flip();
        return sendBuffer.array();
    }

    /**
     * Adds the unsigned bytes in [start, end), keeps the low 8 bits and negates them, so the
     * covered bytes plus the checksum sum to 0 modulo 256. Example: 0xa5 + 0x5a = 0xff; (byte)
     * 0xff is -1; 0 - (-1) = 1; 0xff + 0x01 = 0x100, which is 0 modulo 256. Null data yields 0.
     */
    public static byte checksum(byte[] data, int start, int end) {
        if (data == null) {
            return 0;
        } else {
            int crc = 0;
            for (int i = start; i < end; ++i) {
                crc += (data[i] & 0xFF);
            }
            return (byte) (0 - (byte) crc);
        }

    }


    /**
     * Shows a one-button dialog in place of any earlier one, and the type decides the side
     * effects. For -1 the progress thread stops and the BLE service is unbound at once, and the
     * button closes the screen. Every other type marks the failure text for display and cancels
     * the send. For type 0 the button also restores the start label and clears the progress, the
     * run flag and the status dialog.
     */
    private void showTipDialog(final String tip, final int type) {
        try {
            if (tipDialog != null) {
                tipDialog.cancel();
                tipDialog = null;
            }
            tipDialog = new Dialog(mContext, R.style.CustomProgressDialog);
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.tip_dialog, null);// 加载布局
            TextView tv = (TextView) contentView.findViewById(R.id.tipTv);
            tv.setText(tip);
            Button continueBtn = (Button) contentView.findViewById(R.id.continueBtn);
            continueBtn.setText(mContext.getResources().getString(R.string.sure));
            View cancelBtn = contentView.findViewById(R.id.cancelBtn);
            cancelBtn.setVisibility(View.GONE);
            if (-1 == type) {
                isStopProgress = true;
                unBindBleServer();
            } else {
                isShowFailureTextView = true;
                cancelDataToDev();
            }
            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    tipDialog = null;
                    if (-1 == type) {
                        popThis();
                    } else if (type == 0) {
                        mStartBtn.setText(getString(R.string.smartConfigStart));
                        cancelProgressBar();
                        isPeiWanging = false;
                        dismissProcessState();
                        bluetoothconnectFailTv.setVisibility(View.VISIBLE);
                    }
                }
            });
            tipDialog.setContentView(contentView);
            WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
            params.width = (int) this.getResources().getDimension(R.dimen.x750);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            tipDialog.getWindow().setAttributes(params);
            tipDialog.setCancelable(false);
            tipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击背景
    public void backgroundClick(View view) {
        clearFocus();
    }


    //发送配网信息
    private void sendDataToDev() {
        // Posted to mHandler so the view changes run on the main thread. It does nothing once the
        // flow has ended. Otherwise it clears the reply and timeout flags, locks the password and
        // skip controls, shows the sending state and rebuilds the frame from the current fields. A
        // null frame means validation failed, and nothing is sent.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isEndBindDev) {
                    return;
                }
                isReceiveData = false;
                isTimeout = false;
                mPwsEt.clearFocus();
                mPwsEt.setEnabled(false);
                jumpTv.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                bluetoothSendCmdedTv.setVisibility(View.GONE);
                bluetoothconnectTv.setVisibility(View.GONE);
                bluetoothconnectedTv.setVisibility(View.GONE);
                bluetoothconnectFailTv.setVisibility(View.GONE);
                bluetoothSendCmdTv.setVisibility(View.VISIBLE);
                sendData = getSendBytes();
                if (sendData != null) {
                    mBle.sendData(sendData);
                }
            }
        });
    }

    //取消发送
    private void cancelDataToDev() {
        // On the main thread, stops any pending BLE send and returns the screen to idle. It
        // re-enables the controls, tells the progress thread to stop, hides the status texts
        // (keeping the failure text when isShowFailureTextView is set) and restores the start
        // label. It also clears isEndBindDev.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBle != null) mBle.cancelSend();
                mPwsEt.setEnabled(true);
                jumpTv.setEnabled(true);
                isEndBindDev = false;
                isStopProgress = true;
                bluetoothSendCmdedTv.setVisibility(View.GONE);
                bluetoothconnectTv.setVisibility(View.GONE);
                bluetoothconnectedTv.setVisibility(View.GONE);
                bluetoothconnectFailTv.setVisibility(View.GONE);
                if (isShowFailureTextView) {
                    bluetoothconnectFailTv.setVisibility(View.VISIBLE);
                }
                bluetoothSendCmdTv.setVisibility(View.GONE);
                mStartBtn.setText(getString(R.string.smartConfigStart));
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    //收到配网返回的信息
    private void recvFromBluetooth(final String tip, final int type) {
        // Passes the outcome to the main thread: type 1 goes to settingWifiOkAndNext, and any
        // other type opens showTipDialog with the message and type. Callers in this class pass 0
        // for failures.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (type == 1) {
                    settingWifiOkAndNext();
                } else {
                    showTipDialog(tip, type);
                }
            }
        });
    }

    /**
     * Reached from the 0x01 reply and from the UDP discovery receiver; the isEndBindDev check lets
     * only the first of them proceed. Disconnect and link-error statuses set the same flag, so a
     * success that arrives after them is ignored.
     */
    private void settingWifiOkAndNext() {
        FLog.testLog(TAG, "settingWifiOkAndNext(): 配网成功");
        if (isEndBindDev) {
            return;
        }
        // The receiver and the BLE service are released before the flag is set and the next screen
        // starts, so no more discovery or BLE callbacks reach this activity.
        unRegUdpReceiver();
        unBindBleServer();
        isEndBindDev = true;
        cancelDataToDev();

        bluetoothconnectedTv.setVisibility(View.VISIBLE);
        // BindDevActivity gets the device MAC and name, a flag saying it was opened after Wi-Fi
        // setup, and FIRST_IN passed through.
        Intent intent = new Intent(this, BindDevActivity.class);
        intent.putExtra("FIRST_IN", isFirstIn);
        intent.putExtra("is_setting_wifi", true);
        intent.putExtra("dev_mac", mDeviceAddress);
        intent.putExtra("dev_name", mDeviceName);
        startActivity(intent);

        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
        }

        finish();
    }

    /**
     * A live thread is interrupted, which wakes it from sleep into its catch block, where count is
     * reset. Otherwise count and the bar are reset here. The thread reference is dropped in both
     * cases.
     */
    private void cancelProgressBar() {
        if (null != mBackgroundThread) {
            try {
                if (mBackgroundThread.isAlive()) {
                    mBackgroundThread.interrupt();
                } else {
                    count = 0;
                    progressBar.setProgress(count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBackgroundThread = null;
        } else {
            count = 0;
            progressBar.setProgress(count);
        }
    }

    private Thread mBackgroundThread;

    /**
     * Starts one thread that raises count by 1 every 600 ms up to 99 and posts each value to the
     * bar. When count reaches 100, after 99 sleeps (about 59.4 s), it posts the timeout handling
     * and exits. That handling reports a type 0 failure, sets isTimeout to block resends and
     * requests the stored profile. isStopProgress or an interrupt ends the thread earlier.
     */
    private void runProgressBar() {
        cancelProgressBar();
        mBackgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (isStopProgress || count >= 100) {
                            break;
                        }
                        count++;
                        if (count < 100) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(count);
                                }
                            });
                            Thread.sleep(600);
                        } else {
                            //进度条走完,
                            if (count >= 100) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The inner post queues the timeout work again, behind
                                        // whatever reached the main queue in the meantime.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProcessState();
                                                recvFromBluetooth(getString(R.string.wifiConnectFail), 0);
                                                isTimeout = true;
                                                FLog.testLog(TAG, "runProgressBar(): 连接超时，提示失败");

                                                //读取蓝牙配置
                                                readBtProfile();
                                            }
                                        });
                                    }
                                });
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // An interrupt from cancelProgressBar lands here while the thread sleeps, and
                    // count is reset.
                    e.printStackTrace();
                    count = 0;
                    progressBar.setProgress(count);
                }
            }
        });
        mBackgroundThread.start();
    }

    /**
     * 蓝牙读取profile
     */
    public void readBtProfile() {
        // While isReadProfile is set, status 6 schedules no resend, and a failed send under status
        // 7 clears the flag instead of resending. The 0x09 reply also clears it.
        isReadProfile = true;
        byte[] btData = WIFI_CONFIGURED_DATA;
        // Frame size is 7 header bytes + 3 payload bytes + 1 checksum = 11, the same length-plus-8
        // rule that bleRecvData uses.
        IoBuffer sendBuffer = IoBuffer.allocate(btData.length + 8);
        sendBuffer.put((byte) 0xa5);
        sendBuffer.put((byte) 0x5a);
        sendBuffer.putShort((short) 0);
        sendBuffer.put((byte) 0xc0);
        sendBuffer.putShort((short) btData.length);
        sendBuffer.put(btData);
        byte data = checksum(sendBuffer.array(), 0, sendBuffer.position());
        sendBuffer.put(data);
        sendBuffer.flip();
        mBle.sendData(sendBuffer.array());
        FLog.testLog(TAG, "btReadProfile():读取蓝牙配置");
    }

    /**
     * Schedules a resend of the configuration frame after delayTime ms, on the main thread. It is
     * skipped if a reply that sets isReceiveData has arrived or the progress timeout has fired.
     * Together with status 6, this resends every 6 s until the device answers.
     */
    private void delaySend(int delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isReceiveData || isTimeout) {
                    return;
                }
                FLog.testLog(TAG, "delaySend():6s后重新发送配网协议");
                sendDataToDev();
            }
        }, delayTime);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from LanguageChange, so resources load in that
        // language.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }


    /**
     * Last status reported by the BLE service; the start button proceeds only when it is 5, 6, 7
     * or 100.
     */
    private int bleStatus;

    /**
     * Called by the Ble service for each link or send state. The value is stored first and then
     * handled. -1, -2 and -99 clear isBleConected, while 4 and the grouped error codes end the
     * flow and ask for reconnection. 5 enables the start button, and 6 and 7 drive the resend
     * loop. View work is posted to mHandler; codes not listed only update bleStatus.
     */
    @Override
    public void bleStatusChange(int status) {
        bleStatus = status;
        Log.e(TAG, "bleStatus:" + bleStatus);
        switch (status) {
            case -1:  //蓝牙未开启（大多情况）或不支持
                FLog.testLog(TAG, "bleStatusChange():蓝牙未开启（大多情况）或不支持");
                isBleConected = false;
                break;
            case 4:  //蓝牙已断开
                FLog.testLog(TAG, "bleStatusChange():蓝牙已断开");
                // Setting isEndBindDev stops any pending resend and any later success handling.
                // The type -1 dialog unbinds the service and closes the screen when confirmed.
                isEndBindDev = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isPeiWanging = false;
                        dismissProcessState();
                        showTipDialog(getString(R.string.ble_req_reconn), -1);
                        FLog.testLog(TAG, "bleStatusChange():蓝牙已断开，提示重新连接");
                    }
                });
                break;
            case -2: //需要的权限未授予
                FLog.testLog(TAG, "bleStatusChange():需要的授权未授予");
                isBleConected = false;
                break;
            case -99:  //蓝牙状态无效
                FLog.testLog(TAG, "bleStatusChange():蓝牙状态无效");
                isBleConected = false;
                break;
            case 7: //数据发送失败
                FLog.testLog(TAG, "bleStatusChange():数据发送失败");
                // retryCount is compared before it is incremented, so values 0, 1 and 2 allow a
                // retry and the fourth failure in a run shows the reconnect dialog. During a
                // profile read, a failure only clears isReadProfile and nothing is resent.
                if (retryCount++ < MAX_RETRY_COUNT) {
                    if (isReadProfile) {
                        FLog.testLog(TAG, "bleStatusChange():数据发送失败，处于读取配置信息状态");
                        isReadProfile = false;
                    } else {
                        FLog.testLog(TAG, "bleStatusChange():数据发送失败，处于配网信息状态");
                        delaySend(DEF_RESEND_DELAY_TIME);
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isPeiWanging = false;
                            dismissProcessState();
                            isBleConected = false;
                            FLog.testLog(TAG, "bleStatusChange():数据发送失败，重新连接提示");
                            showTipDialog(getString(R.string.ble_req_reconn), -1);
                        }
                    });
                }
                break;
            case 2: //蓝牙正在连接
                FLog.testLog(TAG, "bleStatusChange():蓝牙正在连接");
                break;
            case 3: //蓝牙已连接
                FLog.testLog(TAG, "bleStatusChange():蓝牙已连接");
                break;
            case 5: //蓝牙已连接并可用
                FLog.testLog(TAG, "bleStatusChange():蓝牙已连接并可用");
                // Only this status enables the start button; the posted task also closes the
                // loading dialog opened in onResume.
                isBleConected = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showTipMessage(mContext, getString(R.string.blueConnectSuccess), 8000);
                        closeDialog();
                    }
                });
                break;
            case 6:  //数据发送完成
                FLog.testLog(TAG, "bleStatusChange():数据发送完成");
                // After a configuration frame goes out, a resend is scheduled in 6 s; the profile
                // request is never repeated.
                if (!isReadProfile) {
                    delaySend(DEF_RESEND_DELAY_TIME);
                }
                break;
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
            case 20:
            case 30:  //其他错误状态，提示重新连接
                // These codes end the flow the same way as a disconnect.
                isEndBindDev = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isPeiWanging = false;
                        dismissProcessState();
                        FLog.testLog(TAG, "bleStatusChange():数据发送失败，重新连接提示");
                        showTipDialog(getString(R.string.ble_req_reconn), -1);
                    }
                });
                break;
        }
    }


    /**
     * Frames longer than 256 bytes are dropped rather than rebuilt.
     */
    byte[] recvBuff_tmp = new byte[256];//配网或者读取配置返回的数据较长，可能分包，第一包带有总长度信息
    byte[] tmplenbytes = new byte[2];
    boolean isDatanotenough = false;
    /**
     * Length field of the frame being rebuilt; a complete frame is this value plus 8 bytes.
     */
    short tmpDataALLLength = 0;
    /**
     * Index of the last byte written to recvBuff_tmp; the next packet is copied starting at
     * tmpLastCopyIndex + 1.
     */
    int tmpLastCopyIndex = 0;
    /**
     * Holds the complete frame while it is handled; it is cleared after each handled type.
     */
    private byte[] btBuf;

    /**
     * Rebuilds one frame from BLE packets, then acts on its type byte. A first packet needs at
     * least 7 bytes so the length at positions 5 and 6 can be read, and the frame is complete at
     * length + 8 bytes. Example: length 20 gives a 28-byte frame. A 20-byte first packet fills
     * indexes 0 to 19 (tmpLastCopyIndex 19); an 8-byte second packet fills 20 to 27, and 27 + 1 =
     * 28 completes it.
     */
    @Override
    public void bleRecvData(byte[] btData) {
        if (btData == null) {
            return;
        }
        if (!isDatanotenough) {
            if (btData.length < 7) {
                return;
            }
            tmplenbytes[0] = btData[5];//protocol length
            tmplenbytes[1] = btData[6];
            tmpDataALLLength = Utility.byte2Short(tmplenbytes);

            // The whole frame came in one packet and is used directly.
            if ((tmpDataALLLength + 8) == btData.length) {
                btBuf = new byte[tmpDataALLLength + 8];
                System.arraycopy(btData, 0, btBuf, 0, btBuf.length);
                tmpDataALLLength = 0;
                tmpLastCopyIndex = 0;
                isDatanotenough = false;
            } else if ((tmpDataALLLength + 8) > btData.length) {//数据不足
                // A frame declared longer than recvBuff_tmp is dropped, and the next packet is
                // again treated as a first packet.
                if ((tmpDataALLLength + 8) > recvBuff_tmp.length) {
                    tmpDataALLLength = 0;
                    tmpLastCopyIndex = 0;
                    return;
                }
                isDatanotenough = true;
                for (int i = 0; i < btData.length; i++) {
                    recvBuff_tmp[i] = btData[i];
                    tmpLastCopyIndex = i;
                }
                return;
            }
        } else {
            // A packet that would run past the declared frame or past the 256-byte buffer discards
            // the partial frame, and the next packet is treated as a first packet.
            if ((tmpLastCopyIndex + 1) + btData.length > tmpDataALLLength + 8
                    || (tmpLastCopyIndex + 1) + btData.length > recvBuff_tmp.length) {
                tmpDataALLLength = 0;
                tmpLastCopyIndex = 0;
                isDatanotenough = false;
                return;
            }
            for (int i = 0; i < btData.length; i++) {
                recvBuff_tmp[(tmpLastCopyIndex + 1) + i] = btData[i];
            }
            tmpLastCopyIndex += btData.length;
            if (tmpDataALLLength + 8 != tmpLastCopyIndex + 1) {
                //数据不足
                return;
            } else {
                btBuf = new byte[tmpDataALLLength + 8];
                System.arraycopy(recvBuff_tmp, 0, btBuf, 0, btBuf.length);
                tmpDataALLLength = 0;
                tmpLastCopyIndex = 0;
                isDatanotenough = false;
            }
        }

        // Frames under 10 bytes have no type byte and are dropped.
        if (btBuf == null || btBuf.length < 10) {
            btBuf = null;
            return;
        }
        // The type byte is at position 9, the third byte after the length field.
        byte type = btBuf[9];//返回数据类型
        // Types 0x00, 0x01, 0x02, 0xFC and 0xFB set isReceiveData, which stops resends; 0xFF,
        // 0xFE, 0xFD, 0x09 and unknown types do not.
        switch (type) {
            case 0x00:
                FLog.testLog(TAG, "bleRecvData():正在配置WIFI");
                // 0x00 is an intermediate report: the run stays active, resends stop and the
                // status dialog switches to the connecting text.
                isReceiveData = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FLog.testLog(TAG, "bleRecvData():正在配置WIFI");
                        showProcessState(getString(R.string.bluetoothDevConnectWifi));
                        bluetoothSendCmdedTv.setVisibility(View.VISIBLE);
                        bluetoothconnectTv.setVisibility(View.VISIBLE);
                    }
                });
                btBuf = null;
                break;
            case 0x01:
                FLog.testLog(TAG, "bleRecvData():WIFI连接成功");
                isPeiWanging = false;
                isReceiveData = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                    }
                });
                // Type 1 leads through recvFromBluetooth to settingWifiOkAndNext.
                recvFromBluetooth(getString(R.string.wifiConnectSuccess), 1);
                btBuf = null;
                break;
            case 0x02:
                FLog.testLog(TAG, "bleRecvData():WIFI连接失败");
                isReceiveData = true;
                isPeiWanging = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                    }
                });
                String mStrBase = getString(R.string.wifiConnectFail);
                // When the phone's own Wi-Fi hotspot is on, the failure text is wrapped in the
                // hotspot message.
                if (HostPot.isWifiApOpen(this)) {//是wifi热点的密码错误
                    mStrBase = getString(R.string.wifiApConnectFail, mStrBase);
                }
                recvFromBluetooth(mStrBase, 0);
                btBuf = null;
                break;
            case (byte) 0xFF:
                FLog.testLog(TAG, "bleRecvData():报文错误格式");
                isPeiWanging = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                    }
                });
                recvFromBluetooth(getString(R.string.dataError_FF), 0);
                btBuf = null;
                break;
            case (byte) 0xFE:
                FLog.testLog(TAG, "bleRecvData():配网参数不对");
                isPeiWanging = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                    }
                });
                recvFromBluetooth(getString(R.string.dataError_FE), 0);
                FLog.testLog(TAG, "配网--》FE配网参数不对");
                btBuf = null;
                break;
            case (byte) 0xFD:
                isPeiWanging = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                    }
                });
                recvFromBluetooth(getString(R.string.dataError_FD), 0);
                FLog.testLog(TAG, "配网--》FD校验错误");
                btBuf = null;
                break;
            case (byte) 0xFC:
                FLog.testLog(TAG, "bleRecvData():有线已连接，禁止蓝牙配网");
                isPeiWanging = false;
                isReceiveData = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                    }
                });
                recvFromBluetooth(getString(R.string.dataError_FC), 0);
                btBuf = null;
                break;
            case (byte) 0xFB:
                FLog.testLog(TAG, "bleRecvData():设备已被连接不给配网");
                isPeiWanging = false;
                isReceiveData = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                    }
                });
                recvFromBluetooth(getString(R.string.dataError_FB), 0);
                btBuf = null;
                break;
            case 0x09:
                FLog.testLog(TAG, "bleRecvData():读取wifi配置信息");
                // 0x09 answers readBtProfile; it changes neither isPeiWanging nor the status
                // texts.
                handlerReadProfile(btBuf);
                btBuf = null;
                break;
            default:
                // The log shows only the last received packet, not the rebuilt frame.
                FLog.testLog(TAG, "bleRecvData():其他错误" + HexUtils.encodeHexStr(btData));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessState();
                    }
                });
                recvFromBluetooth(getString(R.string.dataError), 0);
                btBuf = null;
                break;
        }
    }

    /**
     * Values that handlerReadProfile parses from the 0x09 reply; a key missing from a reply keeps
     * its earlier value.
     */
    private String wifiSSid;
    private String wifiPsk;
    private String wifiKey_mgmt;
    private String wifiWpaState;
    /**
     * Set by readBtProfile and cleared by the start button, the 0x09 reply and a send failure; it
     * changes how statuses 6 and 7 are handled.
     */
    public boolean isReadProfile = false;//profile查询命令

    /**
     * 处理查询profile返回的数据
     */
    public void handlerReadProfile(byte[] btBuf) {

        // Parses the reply as UTF-8 text lines. The text starts at position 9, so it begins with
        // the type byte and ends with the checksum byte. The type byte 0x09 is a tab, which trim
        // removes; the checksum stays unless it decodes to a character at or below a space.
        isReadProfile = false;

        //根据返回的消息判断
        byte[] btMsg = new byte[btBuf.length - 9];
        System.arraycopy(btBuf, 9, btMsg, 0, btMsg.length);

        try {
            String msg = new String(btMsg, "utf-8");
            String[] profileArr = msg.trim().split("\n");

            for (int i = 0; i < profileArr.length; i++) {
                // Checks run in this order and the first match wins. Example: ssid="Home" has 12
                // characters, and substring(6, 11) drops the 6 characters ssid=" and the closing
                // quote, leaving Home.
                if (profileArr[i].contains("ssid")) {
                    String ssid = profileArr[i].trim();
                    wifiSSid = ssid.substring(6, ssid.length() - 1);
                    continue;
                }
                if (profileArr[i].contains("psk")) {
                    String psk = profileArr[i].trim();
                    // Example: psk="abc" drops the 5 characters psk=" and the closing quote,
                    // leaving abc.
                    wifiPsk = psk.substring(5, psk.length() - 1);
                    continue;
                }
                if (profileArr[i].contains("key_mgmt")) {
                    String keymgmt = profileArr[i].trim();
                    // Example: key_mgmt=WPA-PSK drops the 9 characters key_mgmt=, leaving WPA-PSK.
                    wifiKey_mgmt = keymgmt.substring(9);
                    continue;
                }
                if (profileArr[i].contains("wpa_state")) {
                    String wpastate = profileArr[i].trim();
                    // The 10 characters wpa_state= are dropped, and the rest of the line is kept.
                    wifiWpaState = wpastate.substring(10);
                    continue;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            // The password is logged only as a mask, or as null when none was parsed.
            Log.i(TAG, "ssid:" + wifiSSid + "wifiPsk:" + (wifiPsk == null ? null : "******") + "wifikey_mgmt:" + wifiKey_mgmt + "wifiWpaState:" + wifiWpaState);
        }

    }


    /**
     * 判断特殊字符
     *
     * @param str str
     * @return boolean
     */
    public static boolean isSpecialChar(String str) {
        // [.*] is a character class matching a literal dot or asterisk: my.net and pass*1 return
        // true, mynet returns false.
        String regEx = "[.*]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }


    /**
     * 显示处理状态对话框
     */
    public void showProcessState(String info) {
        // Creates the non-cancelable status dialog once and reuses it, replacing its message on
        // each call.
        if (stateDlg == null) {
            stateDlg = new BusinessStateDlg(this);
            stateDlg.setCancelable(false);
        }
        stateDlg.setMessage(info);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    /**
     * 正在设置蓝牙状态dialog是否显示
     *
     * @return boolean
     */
    public boolean isStateDlgShowing() {
        return stateDlg != null && stateDlg.isShowing();
    }


    /**
     * 关闭处理状态对话框
     */
    public void dismissProcessState() {
        // Safe to call when the dialog was never created or is already hidden.
        if (stateDlg != null && stateDlg.isShowing()) {
            stateDlg.dismiss();
        }
    }

    /**
     * Set only by status 5; cleared by -1, -2, -99 and by a send failure after the retries run
     * out. It gates the start button.
     */
    private boolean isBleConected = false;  //蓝牙连接状态
    /**
     * When set, onResume shows the loading dialog once and clears the flag.
     */
    private boolean isNeedShowLoading = false;
    private Dialog loadDialog;
    private Dialog tipDialog;
    /**
     * Last frame built by sendDataToDev; null when validation failed.
     */
    private byte[] sendData;

}
