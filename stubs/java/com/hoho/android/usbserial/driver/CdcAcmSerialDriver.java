/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which is not served here.
 * CdcAcmSerialDriver: a USB CDC-ACM device with one port. The port claims the device's interfaces,
 * sets the line coding with the CDC SET_LINE_CODING request, writes with bulk transfers on the OUT
 * endpoint and reads the IN endpoint through UsbRequest, one byte per request so that a read
 * returns as soon as bytes are there (under Robolectric a request completes only when full). A host
 * without a real device plugs the far end of the cable in through setCable.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private static final int SET_LINE_CODING = 0x20;
    private static final int REQTYPE_HOST_TO_INTERFACE = 0x21;
    private static final int READ_GAP_MILLIS = 80;
    private static final int WRITE_CHUNK = 16 * 1024;

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    /**
     * The far end of the cable where no device is plugged in for real (a host such as Robolectric
     * plays it): told of each connection a port opens, once the port reads from it.
     */
    public interface Cable {
        void opened(UsbDevice device, UsbDeviceConnection connection);
    }

    private static volatile Cable sCable;

    public static void setCable(Cable cable) {
        sCable = cable;
    }

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new CdcAcmSerialPort();
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    /**
     * True when the device has a CDC data interface with bulk IN and OUT endpoints.
     */
    static boolean isCdcAcm(UsbDevice device) {
        return findDataInterface(device, true) != null;
    }

    private static UsbInterface findDataInterface(UsbDevice device, boolean cdcOnly) {
        for (int i = 0; i < interfaceCount(device); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            boolean cdc = usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA;
            if ((cdc || !cdcOnly) && bulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null
                    && bulkEndpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null) {
                return usbInterface;
            }
        }
        return null;
    }

    private static int interfaceCount(UsbDevice device) {
        try {
            return device.getInterfaceCount();
        } catch (RuntimeException e) {
            // A UsbDevice built without configurations has no interface list.
            return 0;
        }
    }

    private static UsbEndpoint bulkEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    class CdcAcmSerialPort implements UsbSerialPort {
        private UsbDeviceConnection mConnection;
        private UsbInterface mControlInterface;
        private UsbInterface mDataInterface;
        private UsbEndpoint mWriteEndpoint;
        private UsbRequest mReadRequest;
        private final LinkedBlockingQueue<Byte> mReceived = new LinkedBlockingQueue<>();
        private volatile boolean mOpen = false;
        private volatile boolean mReadFailed = false;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (mOpen) {
                throw new IOException("Already open");
            }
            if (connection == null) {
                throw new IOException("No connection");
            }
            UsbInterface data = findDataInterface(mDevice, true);
            if (data == null) {
                data = findDataInterface(mDevice, false);
            }
            if (data == null) {
                throw new IOException("No bulk endpoints on " + mDevice.getDeviceName());
            }
            mControlInterface = null;
            for (int i = 0; i < interfaceCount(mDevice); i++) {
                if (mDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    mControlInterface = mDevice.getInterface(i);
                    break;
                }
            }
            // The data interface is claimed last.
            if (mControlInterface != null && !connection.claimInterface(mControlInterface, true)) {
                throw new IOException("Cannot claim control interface");
            }
            if (!connection.claimInterface(data, true)) {
                throw new IOException("Cannot claim data interface");
            }
            mDataInterface = data;
            mWriteEndpoint = bulkEndpoint(data, UsbConstants.USB_DIR_OUT);
            mReadRequest = new UsbRequest();
            if (!mReadRequest.initialize(connection, bulkEndpoint(data, UsbConstants.USB_DIR_IN))) {
                throw new IOException("Cannot start reading");
            }
            mConnection = connection;
            mReceived.clear();
            mReadFailed = false;
            mOpen = true;
            Thread pump = new Thread(new Runnable() {
                @Override
                public void run() {
                    pumpIn();
                }
            }, "CdcAcm-read");
            pump.setDaemon(true);
            pump.start();
            Cable cable = sCable;
            if (cable != null) {
                cable.opened(mDevice, connection);
            }
        }

        /**
         * Moves bytes from the IN endpoint into mReceived until the port closes.
         */
        private void pumpIn() {
            UsbRequest request = mReadRequest;
            UsbDeviceConnection connection = mConnection;
            try {
                while (mOpen) {
                    ByteBuffer one = ByteBuffer.allocate(1);
                    if (!request.queue(one) || connection.requestWait() == null) {
                        break;
                    }
                    if (one.position() > 0) {
                        mReceived.put(one.get(0));
                    }
                }
            } catch (Exception e) {
                // closed underneath
            }
            mReadFailed = true;
        }

        @Override
        public void close() throws IOException {
            if (!mOpen) {
                throw new IOException("Already closed");
            }
            mOpen = false;
            if (mReadRequest != null) {
                mReadRequest.close();
                mReadRequest = null;
            }
            if (mControlInterface != null) {
                mConnection.releaseInterface(mControlInterface);
            }
            mConnection.releaseInterface(mDataInterface);
            mConnection.close();
            mConnection = null;
        }

        @Override
        public boolean isOpen() {
            return mOpen;
        }

        /**
         * CDC SET_LINE_CODING: rate (4 bytes, little-endian), stop bits (0 = 1, 1 = 1.5, 2 = 2),
         * parity, data bits. Devices without a CDC control interface take no line coding.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (!mOpen) {
                throw new IOException("Port not open");
            }
            if (mControlInterface == null) {
                return;
            }
            byte stop = (byte) (stopBits == 1 ? 0 : stopBits == 2 ? 2 : 1);
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stop, (byte) parity, (byte) dataBits};
            int result = mConnection.controlTransfer(REQTYPE_HOST_TO_INTERFACE, SET_LINE_CODING, 0,
                    mControlInterface.getId(), coding, coding.length, 5000);
            if (result < 0) {
                throw new IOException("SET_LINE_CODING failed: " + result);
            }
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            try {
                Byte first = null;
                long end = System.currentTimeMillis() + timeout;
                while (first == null) {
                    if (!mOpen || (mReadFailed && mReceived.isEmpty())) {
                        throw new IOException("Connection closed");
                    }
                    long wait = timeout > 0 ? Math.min(100, end - System.currentTimeMillis()) : 100;
                    if (wait <= 0) {
                        return 0;
                    }
                    first = mReceived.poll(wait, TimeUnit.MILLISECONDS);
                }
                dest[0] = first;
                int count = 1;
                while (count < dest.length) {
                    Byte next = mReceived.poll(READ_GAP_MILLIS, TimeUnit.MILLISECONDS);
                    if (next == null) {
                        break;
                    }
                    dest[count++] = next;
                }
                return count;
            } catch (InterruptedException e) {
                throw new IOException("Read interrupted", e);
            }
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (!mOpen) {
                throw new IOException("Port not open");
            }
            int offset = 0;
            while (offset < src.length) {
                int length = Math.min(src.length - offset, WRITE_CHUNK);
                int written = mConnection.bulkTransfer(mWriteEndpoint, src, offset, length, timeout);
                if (written <= 0) {
                    throw new IOException("Error writing " + length + " bytes at offset " + offset);
                }
                offset += written;
            }
        }
    }
}
