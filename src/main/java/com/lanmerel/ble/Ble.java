package com.lanmerel.ble;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service over Android's BLE API: scans, connects one device over GATT, writes to its send
 * characteristic in 20-byte packets and passes on what its receive characteristic notifies.
 * Progress reaches the callback through bleStatusChange:
 * <pre>
 *  -99 adapter state unknown       -3 scan failed (busy)        -2 permission missing
 *   -1 Bluetooth off or absent      0 scan started                1 scan stopped
 *    2 connecting                   3 connected, finding services 4 disconnected
 *    5 connected and usable         6 data sent                   7 sending failed
 *    8 service discovery failed    10 service not found          11 send characteristic not found
 *   12 receive characteristic not found                          15 notifications not enabled
 *   20 connection could not start  30 GATT error
 * </pre>
 */
public class Ble extends Service {
    private static final String TAG = "Ble";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;

    public class LocalBinder extends Binder {
        public Ble getService() {
            return Ble.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private volatile BleCallback mCallback;

    private boolean mScanning = false;
    private boolean mLegacyScan = false;
    private String mNameFilter;

    private BluetoothGatt mGatt;
    private boolean mConnecting = false;
    private UUID mServiceUuid;
    private UUID mSendUuid;
    private UUID mRecvUuid;
    private BluetoothGattCharacteristic mSendCharacteristic;
    private final LinkedList<byte[]> mPackets = new LinkedList<>();
    private byte[] mCancelledPacket;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopScan();
        disconnect();
        super.onDestroy();
    }

    public void setCallback(BleCallback callback) {
        mCallback = callback;
    }

    /**
     * Runtime permissions BLE needs that the app does not hold yet.
     */
    public List<String> getUnHasPermList() {
        List<String> needed = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needed.add(Manifest.permission.BLUETOOTH_SCAN);
            needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /*--------------------------------- scan ---------------------------------*/

    /**
     * nameFilter, when not null, is a regular expression the device name must match.
     */
    public synchronized void startScan(List<ScanFilter> filters, ScanSettings settings, String nameFilter) {
        BluetoothAdapter adapter = readyAdapter();
        if (adapter == null) {
            return;
        }
        if (mScanning) {
            status(-3);
            return;
        }
        mNameFilter = nameFilter;
        try {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(filters, settings, mScanCallback);
                mLegacyScan = false;
            } else if (adapter.startLeScan(serviceUuids(filters), mLeScanCallback)) {
                mLegacyScan = true;
            } else {
                status(-3);
                return;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "startScan: " + e.getMessage());
            status(-2);
            return;
        }
        mScanning = true;
        status(0);
    }

    public synchronized void stopScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        BluetoothAdapter adapter = adapter();
        try {
            if (adapter != null && adapter.isEnabled()) {
                if (mLegacyScan) {
                    adapter.stopLeScan(mLeScanCallback);
                } else if (adapter.getBluetoothLeScanner() != null) {
                    adapter.getBluetoothLeScanner().stopScan(mScanCallback);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "stopScan: " + e.getMessage());
        }
        status(1);
    }

    private static UUID[] serviceUuids(List<ScanFilter> filters) {
        List<UUID> uuids = new ArrayList<>();
        if (filters != null) {
            for (ScanFilter filter : filters) {
                if (filter.getServiceUuid() != null) {
                    uuids.add(filter.getServiceUuid().getUuid());
                }
            }
        }
        return uuids.isEmpty() ? null : uuids.toArray(new UUID[uuids.size()]);
    }

