package com.lanmerel.ble;

/**
 * Connection client of Ble: gets the bytes the device notifies on its receive characteristic.
 */
public interface BleTransCallback extends BleCallback {
    void bleRecvData(byte[] data);
}
