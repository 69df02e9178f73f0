/*
 * Keeps one MessageClient for the process behind a lazily created singleton and forwards
 * connection, heartbeat, send and request calls to it. YHTCPListener is registered as a status
 * listener when the client is built. The connect, shutdown, send and invoke wrappers catch the
 * client's exceptions and print them instead of propagating them.
 */
package com.lanmerel.femv2.net.tcp;

import com.lanmerel.femv2.net.message.YHMessage;

import java.io.IOException;

import net.INetStatus;
import net.IoDriver;
import net.Sync;

public class TCPImpl {

    public static final String TAG = "TCPImpl";

    /**
     * Read each time startHeartbeat is called, so a change affects only heartbeats started
     * afterwards.
     */
    public static int HEARTBEAT = 5;
    private static TCPImpl mInstance;
    private MessageClient mTCP;

    private TCPImpl() {
        mTCP = new MessageClient("push.server.example", Integer.parseInt("20080"), new IoDriver());
        mTCP.addINetStatus(YHTCPListener.getInstance());
    }

    /**
     * The instance and its client are created on the first call.
     */
    public static TCPImpl getInstance() {
        if (mInstance == null) {
            mInstance = new TCPImpl();
        }

        return mInstance;
    }

    public void connect() {
        try {
            mTCP.ensureConnectedAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startHeartbeat() {
        mTCP.startHeartbeat(TCPImpl.HEARTBEAT);
    }

    public void stopHeartbeat() {
        mTCP.stopHeartbeat();
    }

    public void shutdown() {
        try {
            mTCP.shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean hasConnected() {
        return mTCP.hasConnected();
    }

    public void sendMessage(YHMessage msg) {
        try {
            mTCP.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invokeAsync(YHMessage msg, Sync.ResultCallback<YHMessage> callback) {
        try {
            mTCP.invokeAsync(msg, callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the call throws, so callers must check for null before using the result.
     */
    public Sync.Id invokeSync(YHMessage msg) {
        try {
            return mTCP.invokeSync(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Also returns null if the send fails or the wait is interrupted.
     */
    public Sync.Id invokeSync(YHMessage msg, int timeout) {
        try {
            return mTCP.invokeSync(msg, timeout);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addListener(INetStatus listener) {
        if (mTCP != null) {
            mTCP.addINetStatus(listener);
        }
    }

    public void removeListener(INetStatus listener) {
        if (mTCP != null) {
            mTCP.remoteINetStatus(listener);
        }

    }
}
