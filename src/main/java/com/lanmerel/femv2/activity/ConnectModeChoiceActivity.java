/*
 * Lets the user choose how to reach a Bluetooth LE device: open a device list, scan a QR code that
 * names a device, or skip to the main screen. While the screen is resumed it binds to the Ble
 * service and runs a repeating cycle of 10-second scans, each followed by a 10-second pause. Each
 * scan is filtered to one service UUID, and found devices are collected when their upper-cased
 * name matches a pattern. A scanned code is matched against the part of each collected name after
 * its first hyphen. A match stops scanning and opens ConnectBluetoothActivity with that device's
 * name and address; otherwise a waiting dialog stays up until a later device matches or 30 seconds
 * pass. The flags isNeedScan, isScanning and mBind together decide whether a scan may start or be
 * rescheduled, and a broadcast receiver keeps the GPS and Bluetooth on/off labels current.
 */
package com.lanmerel.femv2.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanmerel.ble.Ble;
import com.lanmerel.ble.BleScanCallback;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements BleScanCallback so that, while registered as the Ble service's callback, this
 * activity receives both the scan results and the numeric status codes that drive isScanning and
 * the enable and permission prompts.
 */
public class ConnectModeChoiceActivity extends BaseActivity implements BleScanCallback {

    /**
     * Request code used by requstPermission; REQUEST_PERMISSION below is the separate code used
     * when the Ble service reports missing permissions.
     */
    public static final int REQ_PERMISSION = 100;
    public static String TAG = ConnectModeChoiceActivity.class.getSimpleName();
    /**
     * Static, so it is shared across instances and reassigned on every onCreate.
     */
    private static SharedDataManager.SharedData mShare;
    private Context mContent;
    private TextView activity_conncetmodechoice_txt_lystate;
    private TextView activity_conncetmodechoice_txt_wzstate;
    private Button activity_conncetmodechoice_btn_old;
    private Button activity_conncetmodechoice_btn_new;
    private TextView activity_conncetmodechoice_btn_jump;
    private ImageView activity_conncetmodechoice_btn_back;
    private ImageView iv_conncetDeviceMode;
    private final static int REQUEST_ENABLE_BT = 1;
    private final static int REQUEST_PERMISSION = 2;

    private Button activity_conncetmodechoice_btn_connect_fast;
    private TextView activity_conncetmodechoice_text7;
    /**
     * Applied with String.matches to the upper-cased device name, so it must match the whole name;
     * the class [A|C] accepts 'A', '|' or 'C' before "CDP". For example "XY-ACDP01" and "ccdp-7"
     * (upper-cased to "CCDP-7") both pass, while "XY-BCDP01" does not.
     */
    private final String mNameFilterReg = ".*[A|C]CDP.*";
    /**
     * Each scan is stopped this many milliseconds after it starts by stopScanRunnable;
     * SCAN_INTERVAL is the pause before the next scan, giving a 10 s on, 10 s off cycle.
     */
    private final int SCAN_PERIOD = 10*1000;
    private final int SCAN_INTERVAL = 10*1000;
    /**
     * Request code for ConnectBluetoothActivity; IntentIntegrator.parseActivityResult returns null
     * for it, so its result falls through to the superclass.
     */
    private final static int REQUEST_CONNECT_BT = 1010;
    private Handler mHandler;
    private Ble mBle;
    /**
     * Never reassigned in this class, so stopScan always schedules the next scan while isNeedScan
     * is true.
     */
    private boolean isAutoScan = true;
    /**
     * Set true only when Ble reports status 0 and false on status 1 or in stopScan; startScan
     * refuses to start while it is true.
     */
    private AtomicBoolean isScanning;
    private Handler mHandlerfordismiss;
    /**
     * Set true in onResume and false in onPause or once a device is matched; while false,
     * startScan does nothing and stopScan schedules no follow-up scan.
     */
    private AtomicBoolean isNeedScan;
    /**
     * Cleared at the start of every scan, so it holds only devices seen in the current scan
     * window; contains relies on BluetoothDevice equality, which compares addresses.
     */
    private ArrayList<BluetoothDevice> devices;
    private boolean isFirstIn = false;
    /**
     * Contents of the last QR scan still waiting for a matching device; the empty string means
     * nothing is pending, and foundNewDevice only tries a match when it is non-empty.
     */
    private String srcScanResult = "";
    private Receiver mReceiver;

