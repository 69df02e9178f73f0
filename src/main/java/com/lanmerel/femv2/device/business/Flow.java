/*
 * Base class for business flows that talk to a device and report to a JavaScript layer through an
 * IFlowStub. Subclasses supply start and stop. initialization registers one broadcast receiver for
 * the device-reset, UDP bind-state and TCP connect-failure actions, clears the processed-packet
 * list and marks the flow as in business; finalize reverses these steps. The receiver reacts only
 * when Controller's connect mode is 1, and it turns each event into a code-1007 message built from
 * a localized string. Steps are saved through Controller and stored on DeviceManager's current
 * device, and outgoing data goes through the DeviceTcpHelper singleton.
 */
package com.lanmerel.femv2.device.business;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.notice.IDeviceTCP;
import com.lanmerel.femv2.device.notice.IDeviceUDP;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.presenter.HexPresenter;
import com.lanmerel.log.FLog;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

/**
 * 主流程
 *
 * 所有业务继承此类
 *
 */

public abstract class Flow {

    private static final String TAG = "Flow";
    public static final int DLG_TYPE_DEV_LOST = 1;
    public static final int DLG_TYPE_DEV_RESTART = 4;

    protected IDeviceTCP mDeviceTCP;
    protected IDeviceUDP mDeviceUDP;
    protected Context mContext;

    protected Handler mHandler = new Handler();

    /**
     * Static, so the dialog type and the dialog are shared by every Flow instance rather than held
     * per flow.
     */
    protected static int mDlgType;
    protected static Dialog mDlg;

    /**
     * Guards against registering or unregistering the receiver twice; registerBReceiver and
     * unRegisterBReceiver are the only methods here that change it.
     */
    protected boolean isRegBReceiver = false;
    IntentFilter intentFilter = new IntentFilter();

    /**
     * Cleared both in initialization and in finalize, so each business run starts with an empty
     * list.
     */
    protected List<Short> mProcessedPkgList;

    // 标识是否处于业务过程中
    protected boolean mIsInBeforeBusiness = false;
    protected boolean mIsInBusiness = false;
    protected HexPresenter mHexPresenter;

    /**
     * The filter collects the three actions the receiver handles, but nothing is registered until
     * registerBReceiver runs.
     */
    public Flow(Context context, IFlowStub stub) {
        mContext = context;
        mStub = stub;
        mDeviceUDP = new DeviceUDP();
        intentFilter.addAction("udp_dev_unnormal_reset_event");//dev reset

        intentFilter.addAction("udp_dev_bind_event");//dev disconetct
        intentFilter.addAction("dev_tcp_connect_fail_event");

        mProcessedPkgList = new ArrayList<>();
    }

