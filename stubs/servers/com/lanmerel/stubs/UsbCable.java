package com.lanmerel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PipedOutputStream;

/**
 * Stand-in for the USB cable between the phone and the programmer, over Robolectric's USB shadows.
 * plug() attaches a CDC-ACM device with the programmer's ids (1D6B:0104), the user's permission
 * given, and serves every connection the app opens on it with DeviceServer's serial channel: one
 * thread per connection keeps draining what the app writes (the connection's outgoing stream) and
 * writes the device's replies in from that same live thread, as the shadow's pipes require.
 * unplug() detaches it as Android does.
 */
public class UsbCable {
    public static final int VENDOR_ID = 0x1D6B;
    public static final int PRODUCT_ID = 0x0104;

    private final UsbDevice usbDevice;

    private UsbCable(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public static UsbCable plug(final DeviceServer device) {
        CdcAcmSerialDriver.setCable(new CdcAcmSerialDriver.Cable() {
            @Override
            public void opened(UsbDevice usb, UsbDeviceConnection connection) {
                final ShadowUsbDeviceConnection shadow = shadowOf(connection);
                final InputStream fromApp = new Polled(shadow.getOutgoingDataStream());
                Thread thread = new Thread(() -> device.serve(fromApp, reply -> {
                    shadow.writeIncomingData(reply);
                    flushIncoming(shadow);
                }), "usb-cable");
                thread.setDaemon(true);
                thread.start();
            }
        });
        UsbCable cable = new UsbCable(programmer());
        shadowOf(usbManager()).addOrUpdateUsbDevice(cable.usbDevice, true);
        return cable;
    }

    public void unplug() {
        shadowOf(usbManager()).removeUsbDevice(usbDevice);
        CdcAcmSerialDriver.setCable(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
    }

    /**
     * The shadow's pipes wake a waiting reader only on flush, else after up to a second: the
     * incoming pipe is flushed after each write (Robolectric 4.18.1 keeps it in the UsbRequest
     * shadow), and the outgoing one is polled.
     */
    private static void flushIncoming(ShadowUsbDeviceConnection shadow) {
        try {
            Object listener = ReflectionHelpers.getField(shadow, "dataListener");
            Object request = ReflectionHelpers.getField(listener, "this$0");
            ((PipedOutputStream) ReflectionHelpers.getField(request, "incomingDataPipedOutputStream")).flush();
        } catch (Exception e) {
            // the port closed meanwhile
        }
    }

    private static final class Polled extends FilterInputStream {
        Polled(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (in.available() == 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            return in.read(b, off, Math.min(len, in.available()));
        }
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** Communication interface (notification endpoint) and data interface (bulk in and out). */
    private static UsbDevice programmer() {
        UsbInterface comm = new UsbInterface(0, 0, "CDC ACM", UsbConstants.USB_CLASS_COMM, 2, 1);
        comm.setEndpoints(new Parcelable[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "CDC Data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "ACDP", 0x80, 250);
        configuration.setInterfaces(new Parcelable[]{comm, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, UsbConstants.USB_CLASS_COMM, 0, 0,
                "Lanmerel", DeviceServer.NAME, "1.00", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return DeviceServer.MAC;
                    }
                });
    }
}
