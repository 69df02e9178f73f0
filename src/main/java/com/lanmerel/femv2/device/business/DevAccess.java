/*
 * Base class for one business exchange with the device over TCP. The constructor stores the flow,
 * business and app numbers, the payload and a result listener, and sets the step to request. go()
 * creates one DeviceTcpHelper the first time, pointed at DeviceManager.device().mHost on the BIOS
 * TCP port, and connects it. Subclasses send through sendData, switch EventBus and TCP callbacks
 * on and off with the register methods, and report the outcome through notifyListener.
 * closeTcpClient switches the callbacks off and closes the connection.
 */
package com.lanmerel.femv2.device.business;

import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public abstract class DevAccess implements DeviceTcpHelper.TcpCallback
{

    /**
     * The step values run in order: request, transfer, check; mExeStep holds the current one.
     */
    protected static final int STEP_REQ = 0;
    protected static final int STEP_TRA = 1;
    protected static final int STEP_CHK = 2;

    /**
     * As a short, 0xA55A is 42330-65536 = -23206.
     */
    protected final short FRAME_START = (short) 0xA55A;
    protected byte mFlowNo;


    private DeviceTcpHelper mDevTcpHelper;
    protected short mBusinessNo;
    protected short mAppNo;
    protected short mAppVersion;
    protected byte[] mData;
    protected int mExeStep;  //当前所处步骤
    DevAccessListener mListener;
    protected int mNetTimeout = 5000;
    protected boolean mIsRegNetListener = false;
    protected int mMaxSizeOnePack = 1024;
    protected ByteBuffer mByteBuffer;

    public DevAccess(byte flowno, short bussno, short appno, short version, byte[] data, DevAccessListener listener) {
        mFlowNo = flowno;
        mBusinessNo = bussno;
        mAppNo = appno;
        mAppVersion = version;
        mData = data;
        mListener = listener;
        mExeStep = STEP_REQ;
    }


    protected void registerNetListener() {
        if (!mIsRegNetListener && mDevTcpHelper != null) {
            EventBus.getDefault().register(this);
            mDevTcpHelper.setListener(this);
            mIsRegNetListener = true;
        }
    }

    protected void unRegisterNetListener() {
        if (mIsRegNetListener && mDevTcpHelper != null) {
            EventBus.getDefault().unregister(this);
            mDevTcpHelper.setListener(null);
            mIsRegNetListener = false;
        }
    }

    public void go() {
        tcpConnect2Dev();
    }

    protected void tcpConnect2Dev() {
        if (mDevTcpHelper == null) {
            // The helper is made once per object, so it keeps the host read at that moment; a
            // later go() reuses it and just calls connect again.
            mDevTcpHelper = new DeviceTcpHelper(DeviceManager.device().mHost, DeviceManager.HARDWARE_TCP_PORT_BIOS, this);
        }
        mDevTcpHelper.connect();
    }


    /**
     * Before go() there is no helper, and the data is dropped without any error.
     */
    protected void sendData(byte[] data) {
        if (mDevTcpHelper != null) {
            mDevTcpHelper.send(mFlowNo, data);
        }
    }


    /**
     * The helper is closed but kept, so calling go() again reconnects the same helper.
     */
    protected void closeTcpClient() {
        unRegisterNetListener();
        if (mDevTcpHelper != null) {
            mDevTcpHelper.close();
        }
    }

    public interface DevAccessListener {
        void result(int error, String errormsg);
    }


    /**
     * The listener may be null, in which case the result is dropped.
     */
    protected void notifyListener(int error, String errormsg) {
        if (mListener != null) {
            mListener.result(error, errormsg);
        }
    }
}
