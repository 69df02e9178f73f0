/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which is not served here.
 * UsbSerialProber: finds the driver for a UsbDevice, by its ids in a ProbeTable, or (default
 * prober) by a CDC data interface with bulk endpoints, which makes it a CDC-ACM device.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialProber {
    private final ProbeTable mTable;

    public UsbSerialProber(ProbeTable table) {
        mTable = table;
    }

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber(null);
    }

    /**
     * The driver for device, or null when it is not a serial device this prober knows.
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        if (device == null) {
            return null;
        }
        Class<? extends UsbSerialDriver> driverClass = null;
        if (mTable != null) {
            driverClass = mTable.findDriver(device);
        } else if (CdcAcmSerialDriver.isCdcAcm(device)) {
            driverClass = CdcAcmSerialDriver.class;
        }
        if (driverClass == null) {
            return null;
        }
        try {
            return driverClass.getConstructor(UsbDevice.class).newInstance(device);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + driverClass.getName(), e);
        }
    }
}
