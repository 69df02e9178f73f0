/*
 * Lets the user send Wi-Fi credentials to a USB-attached device over a serial link, then watches
 * the device until it reports that it has joined the network. Incoming serial bytes arrive in
 * callback, which routes reply frames through receive into parseData; parseData dispatches on a
 * two-byte type. A handshake frame triggers a single configuration read, and that reply fills the
 * "configured" fields. The start button sends a credential frame. Its reply opens Wi-Fi, then the
 * device status is polled until it reads COMPLETED, while a progress thread gives up after about
 * 60 s. The steps share the flags isPeiWanging, isTimeout and isStopProgress and the tick counter
 * count.
 */
package com.lanmerel.femv2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import buffer.IoBuffer;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.device.pkg.Validator;
import com.lanmerel.femv2.support.MyPopupMenuView;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

public class UsbSetWifiActivity extends BaseActivity implements View.OnClickListener, SerialPortDataCilent.OnSerialPortListener {

    private static final String TAG = "UsbSetWifiActivity";
    /**
     * Request code passed to ActivityCompat.requestPermissions when location permissions are
     * missing.
     */
    public static final int REQ_PERMISSION = 100;

    public TextView currentUsbName;
    public TextView configuredWifiName;
    public TextView configuredWifiPassword;
    public ImageView configuredWifiPassEye;
    public EditText smartconfig_network_name_field;
    public EditText smartconfig_network_pass_field;
    public ImageView smartconfig_network_pass_eye;
    public TextView entryType;
    public TextView startBtn;
    public TextView title;
    public TextView encryptionTypeName;

    private boolean isPasswordShown = false;
    private boolean isConfiguredWifiPassEyeShow = false;

    private String[] contextMenuItems;
    public ProgressBar progressBar;
    /**
     * True from the moment a credential frame is sent until the run succeeds or a tip dialog's OK
     * resets it; while true, a second start only shows a wait message.
     */
    private boolean isPeiWanging = false;
    /**
     * Progress ticks from 0 to 100, written by the progress thread and shown by the progress bar;
     * reaching 100 means the run has timed out.
     */
    private int count = 0;
    /**
     * Set when the device reports COMPLETED so that the progress loop stops before it reaches its
     * timeout.
     */
    private boolean isStopProgress = false;
    private Handler mHandler;
    private Thread mBackgroundThread;
    /**
     * Set when the progress bar times out; parseData then ignores status replies, so no further
     * polling or success report follows the failure dialog.
     */
    private boolean isTimeout = false;
    private Dialog tipDialog;

    private BusinessStateDlg mBusinessStateDlg;

    private static final int RECV_BUFF_SIZE = 10240;
    /**
     * Collects serial chunks until whole frames can be split off, so a reply spread over several
     * callbacks is parsed once.
     */
    private IoBuffer mRecvBuffer;
    private String wifiSSid;
    private String wifiPsk;
    private String wifiKey_mgmt;
    private String wifiWpaState;

