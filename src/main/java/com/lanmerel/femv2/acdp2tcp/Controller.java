/*
 * Coordinates the device link while a business flow runs. It records the connection mode (21
 * wireless, 22 wired), keeps the newest outgoing packet for resending, and rebuilds the TCP or
 * serial-port links after a network switch. A switch goes through setCurrentConnectionMode, which
 * notifies the registered listeners, closes the socket and raises notifyconnect. A later
 * startConnect consumes that flag and reconnects only if the task list holds QUERY_DEVICE_REQ and
 * a business is executing; the connect then triggers a resend. A timer restarted by
 * showProcessState fires myTimeoutCallback, which raises USB, Wi-Fi or hotspot disconnect dialogs.
 * The buttons on those dialogs either finish the flow or start waiting again.
 */
package com.lanmerel.femv2.acdp2tcp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.my.timer.MyTimer;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.activity.FlowControl;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.business.FlowStep;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.device.mode.Request2Js;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.net.HostPot;
import com.lanmerel.femv2.oss.OSSUploadMonitor;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.ui.dlg.YesNoDlg;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.log.FLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 通道控制器
 */
public class Controller implements MyTimer.TimeoutCallback {


    /**
     * 绑定该控制器的模块
     */
    public final static String LISTENER_1 = "udpprocessor";//udp,通讯过程实现类
    /**
     * These are keys for listenerMap. Each module registers under its own key, so registering
     * again replaces that module's earlier listener.
     */
    public final static String LISTENER_2 = "SerialPortDataCilent";//TCP,通讯过程实现类
    public final static String LISTENER_3 = "HexEditorActivity";//十六进制修改界面

    private static final String TAG = "Controller";



    /**
     * Created lazily by getInstance. Every caller shares this one object and all of its public
     * flags.
     */
    private static Controller instance;

    /**
     * 业务前期阶段执行标志
     */
    public boolean mIsBeforeBusiness = false;

    /**
     * 业务开始阶段执行标志
     */
    public boolean mIsStartBusiness = false;

    /**
     * 业务后期阶段执行标志
     */
    public boolean mIsAfterBusiness = false;

    /**
     * 在任务中切换网络，tcp重新创建时打印任务标志
     */
    public boolean isExecutionOfBusiness = false;

    /**
     * The resend methods read this value: the wireless resend acts only on 21 and the wired resend
     * only on 22. startConnect, setCurrentConnectionMode and changeCurrentVersionMode overwrite
     * it.
     */
    private int mCurrentConnectMode = 21;//Current connection mode, 21 (wifi) by default

    /**
     * setCurrentConnectionMode iterates this map in insertion order and casts every value to
     * CurrentConnectModeListener. Any value of another type makes that cast throw
     * ClassCastException.
     */
    public LinkedHashMap<String, Object> listenerMap = new LinkedHashMap<>();// Save the object of the implementation listener
    /**
     * saveTaskList appends steps here and cleanAllTask empties the list. isStartTask scans it for
     * QUERY_DEVICE_REQ to decide whether a reconnect is made.
     */
    public List<FlowStep> taskList = new ArrayList<>();

    public String bindDevName;//绑定的设备名字

    public boolean notifyconnect = false; //切换网络后等待重新连接标志

    public boolean isSuccessDev2Js = false; // 标志serverReady是否通知过前端

    /**
     * Holds at most one entry, because saveResendData overwrites index 0 once the array is
     * non-empty. The resend methods read the last index, which is that same entry.
     */
    private LongSparseArray<SendDataObject> mCodeSendArray = new LongSparseArray<>(); // 记录需要重新发送的数据

    public int workConnectIconType = -1;

    /**
     * Fixed at construction and used as the id for every timer restart and cancel, so only one
     * connecting timeout is tracked.
     */
    private long mTimeoutId = System.currentTimeMillis();