    public void registerBReceiver() {
        FLog.log(TAG, "注册UDP事件接收器");
        if (!isRegBReceiver) {
            try {
                FLog.log(TAG, "注册UDP事件接收器(进行注册)");
                // From Android 12 (S) onward, the overload that takes a flag is used;
                // RECEIVER_EXPORTED lets broadcasts from outside the app reach the receiver too.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mContext.registerReceiver(devRestartBReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(devRestartBReceiver, intentFilter);
                }

            } catch (Exception e) {
                FLog.log(TAG, "注册UDP事件接收器(注册异常)：" + e.getMessage());
                e.printStackTrace();
            }

            // The flag is set after the attempt whether or not registration threw.
            isRegBReceiver = true;
        } else {
            FLog.log(TAG, "注册UDP事件接收器(已跳过)");
        }
    }


    public void unRegisterBReceiver() {
        FLog.log(TAG, "解除注册UDP事件接收器");
        if (isRegBReceiver) {
            try {
                FLog.log(TAG, "解除注册UDP事件接收器（进行解除）");
                mContext.unregisterReceiver(devRestartBReceiver);
            } catch (Exception e) {
                FLog.log(TAG, "解除注册UDP事件接收器(解除异常)：" + e.getMessage());
                e.printStackTrace();
            }

            isRegBReceiver = false;
        } else {
            FLog.log(TAG, "解除注册UDP事件接收器(跳过解除)");
        }
    }



    /**
     * Start-of-flow reset, the counterpart of finalize: registers the receiver, clears processed
     * packets and sets mIsInBusiness.
     */
    protected void initialization() {
        registerBReceiver();
        mProcessedPkgList.clear();
        mIsInBusiness = true;
    }

    /**
     * Runs only when the garbage collector reclaims the object, at no fixed time, so the receiver
     * stays registered until then unless unRegisterBReceiver is called directly.
     */
    @Override
    protected void finalize() {
        unRegisterBReceiver();

        mProcessedPkgList.clear();
        mIsInBusiness = false;
    }

    /**
     * This three-argument variant does nothing in this class.
     */
    public void sendToDevice(byte cmdType, byte[] data, byte[] serverRsp) {
    }

    public void sendToDevice(byte cmdType, byte[] data) {
        // Data is dropped if the DeviceTcpHelper singleton is null.
        if (DeviceTcpHelper.getInstance() != null) {
            DeviceTcpHelper.getInstance().send(cmdType, data);
        }
    }

    protected void device_exception(Business.CommunicationCode ccode) {
        mStub.device_exception(ccode);
    }

    protected void device_exception(String message) {
        mStub.device_exception(message);
    }

    public void goon(String op) {
    }

    /**
     * The step is saved through Controller first and then set as the current device's step, which
     * getStep reads back.
     */
    protected void setStep(FlowStep step) {
        Controller.getInstance().saveTaskList(step);
        DeviceManager.device().mCurrentStep = step;
    }

    protected FlowStep getStep() {
        return DeviceManager.device().mCurrentStep;
    }

    protected void sendDeviceDataToJavascript(int which, String msg) {
        if (mStub != null) {
            mStub.sendDeviceDataToJavascript(which, msg);
        }
    }

    protected void sendAppDataToJavascript(int which, String msg, String data) {
        if (mStub != null) {
            mStub.sendAppDataToJavascript(which, msg, data);
        }
    }

    /**
     * The JavaScript side tells messages apart by code: 1001 for results, 1002 for status, 1007
     * for the device events below.
     */
    protected void sendAppResultToJavascript(String data) {
        sendAppDataToJavascript(1001, data, null);
    }

    protected void sendAppStatusToJavascript(String status) {
        sendAppDataToJavascript(1002, status, null);
    }

    protected String text(int id) {
        return mContext.getString(id);
    }

    protected String text(int id, Object... args) {
        return mContext.getString(id, args);
    }

    protected void sendServerDataToJavascript(int which, String msg, String mode) {
        if (mStub != null) {
            mStub.sendServerDataToJavascript(which, msg, mode);
        }
    }

    /**
     * Unlike setStep, this does not touch DeviceManager; it saves the step and asks the stub to
     * switch flows.
     */
    protected void changeFlow(FlowStep step) {
        Controller.getInstance().saveTaskList(step);
        if (mStub != null) {
            mStub.changeFlow(step);
        }
    }

    public abstract void start();

    public abstract void stop();

    /**
     * Each event message carries only a localized text and an empty data string.
     */
    public void deviceLost(){
        mStub.sendAppDataToJavascript(1007, mContext.getString(R.string.dismissDev), "");
    }

    public void deviceRestart(){
        mStub.sendAppDataToJavascript(1007, mContext.getString(R.string.devUnnormalRestart), "");
    }

    public void connectFailRestart(){
        mStub.sendAppDataToJavascript(1007, mContext.getString(R.string.string_tcp_connect_error), "");
    }

    /**
     * The parameter hides the static mDlg; only a non-null dialog that is showing is dismissed.
     */
    public void closeDialog(Dialog mDlg) {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
        }
    }

    protected BroadcastReceiver devRestartBReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("udp_dev_unnormal_reset_event")) {
                FLog.log(TAG , "RESTART_ACTION:设备已重起");
                Log.i(TAG , "RESTART_ACTION:设备已重起");
                // Events are ignored unless the current connect mode is 1.
                if (Controller.getInstance().getCurrentConnectMode() == 1) {
                    deviceRestart();
                }
            }else if (intent.getAction().equals("udp_dev_bind_event")){
                Bundle bundle = intent.getExtras();
                if (bundle != null){
                    // If the key is absent, getBoolean gives false, so the event counts as
                    // unbound. The device is then reported lost only while the UDP business tag is
                    // true; an intent without extras is ignored.
                    boolean bindState = bundle.getBoolean("udp_dev_bind_state_key");
                    if (!bindState) {
                        boolean opened = DeviceManager.UDP().getBusinessTag();
                        if (opened) {
                            FLog.log(TAG , "BIND_ACTION:设备已失联");
                            if (Controller.getInstance().getCurrentConnectMode() == 1) {
                                deviceLost();
                            }
                        }
                    }
                }
            }
            else if (intent.getAction().equals("dev_tcp_connect_fail_event")){
                FLog.log(TAG , "RESTART_ACTION:重连失败");
                if (Controller.getInstance().getCurrentConnectMode() == 1) {
                    connectFailRestart();
                }
            }
        }
    };

    protected IFlowStub mStub;

    /**
     * No-op UDP handler; the constructor assigns an instance to mDeviceUDP.
     */
    class DeviceUDP implements IDeviceUDP {

        @Override
        public void opened() {
        }

        @Override
        public void closed() {

        }

        @Override
        public void message(DatagramPacket dp, boolean hasError) {

        }
    }

}