    /**
     * Each payload is 0xc0, a command byte and 0x00; the command bytes 0x07, 0x09, 0x08 and 0x0a
     * are also the reply types that parseData handles for configuration, open, status and close.
     */
    private static final byte[] WIFI_CONFIGURED_DATA = new byte[]{(byte) 0xc0, 0x07, 0x00};
    private static final byte[] OPEN_WIFI_DATA = new byte[]{(byte) 0xc0, 0x09, 0x00};
    private static final byte[] WIFI_STATUS_DATA = new byte[]{(byte) 0xc0, 0x08, 0x00};
    private static final byte[] CLOSE_WIFI_DATA = new byte[]{(byte) 0xc0, 0x0a, 0x00};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_set_wifi);
        initView();
        requstPermission();
        contextMenuItems = getResources().getStringArray(R.array.encryption);
        AppContext.getInstance().put(this);

        // Auto-expand lets a reply longer than 10240 bytes still fit; auto-shrink gives the space
        // back afterwards.
        mRecvBuffer = IoBuffer.allocate(RECV_BUFF_SIZE).setAutoExpand(true).setAutoShrink(true);

        this.mHandler = new Handler();

        configuredWifiPassEye.setOnClickListener(this);
        smartconfig_network_pass_eye.setOnClickListener(this);
        startBtn.setOnClickListener(this);

        // Registered last, so callback can only run after mRecvBuffer and mHandler exist.
        SerialPortDataCilent.getInstance(this).setOnSerialPortListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String wifiName = NetworkUtil.getWifiName(this);
        if (TextUtils.isEmpty(wifiName)) {
            NetworkUtil.getRequestWifi(getApplicationContext(), new NetworkUtil.CallBack() {
                @Override
                public void result(String name) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the first and last character of the reported name, so a name
                            // such as "Home" wrapped in quotes becomes Home.
                            smartconfig_network_name_field.setText(name.substring(1, name.length() - 1));
                        }
                    });
                }
            });
        }
        // Runs even after the asynchronous lookup above has started; the lookup's callback later
        // replaces this text.
        smartconfig_network_name_field.setText(wifiName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unhooks the activity from the shared serial client, so serial data no longer reaches a
        // destroyed activity.
        SerialPortDataCilent.getInstance(this).setOnSerialPortListener(null);
        finish();
    }

    private void initView() {
        this.currentUsbName = (TextView) findViewById(R.id.current_usb_name_field);
        this.configuredWifiName = (TextView) findViewById(R.id.configured_wifi_name);
        this.configuredWifiPassword = (TextView) findViewById(R.id.configured_wifi_password_name);
        this.configuredWifiPassEye = (ImageView) findViewById(R.id.configured_wifi_pass_eye);
        this.smartconfig_network_name_field = (EditText) findViewById(R.id.smartconfig_network_name_field);
        this.smartconfig_network_pass_field = (EditText) findViewById(R.id.smartconfig_network_pass_field);
        this.smartconfig_network_pass_eye = (ImageView) findViewById(R.id.smartconfig_network_pass_eye);
        this.entryType = (TextView) findViewById(R.id.entryType);
        this.startBtn = (TextView) findViewById(R.id.start_btn);
        this.title = (TextView) findViewById(R.id.activity_title);
        this.encryptionTypeName = (TextView) findViewById(R.id.encryption_type_name);
        this.progressBar = (ProgressBar) findViewById(R.id.smartconfig_progressbar);

        title.setText(getString(R.string.string_usb_profile_wifi_title));

        updateCurrentUsbNameTip();

        if (isUsbConnect) {
            updateCurrentUsbNameTip();
        } else {
            this.currentUsbName.setText(getString(R.string.string_usb_unconnect));
        }

        entryType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpwindows();
            }
        });
    }

    /**
     * Posts to the UI thread because callback and renovateUI may call it from a serial or pool
     * thread; the text is left unchanged when DeviceManager has no device info.
     */
    public void updateCurrentUsbNameTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DeviceManager.getInstance().getDeviceInfo() != null)
                    UsbSetWifiActivity.this.currentUsbName.setText(DeviceManager.getInstance().getDeviceInfo().getName());
            }
        });

    }

    /**
     * Collects whichever of the two location permissions are not yet granted and requests only
     * those. It shows the warning toast for each one the system says needs a rationale. Any
     * exception is swallowed, so a failure leaves the screen usable without the permissions.
     */
    private void requstPermission() {
        try {
            String[] arrs = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            List<String> permissions = new ArrayList<String>();
            for (int i = 0; i < arrs.length; i++) {
                if (checkSelfPermission(arrs[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(arrs[i]);
                    //判断是否要提示用户再次申请
                    if (shouldShowRequestPermissionRationale(arrs[i]))//true表示曾申请过，但被拒绝
                    {
                        Toast.makeText(UsbSetWifiActivity.this, getString(R.string.warning), Toast.LENGTH_LONG).show();
                    }
                }
            }
            if (permissions.size() > 0) {
                String[] mPermissions = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    mPermissions[i] = permissions.get(i);
                }
                ActivityCompat.requestPermissions(this, mPermissions, REQ_PERMISSION);
            }
        } catch (Exception e) {
        }
    }

    /**
     * show menu
     */
    private void showPopUpwindows() {
        clearFocus();
        MyPopupMenuView menuView = new MyPopupMenuView(this);
        menuView.setOptionMenuTextSize(16);
        List<OptionMenu> optionMenus = new ArrayList<OptionMenu>();
        for (String  item : contextMenuItems) {
            optionMenus.add(new OptionMenu(item));
        }
        menuView.setMenuItems(optionMenus);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.show(findViewById(R.id.entryType));
        /**
         * set menu click listener
         */
        menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // Only the first three menu entries change the label. getSendBytes maps this label
                // text to the encryption code, so an entry must read exactly OPEN, WEP or
                // WPA_WPA2, or it is sent as 2.
                if (position == 0 || position == 1 || position == 2) {
                    TextView textView = (TextView) findViewById(R.id.entryType);
                    textView.setText(contextMenuItems[position]);
                }
                return true;
            }

        });
    }

    private void clearFocus() {
        dismissKeyboard();
        smartconfig_network_name_field.clearFocus();
        smartconfig_network_pass_field.clearFocus();
        entryType.clearFocus();
    }

    /**
     * dismiss keyboard
     */
    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onClickBackImg(View view) {
        // AppContext keeps the activity stack filled by put in onCreate; whatever it pops for this
        // activity is finished.
        Activity activity = AppContext.getInstance().popActivity(this);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_btn:
                // The checks and the send run on a pool thread, and all UI changes are posted back
                // through runOnUiThread or showTipDialog.
                ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        //未连接
                        if (!DeviceManager.device().mConnected) {
                            // Tip type -2, like any value other than -1, makes the dialog's OK
                            // button reset the start state.
                            showTipDialog(getString(R.string.usbprofile_usb_disconnect), -2);
                            return;
                        }
                        final String ssid = smartconfig_network_name_field.getText().toString().trim();
                        final String pwd = smartconfig_network_pass_field.getText().toString().trim();

                        // An empty SSID or an empty password stops the run, so a network without a
                        // password cannot be sent from this screen.
                        if (StringUtils.isEmpty(ssid) || StringUtils.isEmpty(pwd)) {
                            ToastUtil.showLongMessage(UsbSetWifiActivity.this, getString(R.string.wifiNameOrPwdNul));
                            return;
                        }

                        try {
                            if (isSpecialChar(ssid) || isSpecialChar(pwd)) {
                                showTipDialog(getString(R.string.bluetoothDevConnectwrongstring), -2);
                                return;
                            }
                            // Checked after validation, so invalid input still gets its own
                            // message while a run is in progress.
                            if (isPeiWanging) {
                                ToastUtil.showTipMessage(UsbSetWifiActivity.this, getString(R.string.bluetoothDevConnectWifi_wait));
                                return;
                            }

                            if (!isPeiWanging) {
                                // The credential frame goes out before the flags change; its reply
                                // starts the open, poll and close chain in parseData.
                                profileWifi();
                                isTimeout = false;
                                isPeiWanging = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog first shows the start label, and the button
                                        // is then compared with that same label: if the button
                                        // still reads "start", the message changes to the
                                        // connecting text and the timeout bar begins.
                                        showProcessState(getString(R.string.smartConfigStart));
                                        if (startBtn.getText().toString().equals(getString(R.string.smartConfigStart))) {
                                            showProcessState(getString(R.string.bluetoothDevConnectWifi));
                                            runProgressBar();
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                });
                break;
            case R.id.smartconfig_network_pass_eye:
                passwordCharactersVisibility();
                break;

            case R.id.configured_wifi_pass_eye:
                configuredPasswordCharactersVisibility();
                break;

        }
    }

    /**
     * 启动进度条
     */
    private void runProgressBar() {
        // Stops any earlier progress thread, or resets count to 0 when none is running, so a new
        // run starts from zero.
        cancelProgressBar();
        mBackgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each tick sleeps 600 ms, so 100 ticks give a timeout of about 100 × 0.6 s =
                    // 60 s unless isStopProgress is set first.
                    while (!isStopProgress && count < 100) {
                        count++;
                        if (count >= 100) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The timeout work ends up on the handler's thread, which is
                                    // the UI thread the handler was created on in onCreate, so the
                                    // views can be touched there.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            isTimeout = true;
                                            dismissProcessState();
                                            // Tells the device to close Wi-Fi after the failed
                                            // run, and the tip type 0 below lets OK reset the
                                            // start button and isPeiWanging.
                                            closeWifi();
                                            progressBar.setProgress(0);
                                            progressBar.setVisibility(View.INVISIBLE);
                                            showTipDialog(getString(R.string.usbprofilewifiFail), 0);
                                        }
                                    });
                                }
                            });

                            return;
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(count);
                                }
                            });
                        }

                        Thread.sleep(600);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    count = 0;
                    progressBar.setProgress(count);
                }
            }
        });

        mBackgroundThread.start();
    }


    /**
     * A live thread is only interrupted; that thread resets count in its own catch. With no thread
     * or a finished one, the counter is reset here directly.
     */
    private void cancelProgressBar() {
        if (mBackgroundThread != null) {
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


    /**
     * One non-cancelable state dialog is created lazily and reused; a new message replaces the old
     * one without showing the dialog a second time.
     */
    public void showProcessState(String message) {
        if (mBusinessStateDlg == null) {
            mBusinessStateDlg = new BusinessStateDlg(this);
            mBusinessStateDlg.setCancelable(false);
            mBusinessStateDlg.setGravity(200);
        }
        mBusinessStateDlg.setMessage(message);
        if (!mBusinessStateDlg.isShowing()) {
            mBusinessStateDlg.show();
        }
    }

    public void dismissProcessState() {
        if (mBusinessStateDlg != null && mBusinessStateDlg.isShowing()) {
            mBusinessStateDlg.dismiss();
        }
    }


    /**
     * The pattern is a character class, so it matches a literal '.' or '*' anywhere: "my.net"
     * gives true and "mynet" gives false.
     */
    public static boolean isSpecialChar(String str) {
        String regStr = "[.*]";
        Pattern p = Pattern.compile(regStr);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Runs on the UI thread so pool threads can call it, and cancels any tip that is already open.
     * A tipType of -1 makes OK just close the dialog; any other value also restores the start
     * label, stops the progress bar, clears isPeiWanging and hides the state dialog.
     */
    private void showTipDialog(final String content, final int tipType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tipDialog != null) {
                        tipDialog.cancel();
                        tipDialog = null;
                    }
                    tipDialog = new Dialog(UsbSetWifiActivity.this, R.style.CustomProgressDialog);
                    View view = LayoutInflater.from(UsbSetWifiActivity.this).inflate(R.layout.tip_dialog, null);
                    TextView tipTv = (TextView) view.findViewById(R.id.tipTv);
                    tipTv.setText(content);
                    Button enterBtn = (Button) view.findViewById(R.id.continueBtn);
                    enterBtn.setText(UsbSetWifiActivity.this.getResources().getString(R.string.sure));
                    View mCancelBtn = view.findViewById(R.id.cancelBtn);
                    mCancelBtn.setVisibility(View.GONE);
                    enterBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                            tipDialog = null;
                            if (-1 != tipType) {
                                startBtn.setText(getString(R.string.smartConfigStart));
                                cancelProgressBar();
                                isPeiWanging = false;
                                dismissProcessState();
                            }
                        }
                    });
                    tipDialog.setContentView(view);
                    WindowManager.LayoutParams layoutParams = tipDialog.getWindow().getAttributes();
                    int width = (int) getResources().getDimension(R.dimen.x750);
                    layoutParams.width = width;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tipDialog.getWindow().setAttributes(layoutParams);
                    tipDialog.setCancelable(false);
                    tipDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Toggles between plain and masked text: a null transformation shows the characters, and
     * PasswordTransformationMethod hides them. The cursor is then put back at the end of the text.
     */
    public void passwordCharactersVisibility() {
        boolean wasShown = isPasswordShown;
        isPasswordShown = !wasShown;
        if (!wasShown) {
            smartconfig_network_pass_field.setTransformationMethod(null);
            smartconfig_network_pass_eye.setImageResource(R.drawable.eye_icon_visible);
        } else {
            smartconfig_network_pass_eye.setImageResource(R.drawable.eye_icon_invisible);
            smartconfig_network_pass_field.setTransformationMethod(new PasswordTransformationMethod());
        }
        CharSequence pswdEditable = smartconfig_network_pass_field.getText();
        if (!TextUtils.isEmpty(pswdEditable)) {
            smartconfig_network_pass_field.setSelection(pswdEditable.length());
        }
    }


    /**
     * Same toggle as passwordCharactersVisibility, applied to the read-only configured password;
     * no cursor handling is needed there.
     */
    public void configuredPasswordCharactersVisibility() {
        boolean wasShown = isConfiguredWifiPassEyeShow;
        isConfiguredWifiPassEyeShow = !wasShown;
        if (!wasShown) {
            configuredWifiPassword.setTransformationMethod(null);
            configuredWifiPassEye.setImageResource(R.drawable.eye_icon_visible);
        } else {
            configuredWifiPassEye.setImageResource(R.drawable.eye_icon_invisible);
            configuredWifiPassword.setTransformationMethod(new PasswordTransformationMethod());
        }
    }


    /**
     * Set by the handshake frame in callback.
     */
    private boolean isUsbConnect = false;
    /**
     * Ensures that the stored configuration is requested only on the first handshake this activity
     * sees.
     */
    private boolean isReadWifiProfile = false;

    @Override
    public void callback(byte[] bytes) {

        // Frames starting a5 5a are replies to this screen's commands. A frame starting a5 6a
        // whose fifth byte is d1 is the handshake that marks the USB link as up.
        if (bytes[0] == (byte) 0xa5 && bytes[1] == 0x5a) {
            receive(bytes);
        } else if (bytes[0] == (byte) 0xa5 && bytes[1] == 0x6a && bytes[4] == (byte) 0xd1) {
            isUsbConnect = true;
            if (!isReadWifiProfile) {
                readWifiConfigure();
                isReadWifiProfile = true;
            }

            if (DeviceManager.device().mConnected) {
                updateCurrentUsbNameTip();
            }
        } else if (mRecvBuffer.position() > 0) {
            // The rest of a reply whose start is kept in mRecvBuffer.
            receive(bytes);
        }
    }

    public void receive(byte[] bytes) {
        // Each chunk is appended to mRecvBuffer, and each whole frame split off it is parsed, so a
        // reply that arrives over several calls is handled once its last chunk is in.
        mRecvBuffer.put(bytes, 0, bytes.length);
        List<byte[]> frames = DevicePackageParser._split(mRecvBuffer);
        // The whole split list is checked at once; when Validator rejects it, none of its frames
        // are parsed.
        if (Validator.valid(frames)) {
            for (byte[] frame : frames) {
                parseData(DevicePackageParser.parse(frame).buffer);
            }
        }
    }

    public void parseData(byte[] bytes) {

        // The first two payload bytes, read big-endian by ByteBuffer's default order, form the
        // reply type, and the rest is data: 00 07 followed by text gives type 7.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        short type = byteBuffer.getShort();

        switch (type) {
            case 0x07:
                try {
                    byte[] payload = new byte[bytes.length - 2];
                    System.arraycopy(bytes, 2, payload, 0, bytes.length - 2);
                    // The configuration reply is text in key=value lines, which renovateUI
                    // decodes.
                    String wifiInfo = new String(payload, "utf-8");
                    renovateUI(wifiInfo);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            case 0x06:
                byte[] data06 = new byte[bytes.length - 2];
                System.arraycopy(bytes, 2, data06, 0, bytes.length - 2);
                // A first byte of 0 in the reply to the credential frame starts the next step,
                // opening Wi-Fi.
                if (data06[0] == 0x00) {
                    openWifi_09();
                }
                break;
            case 0x09:
                byte[] data09 = new byte[bytes.length - 2];
                System.arraycopy(bytes, 2, data09, 0, bytes.length - 2);
                // A first byte of 1 means Wi-Fi was opened; the first status poll waits 5 s on a
                // pool thread so that the serial thread is not blocked.
                if (data09[0] == 0x01) {
                    ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            readWifiStatus_08();
                        }
                    });
                }
                break;
            case 0x0a:
                byte[] data0a = new byte[bytes.length - 2];
                System.arraycopy(bytes, 2, data0a, 0, bytes.length - 2);
                byte close_result = data0a[0];
                break;
            case 0x08:
                // Once the progress bar has timed out, a status reply is dropped: it neither polls
                // again nor reports success after the failure dialog.
                if (isTimeout) {
                    break;
                }
                try {
                    byte[] payload = new byte[bytes.length - 2];
                    System.arraycopy(bytes, 2, payload, 0, bytes.length - 2);
                    String wifiStatus = new String(payload, "utf-8");
                    String[] strings = wifiStatus.trim().split("\n");

                    String wifiStatusCodeValue = "";
                    for (int i = 0; i < strings.length; i++) {
                        if (strings[i].contains("wpa_state")) {
                            // substring(10) drops the 10 characters of "wpa_state=", so
                            // "wpa_state=COMPLETED" gives COMPLETED.
                            wifiStatusCodeValue = strings[i].trim().substring(10);
                        }
                    }
                    if ("COMPLETED".equals(wifiStatusCodeValue)) {
                        // Success clears isPeiWanging and stops the progress loop; the close
                        // command is sent off the serial thread, and the UI is updated on the main
                        // thread.
                        isPeiWanging = false;
                        isStopProgress = true;
                        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    closeWifi();
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }

                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                profileWifiSuccess();
                                dismissProcessState();
                                progressBar.setProgress(0);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });

                    } else {
                        // Any other state polls again after 2 s. Polling repeats until COMPLETED
                        // is seen or the progress bar times out.
                        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                                readWifiStatus_08();
                            }
                        });
                    }
                    return;

                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }

        }

    }

    /**
     * Shows the success tip. One second later it closes the tip and every activity that AppContext
     * tracks, then opens MainActivity.
     */
    public void profileWifiSuccess() {
        showTipDialog(getString(R.string.usbconfigurationSuccess), 0);
        startBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipDialog != null) {
                    tipDialog.cancel();
                    tipDialog = null;
                }

                AppContext.getInstance().closeActivitis();
                Intent intent = new Intent(UsbSetWifiActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }, 1 * 1000);
    }


    /**
     * Every outgoing frame goes through the shared serial client.
     */
    public void send(byte[] bs) {
        SerialPortDataCilent.getInstance(this).sendDataToSerialPort(bs);
    }


    public void readWifiConfigure() {
        byte[] data = WIFI_CONFIGURED_DATA;
        // Frame layout: a5 5a, two zero bytes, c0, a two-byte payload length, the payload, then
        // one checksum byte. The 7 header bytes plus the checksum make 8, so the 3-byte payload
        // gives an 11-byte frame, and the buffer is allocated to exactly that size so that array()
        // sends no spare bytes.
        IoBuffer ioBuffer = IoBuffer.allocate(8 + data.length);
        ioBuffer.put((byte) 0xa5);
        ioBuffer.put((byte) 0x5a);
        ioBuffer.putShort((short) 0x0000);
        ioBuffer.put((byte) 0xc0);
        ioBuffer.putShort((short) data.length);
        ioBuffer.put(data);
        // The checksum covers every byte written so far, the first 10 here, and is appended last.
        byte checkSum = checksum(ioBuffer.array(), 0, ioBuffer.position());
        ioBuffer.put(checkSum);
        ioBuffer.flip();
        send(ioBuffer.array());
    }


    public void renovateUI(String wifiInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each line is matched on a key and its value is cut by fixed offsets:
                    // `ssid="Home"` drops 6 leading characters and the closing quote to give Home,
                    // `psk="abc"` drops 5 and the quote to give abc, and key_mgmt= and wpa_state=
                    // drop 9 and 10 characters.
                    String[] strings = wifiInfo.trim().split("\n");

                    String wifiSSidValue = "";
                    String wifiPskValue = "";
                    String wifiKey_mgmtValue = "";
                    String wifiWpaStateValue = "";
                    for (int i = 0; i < strings.length; i++) {


                        // The if-else order decides which key a line counts as; a line containing
                        // both "ssid" and another key is read as an SSID.
                        if (strings[i].contains("ssid")) {
                            wifiSSidValue = strings[i].trim();
                            wifiSSid = wifiSSidValue.substring(6, wifiSSidValue.length() - 1);
                        } else if (strings[i].contains("psk")) {
                            wifiPskValue = strings[i].trim();
                            wifiPsk = wifiPskValue.substring(5, wifiPskValue.length() - 1);
                        } else if (strings[i].contains("key_mgmt")) {
                            wifiKey_mgmtValue = strings[i].trim();
                            wifiKey_mgmt = wifiKey_mgmtValue.substring(9);
                        } else if (strings[i].contains("wpa_state")) {
                            wifiWpaStateValue = strings[i].trim();
                            wifiWpaState = wifiWpaStateValue.substring(10);
                        }
                    }

                    updateCurrentUsbNameTip();
                    // The fields keep their earlier values when a reply lacks the matching line.
                    configuredWifiName.setText(wifiSSid);
                    configuredWifiPassword.setText(wifiPsk);
                    encryptionTypeName.setText(wifiKey_mgmt);

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        });
    }


    public void profileWifi() {
        send(getSendBytes());
    }

    /**
     * Builds the 77-byte credential frame. That is 7 header bytes with length 0x45 = 69, then c0
     * 06, a one-byte SSID length, a 32-byte SSID field, a one-byte password length, a 32-byte
     * password field and one encryption byte (2+1+32+1+32+1 = 69), then one checksum byte.
     */
    private byte[] getSendBytes() {
        String ssid = smartconfig_network_name_field.getText().toString().trim();
        String pwd = smartconfig_network_pass_field.getText().toString().trim();


        if (StringUtils.isEmpty(ssid) || StringUtils.isEmpty(pwd)) {
            ToastUtil.showTipMessage(this, getString(R.string.wifiNameOrPwdNul));
            return null;
        }

        // getBytes uses the platform default charset, and the length bytes below count bytes, not
        // characters.
        byte[] ssidByte = ssid.getBytes();

        byte[] pwdByte = pwd.getBytes();

        String encryptionType = entryType.getText().toString();
        int EncryptionTypeValue = 0; // 0: OPEN, 1: WEP, 2: WPA_WPA2
        // The popup label text picks the code, and any label other than OPEN or WEP is sent as 2.
        switch (encryptionType) {
            case "OPEN":
                EncryptionTypeValue = 0;
                break;
            case "WEP":
                EncryptionTypeValue = 1;
                break;
            case "WPA_WPA2":
            default:
                EncryptionTypeValue = 2;
                break;
        }

        // Fixed 32-byte fields: the text fills the start and the rest stays zero, while the
        // preceding length byte tells how many bytes are real.
        IoBuffer ssidBuffer = IoBuffer.allocate(32);

        IoBuffer pwdBuffer = IoBuffer.allocate(32);

        ssidBuffer.put(ssidByte);

        IoBuffer sendBuffer = IoBuffer.allocate(77);
        sendBuffer.put((byte) 0xa5);
        sendBuffer.put((byte) 0x5a);
        sendBuffer.putShort((short) 0x0000);
        sendBuffer.put((byte) 0xc0);
        sendBuffer.putShort((short) 0x45);
        sendBuffer.put((byte) 0xc0);
        sendBuffer.put((byte) 0x06);
        sendBuffer.put((byte) ssidByte.length);
        sendBuffer.put(ssidBuffer.array());
        if (pwdByte == null) {  //password is null
            sendBuffer.put((byte) 0x00);
            sendBuffer.put(pwdBuffer.array());
        } else {    //password is not null
            pwdBuffer.put(pwdByte);
            sendBuffer.put((byte) pwdByte.length);
            sendBuffer.put(pwdBuffer.array());
        }
        sendBuffer.put((byte) EncryptionTypeValue);
        byte checkSum = checksum(sendBuffer.array(), 0, sendBuffer.position());
        sendBuffer.put(checkSum);
        sendBuffer.flip();

        return sendBuffer.array();
    }

    /**
     * Adds the bytes from offset up to index length (used as an end index) and returns the negated
     * low byte, so that all bytes plus the checksum sum to 0 modulo 256. A sum of 0x1F3 has low
     * byte 0xF3, giving 0x0D, and 0xF3 + 0x0D = 0x100. A null array gives 0.
     */
    public static byte checksum(byte[] msg, int offset, int length) {
        if (msg == null) {
            return 0;
        }
        int ckecksum = 0;
        for (int i = offset; i < length; i++) {
            ckecksum += msg[i] & 0xFF;
        }
        return (byte) (0 - (byte) ckecksum);
    }

    /**
     * Same frame layout as readWifiConfigure, carrying the open command; it is sent after the
     * device accepts the credentials.
     */
    public void openWifi_09() {
        byte[] data = OPEN_WIFI_DATA;
        IoBuffer ioBuffer = IoBuffer.allocate(8 + data.length);
        ioBuffer.put((byte) 0xa5);
        ioBuffer.put((byte) 0x5a);
        ioBuffer.putShort((short) 0x0000);
        ioBuffer.put((byte) 0xc0);
        ioBuffer.putShort((short) data.length);
        ioBuffer.put(data);
        byte checkSum = checksum(ioBuffer.array(), 0, ioBuffer.position());
        ioBuffer.put(checkSum);
        ioBuffer.flip();
        send(ioBuffer.array());
    }

    /**
     * Same frame layout carrying the status command, but the checksum comes from
     * DevicePackageParser rather than the local checksum. It is re-sent every 2 s until COMPLETED
     * or the timeout.
     */
    public void readWifiStatus_08() {
        byte[] data = WIFI_STATUS_DATA;
        IoBuffer ioBuffer = IoBuffer.allocate(8 + data.length);
        ioBuffer.put((byte) 0xa5);
        ioBuffer.put((byte) 0x5a);
        ioBuffer.putShort((short) 0x0000);
        ioBuffer.put((byte) 0xc0);
        ioBuffer.putShort((short) data.length);
        ioBuffer.put(data);
        byte checkSum = DevicePackageParser.checksum(ioBuffer.array(), 0, ioBuffer.position());
        ioBuffer.put(checkSum);
        ioBuffer.flip();
        send(ioBuffer.array());
    }

    /**
     * Same frame layout carrying the close command, sent after success or on timeout, with its
     * checksum from DevicePackageParser.
     */
    public void closeWifi() {
        byte[] data = CLOSE_WIFI_DATA;
        IoBuffer ioBuffer = IoBuffer.allocate(8 + data.length);
        ioBuffer.put((byte) 0xa5);
        ioBuffer.put((byte) 0x5a);
        ioBuffer.putShort((short) 0x0000);
        ioBuffer.put((byte) 0xc0);
        ioBuffer.putShort((short) data.length);
        ioBuffer.put(data);
        byte checkSum = DevicePackageParser.checksum(ioBuffer.array(), 0, ioBuffer.position());
        ioBuffer.put(checkSum);
        ioBuffer.flip();
        send(ioBuffer.array());
    }
}
