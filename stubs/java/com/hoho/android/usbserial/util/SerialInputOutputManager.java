/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which is not served here.
 * SerialInputOutputManager: a thread that keeps reading an open UsbSerialPort and hands each chunk
 * read to the Listener; a read error ends the thread and goes to onRunError.
 */
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager {
    private static final int READ_TIMEOUT_MILLIS = 200;

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort mPort;
    private volatile Listener mListener;
    private int mReadBufferSize = 4096;
    private volatile boolean mRunning = false;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setReadBufferSize(int bufferSize) {
        mReadBufferSize = bufferSize;
    }

    public void start() {
        if (mRunning) {
            throw new IllegalStateException("Already started");
        }
        mRunning = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "SerialInputOutputManager");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The reading thread ends within one read timeout.
     */
    public void stop() {
        mRunning = false;
    }

    private void readLoop() {
        byte[] buffer = new byte[mReadBufferSize];
        try {
            while (mRunning) {
                int length = mPort.read(buffer, READ_TIMEOUT_MILLIS);
                Listener listener = mListener;
                if (length > 0 && listener != null && mRunning) {
                    listener.onNewData(Arrays.copyOf(buffer, length));
                }
            }
        } catch (IOException e) {
            Listener listener = mListener;
            if (mRunning && listener != null) {
                listener.onRunError(e);
            }
        } finally {
            mRunning = false;
        }
    }
}