    private boolean nameAccepted(BluetoothDevice device) {
        if (mNameFilter == null) {
            return true;
        }
        try {
            String name = device.getName();
            return name != null && name.matches(mNameFilter);
        } catch (SecurityException e) {
            return false;
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleCallback callback = mCallback;
            if (callback instanceof BleScanCallback && nameAccepted(result.getDevice())) {
                ((BleScanCallback) callback).bleScanResult(callbackType, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "onScanFailed: " + errorCode);
            synchronized (Ble.this) {
                mScanning = false;
            }
            status(-3);
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BleCallback callback = mCallback;
            if (callback instanceof BleScanCallback && nameAccepted(device)) {
                ((BleScanCallback) callback).bleScanResult(device, rssi, scanRecord);
            }
        }
    };

    /*--------------------------------- connection ---------------------------------*/

    public synchronized void connect(String address, String serviceUuid, String sendUuid, String recvUuid) {
        BluetoothAdapter adapter = readyAdapter();
        if (adapter == null) {
            return;
        }
        if (mGatt != null) {
            closeGatt();
        }
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            status(20);
            return;
        }
        try {
            mServiceUuid = UUID.fromString(serviceUuid);
            mSendUuid = UUID.fromString(sendUuid);
            mRecvUuid = UUID.fromString(recvUuid);
        } catch (Exception e) {
            status(20);
            return;
        }
        status(2);
        mConnecting = true;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mGatt = device.connectGatt(this, false, mGattCallback);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "connect: " + e.getMessage());
            mConnecting = false;
            status(-2);
            return;
        }
        if (mGatt == null) {
            mConnecting = false;
            status(20);
        }
    }

    public synchronized void disconnect() {
        if (mGatt == null) {
            return;
        }
        closeGatt();
        status(4);
    }

    private synchronized void closeGatt() {
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mConnecting = false;
        mSendCharacteristic = null;
        mPackets.clear();
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "closeGatt: " + e.getMessage());
            }
        }
    }

    /*--------------------------------- sending ---------------------------------*/

    /**
     * Queues data in 20-byte packets, each written after the previous write is acknowledged; 6 when
     * all are written, 7 when one fails.
     */
    public void sendData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        boolean idle;
        synchronized (this) {
            if (mGatt == null || mSendCharacteristic == null) {
                idle = false;
            } else {
                idle = mPackets.isEmpty();
                for (int offset = 0; offset < data.length; offset += PACKET_SIZE) {
                    mPackets.add(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + PACKET_SIZE)));
                }
                if (!idle) {
                    return;
                }
            }
        }
        if (!idle) {
            status(7);
            return;
        }
        writeNext();
    }

    /**
     * Drops the packets not written yet; a packet whose write is under way stays queued until
     * acknowledged, without reporting 6.
     */
    public synchronized void cancelSend() {
        byte[] inFlight = mPackets.peek();
        mPackets.clear();
        if (inFlight != null) {
            mPackets.add(inFlight);
        }
        mCancelledPacket = inFlight;
    }

    /**
     * Writes the head packet; it stays queued until its write is acknowledged.
     */
    private void writeNext() {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic characteristic;
        byte[] packet;
        synchronized (this) {
            gatt = mGatt;
            characteristic = mSendCharacteristic;
            packet = mPackets.peek();
        }
        if (packet == null || gatt == null || characteristic == null) {
            return;
        }
        boolean started;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                started = gatt.writeCharacteristic(characteristic, packet,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
            } else {
                characteristic.setValue(packet);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                started = gatt.writeCharacteristic(characteristic);
            }
        } catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            sendFailed();
        }
    }

    private void sendFailed() {
        synchronized (this) {
            mPackets.clear();
        }
        status(7);
    }

    /*--------------------------------- GATT events ---------------------------------*/

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (!current(gatt)) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onConnectionStateChange status " + status);
                closeGatt();
                status(30);
                return;
            }
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                status(3);
                boolean started;
                try {
                    started = gatt.discoverServices();
                } catch (SecurityException e) {
                    started = false;
                }
                if (!started) {
                    status(8);
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                closeGatt();
                status(4);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!current(gatt)) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                status(8);
                return;
            }
            BluetoothGattService service = gatt.getService(mServiceUuid);
            if (service == null) {
                status(10);
                return;
            }
            BluetoothGattCharacteristic send = service.getCharacteristic(mSendUuid);
            if (send == null) {
                status(11);
                return;
            }
            BluetoothGattCharacteristic recv = service.getCharacteristic(mRecvUuid);
            if (recv == null) {
                status(12);
                return;
            }
            synchronized (Ble.this) {
                mSendCharacteristic = send;
            }
            try {
                if (!gatt.setCharacteristicNotification(recv, true)) {
                    status(15);
                    return;
                }
                BluetoothGattDescriptor config = recv.getDescriptor(CLIENT_CONFIG);
                if (config == null) {
                    status(5);
                    return;
                }
                boolean started;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    started = gatt.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS;
                } else {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = gatt.writeDescriptor(config);
                }
                if (!started) {
                    status(15);
                }
            } catch (SecurityException e) {
                status(15);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!current(gatt) || !CLIENT_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            status(status == BluetoothGatt.GATT_SUCCESS ? 5 : 15);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!current(gatt)) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                sendFailed();
                return;
            }
            boolean done;
            boolean cancelled;
            synchronized (Ble.this) {
                byte[] written = mPackets.poll();
                cancelled = written != null && written == mCancelledPacket;
                done = mPackets.isEmpty();
            }
            if (done) {
                if (!cancelled) {
                    status(6);
                }
            } else {
                writeNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(characteristic, characteristic.getValue());
        }
    };

    /**
     * Events of a closed connection are ignored; one arriving while connectGatt is still running
     * belongs to the connection being made.
     */
    private synchronized boolean current(BluetoothGatt gatt) {
        if (mGatt == null && mConnecting) {
            mGatt = gatt;
        }
        return gatt == mGatt;
    }

    private void received(BluetoothGattCharacteristic characteristic, byte[] value) {
        BleCallback callback = mCallback;
        if (value != null && mRecvUuid != null && mRecvUuid.equals(characteristic.getUuid())
                && callback instanceof BleTransCallback) {
            ((BleTransCallback) callback).bleRecvData(value.clone());
        }
    }

    /*--------------------------------- adapter ---------------------------------*/

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    /**
     * The adapter when Bluetooth is on and permitted; otherwise reports -1, -2 or -99 and gives
     * null.
     */
    private BluetoothAdapter readyAdapter() {
        BluetoothAdapter adapter = adapter();
        try {
            if (adapter == null || !adapter.isEnabled()) {
                status(-1);
                return null;
            }
        } catch (Exception e) {
            status(-99);
            return null;
        }
        if (!getUnHasPermList().isEmpty()) {
            status(-2);
            return null;
        }
        return adapter;
    }

    private void status(int status) {
        Log.i(TAG, "status " + status);
        BleCallback callback = mCallback;
        if (callback != null) {
            callback.bleStatusChange(status);
        }
    }
}
