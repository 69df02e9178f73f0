/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which is not served here.
 * UsbSerialPort: one serial port of a driver, opened on a UsbDeviceConnection; bytes move over the
 * port's bulk endpoints.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {

    int DATABITS_8 = 8;

    int STOPBITS_1 = 1;

    int PARITY_NONE = 0;

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    boolean isOpen();

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /**
     * Waits up to timeout ms (0: until data or close) for the first byte, then takes what follows
     * without a pause; returns the count, 0 when nothing came.
     */
    int read(byte[] dest, int timeout) throws IOException;

    void write(byte[] src, int timeout) throws IOException;
}
