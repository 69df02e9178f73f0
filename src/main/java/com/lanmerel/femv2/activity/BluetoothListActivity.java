package com.lanmerel.femv2.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lanmerel.ble.Ble;
import com.lanmerel.ble.BleScanCallback;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.RegisterActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the programmers found by a BLE scan (service FFE0, name containing ACDP or CCDP) for the
 * user to pick; the picked one is set up on ConnectBluetoothActivity. A scan lasts SCAN_PERIOD and
 * runs while the screen is in front; the turning indicator shows it and starts a new one when
 * tapped. FIRST_IN (first-run flow) shows the skip link and is passed on.
 */
public class BluetoothListActivity extends BaseActivity implements BleScanCallback {
    private static final String TAG = "BluetoothListActivity";
    private static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String NAME_FILTER_REG = ".*[A|C]CDP.*";
    private static final int SCAN_PERIOD = 10 * 1000;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_PERMISSION = 2;

    ListView mListLv;
    ImageView imageViewIndicator;
    TextView jumpTv;
    TextView bluetoothlist_help;
    LinearLayout bluetoothlist_help_layout;

    private boolean isFirstIn = false;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<BluetoothDevice> mAdapter;
    private Handler mHandler;
    private Ble mBle;
    private boolean mBind = false;
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            isFirstIn = getIntent().getBooleanExtra("FIRST_IN", false);
        }
        setContentView(R.layout.activity_bluetooth_list);
        AppContext.getInstance().put(this);
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.bluetooth_list_title));
        mHandler = new Handler();
        if (!isFirstIn) {
            jumpTv.setVisibility(View.GONE);
        }

        mAdapter = new ArrayAdapter<BluetoothDevice>(this, android.R.layout.simple_list_item_2, android.R.id.text1, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                BluetoothDevice device = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(device.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
                return view;
            }
        };
        mListLv.setAdapter(mAdapter);
        mListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = mAdapter.getItem(position);
                stopScan();
                // A new device starts with an empty Wi-Fi form.
                ConnectBluetoothActivity.wifiname = "";
                ConnectBluetoothActivity.wifipassword = "";
                Intent intent = new Intent(BluetoothListActivity.this, ConnectBluetoothActivity.class);
                intent.putExtra("FIRST_IN", isFirstIn);
                intent.putExtra(ConnectBluetoothActivity.EXTRAS_DEVICE_NAME, device.getName());
                intent.putExtra(ConnectBluetoothActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
                startActivity(intent);
            }
        });
        imageViewIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        bluetoothlist_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothlist_help_layout.setVisibility(bluetoothlist_help_layout.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBound = bindService(new Intent(this, Ble.class), mBleServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
        if (mBound) {
            if (mBind) {
                mBle.setCallback(null);
            }
            try {
                unbindService(mBleServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBind = false;
            mBound = false;
        }
    }

    private final ServiceConnection mBleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e(TAG, "onServiceConnected");
            mBind = true;
            mBle = ((Ble.LocalBinder) iBinder).getService();
            mBle.setCallback(BluetoothListActivity.this);
            startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(TAG, "onServiceDisconnected");
            mBind = false;
        }
    };

    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Each scan starts with an empty list, so only devices advertising now are offered.
     */
    private void startScan() {
        if (!mBind) {
            return;
        }
        Log.e(TAG, "startScan");
        mHandler.removeCallbacks(stopScanRunnable);
        mBle.stopScan();
        devices.clear();
        mAdapter.notifyDataSetChanged();
        mHandler.postDelayed(stopScanRunnable, SCAN_PERIOD);
        showScanning(true);
        List<ScanFilter> scanFilterList = new ArrayList<>();
        scanFilterList.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SERVICE_UUID)).build());
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mBle.startScan(scanFilterList, scanSettings, null);
    }

    private void stopScan() {
        mHandler.removeCallbacks(stopScanRunnable);
        if (mBind) {
            mBle.stopScan();
        }
        showScanning(false);
    }

    private void showScanning(boolean scanning) {
        if (scanning) {
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            imageViewIndicator.startAnimation(rotate);
        } else {
            imageViewIndicator.clearAnimation();
        }
    }

    @Override
    public void bleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        foundDevice(device);
    }

    @Override
    public void bleScanResult(int callbackType, ScanResult result) {
        foundDevice(result.getDevice());
    }

    /**
     * Status 1: the scan stopped, -1: Bluetooth off, -2: permissions missing, -3/2/3: the adapter
     * is busy with a connection. May arrive on any thread.
     */
    @Override
    public void bleStatusChange(final int status) {
        Log.e(TAG, "bleStatusChange:" + status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 1:
                        showScanning(false);
                        break;
                    case -1:
                        stopScan();
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                        break;
                    case -2:
                        stopScan();
                        if (mBind) {
                            List<String> perms = mBle.getUnHasPermList();
                            ActivityCompat.requestPermissions(BluetoothListActivity.this,
                                    perms.toArray(new String[perms.size()]), REQUEST_PERMISSION);
                        }
                        break;
                    case -3:
                    case 2:
                    case 3:
                        ToastUtil.showTipMessage(BluetoothListActivity.this, getString(R.string.ble_busy_connect));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void foundDevice(final BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = device.getName();
                if (!TextUtils.isEmpty(name) && name.toUpperCase().matches(NAME_FILTER_REG) && !devices.contains(device)) {
                    devices.add(device);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                startScan();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startScan();
    }

    public void onClickJumpStep(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("FIRST_IN", isFirstIn);
        startActivity(intent);
    }

    public void onClickBackImg(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(stopScanRunnable);
        AppContext.getInstance().popActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
