/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which is not served here.
 * UsbSerialDriver: one USB device a prober recognised as a serial adapter, with its ports.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