    private MyTimer myTimer;
    private long timerId;
    private Controller() {
        // Registers this controller as the timeout callback, so myTimeoutCallback runs when the
        // connecting timer expires.
        myTimer = new MyTimer(1, this, 20);
    }

    public static Controller getInstance() {
        // The first call creates the instance. The second null check inside the class lock stops
        // two racing threads from each building one.
        if (instance == null) {
            synchronized (Controller.class) {
                if (instance == null) {
                    instance = new Controller();
                }
            }

        }
        return instance;
    }

    public void setCurrentConnectionMode(int mode) {
        FLog.log(TAG, "setCurrentConnectionMode():mode-->" + mode);
        FLog.log(TAG, "切换网络(21为无线，22为有线)，当前模式为：" + mode);

        // The mode is stored before the check below, so even mode 1 updates the value that the
        // resend methods and getCurrentConnectMode read.
        mCurrentConnectMode = mode;
        // Only modes other than 1 run the switch sequence: listeners are told the new mode, the
        // socket is closed, and notifyconnect is raised for startConnect to consume.
        if (mode != 1) {
            //  You must wait for app to switch to network mode before connecting
            notifyconnect = true;

            if (listenerMap.size() > 0) {
                // Each listener receives the new mode in registration order. An empty map skips
                // this loop.
                for (Map.Entry<String, Object> map : listenerMap.entrySet()) {
                    CurrentConnectModeListener currentListener = ((CurrentConnectModeListener) map.getValue());
                    currentListener.currentMode(mode);
                }
            }


            // 先关闭socket连接
            if (DeviceTcpHelper.getInstance() != null)
                DeviceTcpHelper.getInstance().closeSocket();

            // 执行任务切换网络才弹框连接中。
            if (isExecutionOfBusiness && SerialPortDataCilent.connected) {
                // The current tip is hidden first. The connecting dialog then appears from a pool
                // thread after a 100 ms pause, and showProcessState also restarts the timeout
                // timer. An interrupt during the pause becomes a RuntimeException on that thread.
                DialogUtils.getInstance().hideTip();
                ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            Controller.this.showProcessState(AppContext.getInstance().currentActivity.get().getString(R.string.string_wait_network_connecting));
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only stores the mode. It has none of the listener, socket or notifyconnect side effects of
     * setCurrentConnectionMode.
     */
    public void changeCurrentVersionMode(int mode) {
        mCurrentConnectMode = mode;
    }

    public void showProcessState(String type) {
        FLog.log(TAG, "正在连接中...");
        DialogUtils.getInstance().showLoadTip(type);
        // Restarting with the fixed id pushes the timeout back on every call. If no connection
        // dismisses the dialog first, myTimeoutCallback shows a disconnect dialog.
        myTimer.reStart(mTimeoutId);
    }

    public void dismissProcessState() {
        DialogUtils.getInstance().hideTip();
        // The timer is only cancelled here, not released, so a later showProcessState can restart
        // it.
        if (myTimer != null) {
            myTimer.cancel(mTimeoutId);
        }
    }

    @Override
    public void myTimeoutCallback(long timerId) {
        FLog.log(TAG, "-------myTimeoutCallback------->");
        FLog.log(TAG, "连接超时，重新弹框连接");
        myTimer.cancel(mTimeoutId);
        dismissProcessState();
        // Picks the dialog to show. A value of 1 (the USB tip was last shown) repeats the USB tip.
        // Otherwise, a live serial connection takes the false path, which hides the wait and
        // disconnects the serial port. With no serial connection, the Wi-Fi or hotspot tip is
        // shown again.
        if (disConnectType == 1) {
            usbDisConnectTip();
        } else {
            if (SerialPortDataCilent.connected) {
                wifiDisConnectTip(false);
            } else {
                wifiDisConnectTip(true);

            }
        }
    }

    /**
     * Builds an Intent with the given action, attaches the Bundle only when it is non-null, and
     * broadcasts it through the application context.
     */
    private void sendAndroidBroadcast(String action, Bundle data) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (data != null) {
            intent.putExtras(data);
        }
        AppContext.getInstance().sendBroadcast(intent);
    }

    public void connect_ACDP2_Net_6002_6004(String targetIP) {
        FLog.log(TAG,"创建无线tcp连接6002&6004");
        // Does nothing when there is no DeviceTcpHelper. Otherwise the target IP is stored on the
        // helper before the background connects read it.
        if (DeviceTcpHelper.getInstance() == null)
            return;

        DeviceTcpHelper.getInstance().mTcpIp = targetIP;

        // Connects port 6002, then port 6004, then resends, with a 500 ms pause before each step.
        // All of this runs on a pool thread, so the synchronized startConnect that calls it
        // returns at once.
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    DeviceTcpHelper.getInstance().connect_ACDP2_Net_6002();

                    Thread.sleep(500);
                    DeviceTcpHelper.getInstance().connect_ACDP2_Net_6004();

                    Thread.sleep(500);
                    resend_ACDP2_Net_data();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void connect_ACDP2_SerialPort(String targetIP) {
        FLog.log(TAG,"创建有线连接");
        if (DeviceTcpHelper.getInstance() == null)
            return;

        DeviceTcpHelper.getInstance().mTcpIp = targetIP;

        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The serial connect runs first and the resend follows 500 ms later.
                    // resend_ACDP2_SerialPort_data does nothing unless the mode is still 22 at
                    // that moment.
                    DeviceTcpHelper.getInstance().connect_ACDP2_SerialPort();

                    // 连接成功还原发送数据
                    Thread.sleep(500);
                    resend_ACDP2_SerialPort_data();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 无线重连后重新发送事务代码的数据
     */
    public void resend_ACDP2_Net_data() {
        FLog.log(TAG,"resend_ACDP2_Net_data()：无线模式重新发送数据");

        // The mode is checked when the resend runs, not when the connect was scheduled. A switch
        // away from 21 during the 1.5 s of pauses therefore cancels the resend.
        if (mCurrentConnectMode == 21) {
            // A resend needs a stored packet and the before- or start-business phase.
            // After-business alone, or an empty store, sends nothing.
            if ((mIsBeforeBusiness || mIsStartBusiness) && mCodeSendArray.size() > 0) {
                // serverReady还没通知前端，所以不重新发送任务
                if (mIsStartBusiness && !isSuccessDev2Js) {
                    // Instead of resending, the front end is told the server is ready. The stored
                    // packet stays in place for a later resend.
                    EventBus.getDefault().post(new Request2Js(C.UI.setServerReady, "ServerReady", null));
                    return;
                }

                try {
                    // With at most one stored entry, the last index is index 0, which holds the
                    // packet saved by saveResendData. Its send count is reset to 6 on every
                    // resend.
                    SendDataObject sendDataObject = mCodeSendArray.valueAt(mCodeSendArray.size() - 1);

                    sendDataObject.setSendCount(6);
                    byte[] buffer = sendDataObject.getBuffer();

                    // For type 10002, a packet whose byte 1 is already 0x5a goes to the 6002
                    // client unchanged. Otherwise byte 1 is rewritten to 0x5a and the last byte
                    // recomputed before sending through mTcpClient. For example, a 12-byte buffer
                    // gets checksum(buffer, 0, 11) stored at index 11.
                    if (sendDataObject.getSendType() == 10002) {
                        if (buffer[1] == 0x5a) {
                            DeviceTcpHelper.getInstance().mTcpClient_ACPD2_6002.send(sendDataObject);
                        } else {
                            buffer[1] = 0x5a;// 通知网络模式的包头
                            // The checksum has to be redone after the header byte changes, or the
                            // stored last byte no longer matches the packet content.
                            buffer[buffer.length - 1] = DevicePackageParser.checksum(buffer, 0, buffer.length - 1);
                            sendDataObject.setBuffer(buffer);

                            DeviceTcpHelper.getInstance().mTcpClient.send(sendDataObject);
                        }
                    } else if (sendDataObject.getSendType() == 6002){
                        FLog.log(TAG,"resend_ACDP2_Net_data()：网络切换模式没切换，依然为无线模式帧头处理再重新发送数据，使用的端口为：6002");
                        DeviceTcpHelper.getInstance().mTcpClient_ACPD2_6002.send(sendDataObject);
                    } else{
                        DeviceTcpHelper.getInstance().mTcpClient.send(sendDataObject);
                    }
                } catch (Exception e) {
                    FLog.log(TAG, "resend_ACDP2_Net_data()：重新发送数据失败：" + e);
                }
            }
        }
    }

    /**
     * 有线重连后重新发送数据，6004的数据改为有线包头
     */
    public void resend_ACDP2_SerialPort_data() {
        FLog.log(TAG,"resend_ACDP2_SerialPort_data()：串口重新发送数据");
        // Wired counterpart of the wireless resend, with the same phase and ServerReady checks.
        // Every packet goes to mTcpClient.
        if (mCurrentConnectMode == 22) {
            if ((mIsStartBusiness || mIsBeforeBusiness) && mCodeSendArray.size() > 0) {
                // serverReady还没通知前端，所以不重新发送任务
                if (mIsStartBusiness && !isSuccessDev2Js) {
                    EventBus.getDefault().post(new Request2Js(C.UI.setServerReady, "ServerReady", null));
                    return;
                }

                try {
                    SendDataObject sendDataObject = mCodeSendArray.valueAt(mCodeSendArray.size() - 1);
                    sendDataObject.setSendCount(6);

                    byte[] buffer = sendDataObject.getBuffer();
                    // Only 6004 packets are rewritten. The checksum is computed while byte 1 is
                    // 0x5a, then byte 1 becomes 0x7a. The trailing byte therefore holds the
                    // checksum of the 0x5a form of the header.
                    if (sendDataObject.getSendType() == 6004) {
                        // 处理包头为有线
                        FLog.log(TAG,"无线切换为有线，发送tcp类型为：6004");
                        buffer[1] = 0x5a;
                        buffer[buffer.length - 1] = DevicePackageParser.checksum(buffer, 0, buffer.length - 1);
                        buffer[1] = 0x7a;
                        sendDataObject.setBuffer(buffer);
                    }

                    // Other send types, 6002 and 10002 included, go out with their buffers
                    // unchanged.
                    DeviceTcpHelper.getInstance().mTcpClient.send(sendDataObject);
                } catch (Exception e) {
                    FLog.log(TAG, "resend_ACDP2_SerialPort_data()：重新发送数据失败：" + e);
                }
            }
        }
    }

    /**
     * Synchronized, so mode reports run one at a time. The mode store, dialog dismissal and icon
     * update happen on every call. Reconnecting happens only when setCurrentConnectionMode has
     * raised notifyconnect.
     */
    public synchronized void startConnect(int mode, String targetIP) {
        mCurrentConnectMode = mode;
        dismissProcessState();  // 消除连接中状态对话框

        // Icon codes: mode 22 gives 2; mode 21 gives 3 with the hotspot open, or 1 otherwise. Any
        // other mode leaves the icon unchanged.
        if (mode == 22) {
            setNetWorkConnectIcon(2);
        } else if (mode == 21) {
            if(HostPot.isWifiApOpen(AppContext.getInstance())){
                setNetWorkConnectIcon(3);
            }else {
                setNetWorkConnectIcon(1);
            }
        }

        // With no pending switch there is nothing to rebuild, so only the icon and the dialog
        // change.
        if (!notifyconnect) {
            return;
        }

        if (DeviceTcpHelper.getInstance() != null)
            DeviceTcpHelper.getInstance().mTcpIp = targetIP;


        // 判断任务进行到哪了，是的话发数据，不是的话不去管
        if (isStartTask() && isExecutionOfBusiness) {// 是开始的任务即正式开始任务就尝试先建立连接
            // Mode 22 rebuilds the serial link and mode 21 rebuilds both wireless ports. Any other
            // mode connects nothing but still clears the flag below.
            if (mode == 22) {
                connect_ACDP2_SerialPort(targetIP);
            } else if (mode == 21) {
                connect_ACDP2_Net_6002_6004(targetIP);
            }
        }else{
            FLog.log(TAG,"startConnect():未在业务界面切换网络，不重新创建tcp连接");
        }

        // Cleared whether or not a connection was attempted. The next startConnect without a new
        // switch therefore only refreshes the icon.
        notifyconnect = false;
    }

    public void saveTaskList(FlowStep step) {
        // Steps accumulate with no duplicate check. Only cleanAllTask empties the list.
        if (taskList != null) {
            taskList.add(step);
        }
    }

    public boolean isStartTask() {
        // Returns true once any recorded step is QUERY_DEVICE_REQ. An empty list, or one without
        // that step, gives false.
        if (taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i) == FlowStep.QUERY_DEVICE_REQ) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void cleanAllTask() {
        FLog.log(TAG,"cleanAllTask()：退出业务清空所有标志");
        // Resets the task list, the resend store, the ServerReady flag and the start and executing
        // flags. mIsBeforeBusiness, mIsAfterBusiness and notifyconnect keep their values.
        taskList.clear();
        mCodeSendArray.clear();
        isSuccessDev2Js = false;
        mIsStartBusiness = false;
        isExecutionOfBusiness = false;
    }

    public void cleanAlreadySendArray() {
        FLog.log(TAG,"cleanAlreadySendArray()：执行完业务，清空待发送缓存数据");
        // Dropping the stored packet stops a later reconnect from resending finished work. The
        // server rule check starts only when device info exists.
        mCodeSendArray.clear();
        if(DeviceManager.getInstance().getDeviceInfo()!=null) {
            //准备换上传服务器 请求服务器
            OSSUploadMonitor.getInstance().startCheckServerRule(DeviceManager.getInstance().getDeviceInfo());
        }
    }

    public int getCurrentConnectMode() {
        return mCurrentConnectMode;
    }

    // Set the implementation object of the listener interface
    public void registerCurrentConnectModeListener(String key, CurrentConnectModeListener currentConnectModeListener) {
        // Registering with an existing key replaces the earlier listener and keeps its place in
        // the notification order.
        listenerMap.put(key, currentConnectModeListener);
    }

    public void unRegisterCurrentConnectModeListener(String key) {
        listenerMap.remove(key);
    }

    public void cleanConnectModeListener() {
        listenerMap.clear();
    }

    /**
     * Implemented by the modules stored in listenerMap. setCurrentConnectionMode calls currentMode
     * with each new mode other than 1.
     */
    public interface CurrentConnectModeListener {
        void currentMode(int mode);

        void changeSuccess(LinkedBlockingQueue<SendDataObject> sendDataObjectQueue);
    }

    public void saveResendData(SendDataObject sendDataObject) {
        // 只保留最新的一条待重发数据
        try {
            // The first save keys the entry by the current time. Later saves overwrite index 0, so
            // the key keeps the first time while the value is always the newest packet. For
            // example, saving A and then B leaves one entry holding B. Any failure is rethrown as
            // a RuntimeException.
            if (mCodeSendArray.size() == 0) {
                mCodeSendArray.put(System.currentTimeMillis(), sendDataObject);
            } else {
                mCodeSendArray.setValueAt(0, sendDataObject);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * @param workConnectIcon
     *
     */
    public void setNetWorkConnectIcon(int workConnectIcon) {
        // Event sendNetWorkConnectIcon is also posted by setVoltage2JS, and only while a business runs.
        workConnectIconType = workConnectIcon;

        // The icon code is always stored, but the front end is notified only while a business
        // runs. startConnect passes 1, 2 or 3.
        if (isExecutionOfBusiness) {// 在线界面调用
            EventBus.getDefault().post(new Request2Js(C.UI.sendNetWorkConnectIcon, "", null));
        }
    }

    /**
     * Posts the same icon event as setNetWorkConnectIcon but leaves workConnectIconType unchanged.
     */
    public void setVoltage2JS(){

        if (isExecutionOfBusiness) {// 在线界面调用
            EventBus.getDefault().post(new Request2Js(C.UI.sendNetWorkConnectIcon, "", null));
        }
    }

    public int getNetWorkConnectIcon() {
        return workConnectIconType;
    }

    //针对WIfi广播

    public void isShowWifiDisconnectTip() {
             // Shows the Wi-Fi or hotspot tip only when three things hold: no switch is pending, a
             // business is running, and the device version equals ACDP_II's value 2.
             if(notifyconnect==false && isExecutionOfBusiness && (ConstDefine.CURRENT_VERSION_NUMBER == ConstDefine.DeviceActionType.ACDP_II.getValue())) {
                wifiDisConnectTip(true);
            }
    }

    public int disConnectType;// 1表示usb，2表示hostpot，3表示wifi

    public void wifiDisConnectTip(boolean isHostPot) {

        // With true, a dialog names the hotspot SSID (disConnectType 2) or the Wi-Fi name (3).
        // With false, no dialog appears and the serial connection is torn down.
        if (isHostPot) {
            String title = null;
            String content = null;
            if (HostPot.isWifiApOpen(AppContext.getInstance())) {
                title = AppContext.getInstance().currentActivity.get().getString(R.string.string_hostpot_disconnected);
                content = AppContext.getInstance().currentActivity.get().getString(R.string.string_hostpot_switch_to_usb, HostPot.getWifiApSSID(AppContext.getInstance()));
                disConnectType = 2;
            } else {
                title = AppContext.getInstance().currentActivity.get().getString(R.string.string_wifi_disconnected);
                content = AppContext.getInstance().currentActivity.get().getString(R.string.string_wifi_switch_to_usb, NetworkUtil.getWifiName(AppContext.getInstance()));
                disConnectType = 3;
            }
            // Newlines become <br> so that Html.fromHtml keeps the line breaks.
            content = parseContent(content);
            DialogUtils.getInstance().showChangeTip(AppContext.getInstance(), title, Html.fromHtml(content), new DialogUtils.ButtonCallBack() {
                @Override
                public void onBack(Dialog dialog) {
                    dialog.dismiss();

                    // Back finishes the flow only when the current activity is a FlowControl.
                    // Elsewhere it just closes the dialog.
                    if (AppContext.getInstance().currentActivity.get() instanceof FlowControl) {
                         ((FlowControl) AppContext.getInstance().currentActivity.get()).getPresenter().getFlowStub().changeFlow(FlowStep.FINISH);
                    }
                }

                @Override
                public void onWaited(Dialog dialog) {
                    // Wait restarts the connecting dialog and its timeout, then switches to mode
                    // 21 again. That switch closes the socket and raises notifyconnect.
                    Controller.getInstance().showProcessState(AppContext.getInstance().currentActivity.get().getString(R.string.string_wait_network_connecting));
                    dialog.dismiss();
                    Controller.getInstance().setCurrentConnectionMode(21);
                }
            });
            // The switch to mode 21 is made as soon as the dialog opens, before any button is
            // pressed.
            Controller.getInstance().setCurrentConnectionMode(21);
        } else {
            // usb还没连接上就取消
            ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dismissal is posted to the UI thread. The serial disconnect follows
                        // 500 ms later on the pool thread, and an interrupt becomes a
                        // RuntimeException.
                        AppContext.getInstance().currentActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Controller.getInstance().dismissProcessState();
                            }
                        });

                        Thread.sleep(500);
                        SerialPortDataCilent.getInstance(AppContext.getInstance()).handleDisconnect();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }

            });
        }
    }

    public void usbDisConnectTip() {
        String title = AppContext.getInstance().currentActivity.get().getString(R.string.string_usb_disconnected);
        String content = null;

        // Both branches use the same message and differ only in its argument: the hotspot SSID
        // when the access point is open, otherwise the Wi-Fi name.
        if (HostPot.isWifiApOpen(AppContext.getInstance())) {
            content = AppContext.getInstance().currentActivity.get().getString(R.string.string_usb_switch_to_wifi_or_hostpot, HostPot.getWifiApSSID(AppContext.getInstance()));
        } else {
            content = AppContext.getInstance().currentActivity.get().getString(R.string.string_usb_switch_to_wifi_or_hostpot, NetworkUtil.getWifiName(AppContext.getInstance()));
        }

        // Marks the USB case, so a later timeout in myTimeoutCallback repeats this dialog.
        disConnectType = 1;
        content = parseContent(content);
        DialogUtils.getInstance().showChangeTip(AppContext.getInstance(), title, Html.fromHtml(content), new DialogUtils.ButtonCallBack() {
            @Override
            public void onBack(Dialog dialog) {
                //取消退出流程改为结束,即回到首界面
                dialog.dismiss();

                 if (AppContext.getInstance().currentActivity.get() instanceof FlowControl) {
                     ((FlowControl) AppContext.getInstance().currentActivity.get()).getPresenter().getFlowStub().changeFlow(FlowStep.FINISH);
                 }
            }

            @Override
            public void onWaited(Dialog dialog) {
                Controller.getInstance().showProcessState(AppContext.getInstance().currentActivity.get().getString(R.string.string_wait_network_connecting));
                dialog.dismiss();
                Controller.getInstance().setCurrentConnectionMode(21);
            }
        });
        Controller.getInstance().setCurrentConnectionMode(21);
    }

/**
 * 将内容中的换行转成"<br>"
 * @param c
 * @return
 */
private String parseContent(String c) {
    // Null or empty text is returned as it is. For example, the letters a and b separated by a
    // newline become a<br>b.
    if (!TextUtils.isEmpty(c)) {
        c = c.replace("\n","<br>");
    }
    return c;
}


    public void changeCHVersion(DeviceInfo deviceInfo){
        // Asks only when LanguageChange reports that the device name needs a language change. The
        // dialog is built and shown on the UI thread.
        if (LanguageChange.isNeedChangeLang(deviceInfo.getName())) {
            AppContext.getInstance().currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YesNoDlg dlg = new YesNoDlg(AppContext.getInstance().currentActivity.get());
                dlg.setMsg(AppContext.getInstance().currentActivity.get().getString(R.string.tipDeviceLangChangeToRestart));
                dlg.setCallback(new IDlgBtnSelCallback() {
                    @Override
                    public void dlgTapBtn(long dlgId, int dlgType, int btnIndex, String... args) {
                        if (dlg != null && dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        // Button 0 stores the device id under last_bind_dev_id and switches the
                        // app to Chinese. Button 1 overwrites that key with an empty value. Any
                        // other index only closes the dialog.
                        if (0 == btnIndex) {
                            SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("last_bind_dev_id", deviceInfo.getDeviceID());

                            // 切换为中文模式
                            AppContext.getInstance().setLanguage(LanguageChange.CHANGE_LANGUAGE_CHINA);
                        } else if (1 == btnIndex) {
                            SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("last_bind_dev_id", "");
                        }
                    }
                });
                dlg.show();
                }
            });
        }
    }

    public void currentBindDevName(String name){
        this.bindDevName = name;
    }
}
