package com.lanmerel.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/**
 * Scan client of Ble. Results come as ScanResult from the LE scanner, or as device, rssi and raw
 * advertisement from the older adapter scan used when no LE scanner is available.
 */
public interface BleScanCallback extends BleCallback {
    void bleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    void bleScanResult(int callbackType, ScanResult result);
}
