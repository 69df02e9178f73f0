/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which is not served here.
 * ProbeTable: maps USB vendor/product ids to the driver class that handles them.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<Long, Class<? extends UsbSerialDriver>> mProducts = new HashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        mProducts.put(key(vendorId, productId), driverClass);
        return this;
    }

    Class<? extends UsbSerialDriver> findDriver(UsbDevice device) {
        return mProducts.get(key(device.getVendorId(), device.getProductId()));
    }

    private static long key(int vendorId, int productId) {
        return ((long) vendorId << 16) | (productId & 0xFFFF);
    }
}