    private BusinessStateDlg stateDlg;
    private TextView tv_confirmTip;
    private String GPS_ACTION = LocationManager.PROVIDERS_CHANGED_ACTION;

    String ACTION_STATE_CHANGED = BluetoothAdapter.ACTION_STATE_CHANGED;
    private int currentVersion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectmodechoice);
        mShare = SharedDataManager.crop().getSharedData(ConnectModeChoiceActivity.this);
        // Defaults to -1 when the key is missing. Only the ACDP_II value switches this screen to its
        // alternate texts, image and device list.
        currentVersion = mShare.get("current_version_number", -1);

        // Used for resources, navigation and receiver registration; onDestroy sets it to null
        // after unregistering the receiver.
        mContent = this;
        if (getIntent() != null) {
            // Forwarded unchanged to every activity this screen opens for a connection.
            isFirstIn = getIntent().getBooleanExtra("FIRST_IN", false);
        }
        AppContext.getInstance().put(this);
        // Created on the main thread, so the scan start and stop runnables run on the UI thread.
        mHandler = new Handler();
        activity_conncetmodechoice_txt_lystate = (TextView) findViewById(R.id.activity_conncetmodechoice_txt_lystate);
        activity_conncetmodechoice_txt_wzstate = (TextView) findViewById(R.id.activity_conncetmodechoice_txt_wzstate);
        activity_conncetmodechoice_btn_old = (Button) findViewById(R.id.activity_conncetmodechoice_btn_old);
        if(currentVersion == ConstDefine.DeviceActionType.ACDP_II.getValue())
            activity_conncetmodechoice_btn_old.setText(R.string.string_manually);
        else
            activity_conncetmodechoice_btn_old.setText(R.string.btn_no);
        iv_conncetDeviceMode = (ImageView) findViewById(R.id.activity_conncetmodechoice_img);
        if(currentVersion == ConstDefine.DeviceActionType.ACDP_II.getValue())
            iv_conncetDeviceMode.setImageResource(R.mipmap.icon_connect_mode_choose_log);
        else
            iv_conncetDeviceMode.setImageResource(R.mipmap.bluetoothchioce);
        activity_conncetmodechoice_btn_old.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果GPS没打开
                if (isGPSOPen() == false) {
                    ToastUtil.showTipMessage(ConnectModeChoiceActivity.this, getString(R.string.connectmode_text_opengps));
                }

                // ACDP_II opens BluetoothListActivity, and any other value opens
                // BluetoothActivity. FIRST_IN is passed on unchanged.
                if(currentVersion == ConstDefine.DeviceActionType.ACDP_II.getValue()){
                    startActivity(new Intent(ConnectModeChoiceActivity.this, BluetoothListActivity.class).putExtra("FIRST_IN", isFirstIn));
                }else {
                    startActivity(new Intent(ConnectModeChoiceActivity.this, BluetoothActivity.class).putExtra("FIRST_IN", isFirstIn));
                }
            }
        });
        activity_conncetmodechoice_btn_new = (Button) findViewById(R.id.activity_conncetmodechoice_btn_new);
        if(currentVersion == ConstDefine.DeviceActionType.ACDP_II.getValue())
            activity_conncetmodechoice_btn_new.setText(R.string.string_scanning);
        else
            activity_conncetmodechoice_btn_new.setText(R.string.btn_yes);
        activity_conncetmodechoice_btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果GPS没打开
                if (isGPSOPen() == false) {
                    ToastUtil.showTipMessage(ConnectModeChoiceActivity.this, getString(R.string.connectmode_text_opengps));
                }

                // Starts the zxing scan with ScanActivity as the capture screen; the scanned text
                // comes back through onActivityResult, where IntentIntegrator recognises its own
                // request code.
                IntentIntegrator integrator = new IntentIntegrator(ConnectModeChoiceActivity.this);
                integrator.setBeepEnabled(true);
                integrator.setCaptureActivity(ScanActivity.class);
                integrator.addExtra("isfromshop", "3");
                integrator.initiateScan();
            }
        });
        activity_conncetmodechoice_btn_jump = (TextView) findViewById(R.id.activity_conncetmodechoice_text9);
        activity_conncetmodechoice_btn_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping goes straight to MainActivity, and finish removes this screen so Back
                // does not return to it.
                UIHelper.showActivity(mContent, MainActivity.class);
                finish();
            }
        });
        activity_conncetmodechoice_btn_back = (ImageView) findViewById(R.id.activity_conncetmodechoice_btn_back);
        activity_conncetmodechoice_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        isScanning = new AtomicBoolean(false);
        isNeedScan = new AtomicBoolean(false);
        devices = new ArrayList<>();
        // Fires only for the 30-second timeout posted after an unmatched QR scan; any message
        // closes the waiting dialog and shows a toast, and msg.what is ignored.
        mHandlerfordismiss = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissProcessState();
                ToastUtil.showLongMessage(ConnectModeChoiceActivity.this, getString(R.string.connectmode_text7));
            }
        };

        // Asks for any missing location and Bluetooth permissions before the receiver is
        // registered and before the first scan can start in onResume.
        requstPermission();
        IntentFilter filter = new IntentFilter();
        //开关状态广播
        filter.addAction(GPS_ACTION);
        // One receiver serves both actions and tells them apart by the intent action in onReceive.
        filter.addAction(ACTION_STATE_CHANGED);
        mReceiver = new Receiver();
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mContent.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContent.registerReceiver(mReceiver, filter);
        }

        tv_confirmTip = findViewById(R.id.tv_confirm_tip);
        if(currentVersion == ConstDefine.DeviceActionType.ACDP_II.getValue())
            tv_confirmTip.setVisibility(View.GONE);
        else
            tv_confirmTip.setVisibility(View.VISIBLE);
        // descString embeds an img tag whose src is a drawable resource id, and the image getter
        // turns that id back into a drawable so the icon appears inline in the tip.
        tv_confirmTip.setText(Html.fromHtml(descString(), getImageGetterInstance(), null));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binds again on every resume because onPause always unbinds; the scan then starts from
        // onServiceConnected once the binding completes.
        bindService(new Intent(this, Ble.class), mBleServiceConnection, BIND_AUTO_CREATE);

        if (isGPSOPen()) {
            activity_conncetmodechoice_txt_wzstate.setTextColor(Color.BLUE);
            activity_conncetmodechoice_txt_wzstate.setText(mContent.getResources().getString(R.string.connectmode_text_state_on));
        } else {
            activity_conncetmodechoice_txt_wzstate.setTextColor(Color.RED);
            activity_conncetmodechoice_txt_wzstate.setText(mContent.getResources().getString(R.string.connectmode_text_state_off));
        }

        // onPause clears mBind, so these two branches run only if a binding is still marked live
        // at this point; otherwise onServiceConnected registers the callback and starts the scan.
        if (mBind) {
            mBle.setCallback(this);
        }
        // Must be set before onServiceConnected runs, because startScan does nothing while
        // isNeedScan is false.
        isNeedScan.set(true);
        if (mBind) {
            startScan();
        }

        if (checkblstate()) {
            activity_conncetmodechoice_txt_lystate.setTextColor(Color.BLUE);
            activity_conncetmodechoice_txt_lystate.setText(mContent.getResources().getString(R.string.connectmode_text_state_on));
        } else {
            activity_conncetmodechoice_txt_lystate.setTextColor(Color.RED);
            activity_conncetmodechoice_txt_lystate.setText(mContent.getResources().getString(R.string.connectmode_text_state_off));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for request codes that are not the scanner's, such as REQUEST_CONNECT_BT or
        // REQUEST_ENABLE_BT, and these go to the superclass; a non-null result with null contents
        // means the scan was cancelled and is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
            } else {
                srcScanResult = result.getContents();
                if (isGPSOPen() == false) {
                    ToastUtil.showLongMessage(ConnectModeChoiceActivity.this, getString(R.string.connectmode_text_opengps));
                }
                boolean isfind = false;
                for (int i = 0; i < devices.size(); ++i) {
                    String recvstrname = devices.get(i).getName();
                    if (!TextUtils.isEmpty(recvstrname)) {
                        // Keeps the text after the first hyphen, e.g. "ACDP-12AB" becomes "12AB",
                        // which matches a code such as "SN12AB"; a name with no hyphen gives
                        // indexOf -1, so the whole name is kept.
                        recvstrname = recvstrname.substring(recvstrname.indexOf("-") + 1, recvstrname.length());
                        if (srcScanResult.contains(recvstrname)) {
                            if (mBind) {
                                // isNeedScan is cleared before stopScan so that stopScan does not
                                // post another scan while the connect screen is open.
                                isNeedScan.set(false);
                                stopScan(false);
                            }
                            //清空表格信息
                            ConnectBluetoothActivity.wifiname = "";
                            ConnectBluetoothActivity.wifipassword = "";
                            BluetoothDevice curtdev = devices.get(i);
                            Intent connectIntent = new Intent(ConnectModeChoiceActivity.this, ConnectBluetoothActivity.class);
                            connectIntent.putExtra("FIRST_IN", isFirstIn);
                            connectIntent.putExtra("DEVICE_NAME", curtdev.getName());
                            connectIntent.putExtra("DEVICE_ADDRESS", curtdev.getAddress());
                            startActivityForResult(connectIntent, REQUEST_CONNECT_BT);
                            isfind = true;
                            // Clearing the pending code and the list stops foundNewDevice from
                            // starting a second connection for the same scan.
                            srcScanResult = "";
                            devices.clear();
                            break;
                        }
                    }
                }
                // No device seen yet matches, so the code stays pending and checkresult retries as
                // devices arrive; the 30-second timeout closes the dialog but leaves srcScanResult
                // set, so a later match can still connect.
                if (!isfind) {
                    showProcessState(mContent.getResources().getString(R.string.connectingDevice));
                    // Removing earlier messages first restarts the 30-second timer when a new code
                    // is scanned, so one scan cannot be cut short by an older timeout.
                    mHandlerfordismiss.removeCallbacksAndMessages(null);
                    mHandlerfordismiss.sendEmptyMessageDelayed(1, 30000);
                }
                return;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Posted by startScan SCAN_PERIOD after a scan begins and ends that scan; startScanRunnable is
     * posted by stopScan to begin the next one.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "stopScanRunnable");
            stopScan(false);
        }
    };
    private Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "startScanRunnable");
            startScan();
        }
    };

    /**
     * Cancels both pending runnables first so at most one cycle step is queued, then stops the Ble
     * scan only when bound. With isSwitchScan false and isNeedScan true, the next scan is posted
     * SCAN_INTERVAL later: a scan started at 0 s stops at 10 s and restarts at 20 s. Every caller
     * in this class passes false.
     */
    private void stopScan(boolean isSwitchScan) {
        Log.e(TAG, "stopScan");
        mHandler.removeCallbacks(stopScanRunnable);
        mHandler.removeCallbacks(startScanRunnable);
        if (mBle != null && mBind) {
            mBle.stopScan();
            isScanning.set(false);
            if (isNeedScan.get()) {
                if (isSwitchScan) { // 结束当前扫描后立即开始新扫描
                    startScan();
                } else {
                    if (isAutoScan) {
                        mHandler.postDelayed(startScanRunnable, SCAN_INTERVAL);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // Clearing isNeedScan before stopScan keeps stopScan from posting a new scan while the
        // screen is paused.
        if (isNeedScan.get()) {
            isNeedScan.set(false);
        }

        if (mBind) {
            // Detaching the callback stops scan results and status codes from reaching a paused
            // screen.
            mBle.setCallback(null);
        }
        stopScan(false);
        // onResume always binds, so the binding is released even when it has not connected yet.
        try {
            unbindService(mBleServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set by hand because onServiceDisconnected is not called for a normal unbind.
        mBind = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending timeout and closes the dialog so no toast appears over the screen
        // that covered this one.
        mHandlerfordismiss.removeCallbacksAndMessages(null);
        dismissProcessState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandlerfordismiss.removeCallbacksAndMessages(null);
        dismissProcessState();
        // The receiver is unregistered before mContent is cleared, because onReceive reads
        // resources through mContent.
        if (mReceiver != null)
            mContent.unregisterReceiver(mReceiver);
        if (mContent != null)
            mContent = null;
        // mBind is normally already false after onPause, so this call mostly just clears any
        // queued scan runnables.
        stopScan(false);
        if (null != mBle) {
            mBle.setCallback(null);
        }
    }

    @Override
    public void bleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        foundNewDevice(device);
    }

    @Override
    public void bleScanResult(int callbackType, ScanResult result) {
        foundNewDevice(result.getDevice());
    }

    /**
     * Set in onServiceConnected and cleared on disconnect and in onPause; together with mBle !=
     * null it guards every call into the Ble service.
     */
    private boolean mBind = false;

    @Override
    public void bleStatusChange(int status) {
        Log.e(TAG, "ble-bleStatusChange:" + status);
        // Status codes are handled by their effect here: 0 and 1 track whether a scan is running,
        // -1 asks to enable Bluetooth, -2 requests the permissions Ble lists as missing, and -3, 2
        // and 3 show a busy toast.
        switch (status) {
            case -3:
            case 2:
            case 3:
                ToastUtil.showTipMessage(this, getString(R.string.ble_busy_connect));
                break;
            case 0:
                isScanning.set(true);
                break;
            case 1:
                isScanning.set(false);
                break;
            case -1:
                //蓝牙未打开
                mHandler.removeCallbacks(stopScanRunnable);
                mHandler.removeCallbacks(startScanRunnable);
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                break;
            case -2:
                mHandler.removeCallbacks(stopScanRunnable);
                mHandler.removeCallbacks(startScanRunnable);
                // Requests exactly the permissions the Ble service reports as not granted, under
                // REQUEST_PERMISSION rather than REQ_PERMISSION.
                List<String> result = mBle.getUnHasPermList();
                ActivityCompat.requestPermissions(this, result.toArray(new String[result.size()]), REQUEST_PERMISSION);
                break;
        }
    }

    /**
     * Accepts a device only if it has a non-empty name that matches mNameFilterReg and is not
     * already listed; when a QR code is pending, each new device triggers checkresult. Any
     * exception is logged and the device is skipped.
     */
    private void foundNewDevice(BluetoothDevice device) {
        try {
            Log.e(TAG, "found new device:" + device.getName());
            if (!TextUtils.isEmpty(device.getName())) {
                if (device.getName() != null) {
                    // Upper-casing first lets lower-case names such as "acdp-1" match the
                    // upper-case pattern.
                    if (device.getName().toUpperCase().matches(mNameFilterReg) && !devices.contains(device)) {
                        devices.add(device);
                        if (!("".equals(srcScanResult))) {
                            checkresult();
                        }
                    }
                }
            }
        } catch (Exception ez) {
            ez.printStackTrace();
        }

    }

    private final ServiceConnection mBleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e(TAG, "onServiceConnected");
            mBind = true;
            // The binder is cast to Ble.LocalBinder, so the service must run in this process.
            mBle = ((Ble.LocalBinder) iBinder).getService();
            mBle.setCallback(ConnectModeChoiceActivity.this);
            // isNeedScan was set in onResume before the binding completed, so this call can start
            // the first scan.
            startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(TAG, "onServiceDisconnected");
            mBind = false;
        }
    };

    /**
     * Starts a scan only when bound, wanted and not already running. It clears the device list so
     * each window starts empty and posts the stop SCAN_PERIOD later. isScanning is not set here;
     * it becomes true only when Ble reports status 0.
     */
    private void startScan() {
        Log.e(TAG, "startScan");
        if (mBle != null && mBind) {
            if (isNeedScan.get() && !isScanning.get()) {
                devices.clear();
                mHandler.postDelayed(stopScanRunnable, SCAN_PERIOD);
                List<ScanFilter> scanFilterList = new ArrayList<>();
                // Only advertisers listing this service UUID are reported, and low-latency mode
                // favours fast results over battery use.
                scanFilterList.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")).build());
                ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                mBle.startScan(scanFilterList, scanSettings, null);
            }
        }
    }

    /**
     * Runs the same name-suffix match as onActivityResult, but triggered as each new device
     * arrives while a QR code is pending. On a match it also closes the waiting dialog; the queued
     * 30-second timeout is removed in onStop once the connect screen covers this one. Names here
     * were non-empty when foundNewDevice added them.
     */
    private void checkresult() {
        for (int i = 0; i < devices.size(); ++i) {
            String recvstrname = devices.get(i).getName();
            recvstrname = recvstrname.substring(recvstrname.indexOf("-") + 1, recvstrname.length());
            if (srcScanResult.contains(recvstrname)) {
                if (mBind) {
                    isNeedScan.set(false);
                    stopScan(false);
                }
                //清空表格信息
                ConnectBluetoothActivity.wifiname = "";
                ConnectBluetoothActivity.wifipassword = "";
                BluetoothDevice curtdev = devices.get(i);
                Intent connectIntent = new Intent(ConnectModeChoiceActivity.this, ConnectBluetoothActivity.class);
                connectIntent.putExtra("FIRST_IN", isFirstIn);
                connectIntent.putExtra("DEVICE_NAME", curtdev.getName());
                connectIntent.putExtra("DEVICE_ADDRESS", curtdev.getAddress());
                startActivityForResult(connectIntent, REQUEST_CONNECT_BT);
                srcScanResult = "";
                devices.clear();
                dismissProcessState();
                return;
            }
        }
    }

    //监听GPS与蓝牙开关状态的广播，并更新界面上的状态显示
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // matches treats the action constant as a regular expression; its dots match any
            // character, so the exact action string still matches.
            if (intent.getAction().matches(GPS_ACTION)) {
                if (isGPSOPen()) {
                    activity_conncetmodechoice_txt_wzstate.setTextColor(Color.BLUE);
                    activity_conncetmodechoice_txt_wzstate.setText(mContent.getResources().getString(R.string.connectmode_text_state_on));
                } else {
                    activity_conncetmodechoice_txt_wzstate.setTextColor(Color.RED);
                    activity_conncetmodechoice_txt_wzstate.setText(mContent.getResources().getString(R.string.connectmode_text_state_off));
                }
            } else if (intent.getAction().matches(ACTION_STATE_CHANGED)) {
                if (checkblstate()) {
                    activity_conncetmodechoice_txt_lystate.setTextColor(Color.BLUE);
                    activity_conncetmodechoice_txt_lystate.setText(mContent.getResources().getString(R.string.connectmode_text_state_on));
                } else {
                    activity_conncetmodechoice_txt_lystate.setTextColor(Color.RED);
                    activity_conncetmodechoice_txt_lystate.setText(mContent.getResources().getString(R.string.connectmode_text_state_off));
                }
            }
        }
    }

    /**
     * 判断GPS是否开启，只检查GPS定位
     *
     * @return true 表示开启
     */
    public final boolean isGPSOPen() {
        // Network-based location is not considered, so a device with only network location on
        // reports GPS as off.
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }

    /**
     * Creates the dialog once and reuses it; if it is already showing, only the message changes,
     * so repeated calls never stack dialogs.
     */
    public void showProcessState(String message) {
        if (stateDlg == null)
            stateDlg = new BusinessStateDlg(this);
        stateDlg.setMessage(message);
        if (!stateDlg.isShowing()) {
            stateDlg.show();
        }
    }

    public void dismissProcessState() {
        if (stateDlg != null) {
            if (stateDlg.isShowing()) {
                stateDlg.dismiss();
            }
        }
    }

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is off.
     */
    private boolean checkblstate() {
        boolean retstate = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return retstate;
        }
        // 检查当前蓝牙是否已启用
        if (bluetoothAdapter.isEnabled()) {
            retstate = true;
        } else {
            // 蓝牙未打开
            bluetoothAdapter.isEnabled();
        }

        return retstate;
    }

    /**
     * Collects every listed permission that is not granted and asks for all of them in one
     * request. For BLUETOOTH_CONNECT it records in shared data when a rationale toast was shown.
     * On a later call where no rationale is due, that record brings up a dialog offering the app's
     * settings page. Any exception ends the method without a request.
     */
    private void requstPermission() {
        try {

            String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            List<String> mPermissionList = new ArrayList<>();

            for (String permission : permissions) {
                //未授权的权限为-1  ，授权后是0
                int permissionCheckResult = this.checkSelfPermission(permission);
                if (PackageManager.PERMISSION_GRANTED != permissionCheckResult) {
                    //未授权的权限添加到集合中
                    mPermissionList.add(permission);
                    if (this.shouldShowRequestPermissionRationale(permission)) {
                        //弹Toast提示，然后走下面的requestPermissions获得权限
                        Toast.makeText(this, getString(R.string.warning), Toast.LENGTH_LONG).show();
                        if (permission.contains((Manifest.permission.BLUETOOTH_CONNECT))) {
                            //记录蓝牙连接权限已弹过提示
                            SharedDataManager.crop().getSharedData(getApplicationContext()).put("record_bluetooth_connect_status", true);
                        }

                    } else if (permission.contains((Manifest.permission.BLUETOOTH_CONNECT))) {
                        //之前弹过提示的，弹对话框，点了后跳转到该应用的设置栏手动设置权限
                        if (SharedDataManager.crop().getSharedData(getApplicationContext()).get("record_bluetooth_connect_status", false)) {
                            // This dialog appears in addition to the system request below, since
                            // the permission is still added to mPermissionList.
                            YesNoDlg mdialog = new YesNoDlg(this);
                            mdialog.setTitle(getResources().getString(R.string.auth_add_prompt));
                            mdialog.show();
                            mdialog.setMsg(getResources().getString(R.string.string_blue_connect_warning));
                            mdialog.setBtnTitles(getResources().getString(R.string.dialogmsg_go), getResources().getString(R.string.dialogmsg_cancel));
                            mdialog.setCallback(new IDlgBtnSelCallback() {
                                @Override
                                public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                                    // Index 0 opens this package's app details settings page so
                                    // the permission can be granted by hand; index 1 just closes
                                    // the dialog.
                                    if (btnIndex == 0) {// go
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", ConnectModeChoiceActivity.this.getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        mdialog.dismiss();
                                    } else if (btnIndex == 1) {// cancel
                                        mdialog.dismiss();
                                    }

                                }
                            });

                        }

                    }
                }
            }

            //请求权限方法
            int size = mPermissionList.size();
            if (size > 0) {//这里的size等于0，表示已经获取了权限
                String[] permissionsRequest = new String[size];
                for (int i = 0; i < size; i++) {
                    permissionsRequest[i] = mPermissionList.get(i);
                }
                //这里就是请求权限，那么在Activity中就会有一个回调实现，用来接收结果
                ActivityCompat.requestPermissions(this, permissionsRequest, REQ_PERMISSION);

            }
        } catch (Exception ex) {
        }
    }

    /**
     * The img src is the decimal form of the ic_ble_key resource id, which the image getter parses
     * back to an int, placing the icon between the two text resources.
     */
    private String descString() {
        return mContent.getResources().getString(R.string.connectmode_text7) +
                "<img src='" + R.drawable.ic_ble_key + "'/>" +
                mContent.getResources().getString(R.string.connectmode_text8);

    }

    /**
     * Html.fromHtml calls the getter for each img tag; Integer.parseInt works only on numeric
     * sources such as the id written by descString. The bounds are set to the drawable's intrinsic
     * width and height, which is the size it is drawn at in the text.
     */
    public Html.ImageGetter getImageGetterInstance() {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int relViewId = (int) getResources().getDimension(R.dimen.func_item_list_view_height);
                int resourceId = Integer.parseInt(source);

                Drawable drawable = getResources().getDrawable(resourceId);
                float rate = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                int currentWidth = (int) rate * relViewId;

                if (currentWidth == 0)
                    currentWidth = drawable.getIntrinsicWidth();
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };
        return imgGetter;
    }
}
