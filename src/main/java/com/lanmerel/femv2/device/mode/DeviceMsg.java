package com.lanmerel.femv2.device.mode;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * One request to the device together with its reply. The latch exists, with a count of 1, only
 * when the message is built with send data.
 */
public class DeviceMsg implements Serializable {
    /**
     * 发送的内容
     */
    private byte[] sendData;
    /**
     * 接收的内容
     */
    private byte[] recvData;


    private Timer check;

    /**
     * 发送消息的时间
     */
    private long startSend = -1;

    /**
     * As with startSend, -1 means no time has been recorded.
     */
    private long endSend = -1;
    /**
     * 超时时间
     */
    private int timeout = 3;


    private int repeatCount = 3;

    private boolean isRepeat = false;


    private CountDownLatch latch;

    private Timer mTimeoutTimer;

    /**
     * Leaves sendData, latch and the timeout timer null.
     */
    public DeviceMsg() {
    }

    public DeviceMsg(byte[] param) {
        this.sendData = param;
        this.latch = new CountDownLatch(1);
    }

    /**
     * This is the only constructor that creates a timeout timer. The other constructors leave it
     * null.
     */
    public DeviceMsg(byte[] param, int timeout) {
        this.sendData = param;
        this.latch = new CountDownLatch(1);
        this.timeout = timeout;
        this.mTimeoutTimer = new Timer();
    }


    public byte[] getSendData() {
        return sendData;
    }

    public void setSendData(byte[] sendData) {
        this.sendData = sendData;
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public byte[] getRecvData() {
        return recvData;
    }

    public void setRecvData(byte[] recvData) {
        this.recvData = recvData;
    }


    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }


    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public Timer getCheck() {
        return check;
    }

    public void setCheck(Timer check) {
        this.check = check;
    }

    public long getStartSend() {
        return startSend;
    }

    public void setStartSend(long startSend) {
        this.startSend = startSend;
    }

    public long getEndSend() {
        return endSend;
    }

    public void setEndSend(long endSend) {
        this.endSend = endSend;
    }

    /**
     * Cancels any earlier check timer first, so only the newest one stays scheduled. The new task
     * runs 3000 ms later.
     */
    public void check(){
        if(check != null){
            check.cancel();
            check = null;
        }
        final Timer timer = new Timer();
        check = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        };
        check.schedule(task,3 * 1000);
    }


    public Timer getTimeoutTimer() {
        return mTimeoutTimer;
    }

    public void setTimeoutTimer(Timer mTimeoutTimer) {
        this.mTimeoutTimer = mTimeoutTimer;
    }
}
