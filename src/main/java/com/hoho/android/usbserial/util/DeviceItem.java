package com.hoho.android.usbserial.util;

import android.hardware.usb.UsbDevice;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

/**
 * One port of an attached USB device, as listed by getUsbDeviceList(); driver is null when no
 * prober knows the device.
 */
public class DeviceItem {
    public final UsbDevice device;
    public final int port;
    public final UsbSerialDriver driver;

    public DeviceItem(UsbDevice device, int port, UsbSerialDriver driver) {
        this.device = device;
        this.port = port;
        this.driver = driver;
    }
}
