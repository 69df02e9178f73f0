package com.lanmerel.ble;

/**
 * What every Ble client hears: the status codes listed on Ble.
 */
public interface BleCallback {
    void bleStatusChange(int status);
}
