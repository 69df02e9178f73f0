/*
 * Bridges a USB serial device to the app's TCP and UDP device layers. The broadcast receiver,
 * init() and the dialog callbacks pick a port with onProfile(), then run connect() on a pool
 * thread. connect() opens the port and starts a SerialInputOutputManager that calls onNewData. It
 * also sets the static connected flag, starts a consumer thread for the UDP queue, and writes an
 * RTC sync frame followed by a scan frame. onNewData routes frames by their header bytes, either
 * straight to DeviceTcpHelper's socket or through recvQueue_fromserialport_toudplocal to
 * DeviceManager.UDP(). disconnect() undoes all of this, resets DeviceManager and Controller state,
 * and broadcasts an unbind event.
 */
package com.lanmerel.femv2.acdp2serialport;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import buffer.IoBuffer;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.CustomProber;
import com.hoho.android.usbserial.util.DeviceItem;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.BuildConfig;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.acdp2tcp.SendDataObject;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.utils.DatetimeUtils;
import com.lanmerel.femv2.utils.DialogUtils;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.ToolUtils;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.log.FLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * desc : 串口监听
 */
public class SerialPortDataCilent implements SerialInputOutputManager.Listener, Controller.CurrentConnectModeListener {

    /**
     * TAG is also the key this object registers under with Controller in the constructor.
     */
    public static final String TAG = "SerialPortDataCilent";
    private final BroadcastReceiver broadcastReceiver;
    private Context mContext;

    /**
     * Shared instance created lazily by getInstance.
     */
    public static SerialPortDataCilent instance;
    public OnSerialPortListener serialPortListener;
    private UsbSerialPort usbSerialPort;
    private SerialInputOutputManager usbIoManager;
    /**
     * Written by setUsbAcmProfile and read by connect(); deviceId is matched against
     * UsbDevice.getDeviceId() from the system device list.
     */
    private int deviceId, portNum, baudRate;
    public static int ACDP2PORT_TCP = 10002;
    /**
     * Holds A5 6A frames accepted by receiveForUdp until mSendThread_ToLocalUDP hands them to
     * DeviceManager.UDP(); the queue is unbounded, so put() does not block.
     */
    private LinkedBlockingQueue<byte[]> recvQueue_fromserialport_toudplocal = new LinkedBlockingQueue();
    /**
     * Reused by getUsbDeviceList, which clears it on each call, so a list returned earlier changes
     * when the method runs again.
     */
    private final ArrayList<DeviceItem> mDeviceItems = new ArrayList();
    /**
     * Counts RTC replies that match the last sent frame; while below 3, isValidRTC keeps checking
     * and resends on a mismatch.
     */
    private int receiveRTCCount = 0;
    private boolean setRTCTime = true;
    /**
     * True after an attach broadcast and false after a detach; scanUsbDevice and the error path in
     * connect() retry only while it is true.
     */
    private boolean isMount = false;
    private boolean reSendRTCTime = false;
    /**
     * When false, connect() skips the permission tip and goes straight to openDevice /
     * requestPermission.
     */
    public boolean arlerTipShow = true;
    /**
     * Only USB devices with exactly this vendor and product id pair are listed, connected, or
     * handled by the receiver.
     */
    private int ACDP_DEVICE_VENDORID = 0x1D6B;
    private int ACDP_DEVICE_PRODUCTID = 0x0104;

    /***
     * usb通信协议
     */
    public static final byte[] SCAN_DATA = new byte[]{
            (byte) 0xD1, (byte) 0x00, (byte) 0x18, (byte) 0x01, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /**
     * Prefix of the 17-byte bind payload built by getBindDevData: these 5 bytes, then 6 MAC bytes,
     * then 6 time bytes.
     */
    private static final byte[] BIND_DATA = new byte[]{(byte) 0xD1, (byte) 0x00, (byte) 0x0E, (byte) 0x02, (byte) 0x00};
    private Thread mSendThread_ToLocalUDP = null;

    /**
     * Action of the PendingIntent given to requestPermission; when it arrives, the receiver calls
     * connect() again.
     */
    private static final String INTENT_ACTION_GRANT_USB = BuildConfig.APPLICATION_ID + ".GRANT_USB";
    private static final String USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    private static final String USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    /**
     * Static, so it is shared by every instance; it is read by the consumer thread, receiveForTcp
     * and connect().
     */
    public static boolean connected = false;

    /**
     * Timeout for sendDataToSerialPort; the RTC and scan writes use 1000 ms and the keep-alive
     * uses 50 ms.
     */
    private static final int WRITE_WAIT_MILLIS = 2 * 1000;

    /**
     * Last RTC frame that was written successfully; isValidRTC compares bytes 2 and 3 of each
     * reply with it.
     */
    private byte[] mRTCBytes;

    /***
     * 初始化串口
     */
    public static SerialPortDataCilent getInstance(Context context) {
        // Double-checked locking: the second check inside the lock stops two threads that both
        // passed the first check from each creating an instance.
        if (null == instance) {
            synchronized (SerialPortDataCilent.class) {
                if (null == instance) {
                    instance = new SerialPortDataCilent(context);
                }
            }
        }
        return instance;
    }

    public boolean isMount() {
        return isMount;
    }

    public SerialPortDataCilent(Context context) {
        // Registers for Controller's connect-mode callbacks; both callbacks are empty in this
        // class.
        Controller.getInstance().registerCurrentConnectModeListener(TAG, this);
        mContext = context;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Permission, attach and detach intents carry the device in EXTRA_DEVICE.
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (null != device) {
                    // Broadcasts about any other device are logged and ignored; if the extra is
                    // missing, the action checks below still run.
                    if (device.getVendorId() != ACDP_DEVICE_VENDORID || device.getProductId() != ACDP_DEVICE_PRODUCTID) {
                        FLog.log(TAG, "设备名称：" + device.getDeviceName());
                        FLog.log(TAG, "设备id：" + device.getDeviceId());
                        FLog.log(TAG, "设备id：" + device.toString());
                        return;
                    }
                }

                // arlerTipShow is reset so that a later missing permission shows the tip again;
                // connect() runs on a pool thread because it sleeps and does USB I/O.
                if (INTENT_ACTION_GRANT_USB.equals(intent.getAction())) {
                    arlerTipShow = true;
                    ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    });
                }
                if (intent.getAction().equals(USB_DEVICE_DETACHED)) {
                    isMount = false;
                    connected = false;
                    disconnect();
                    ToastUtil.showTipMessage(mContext, mContext.getString(R.string.string_usb_disconnect));
                }
                // onProfile runs before connect so that deviceId and portNum refer to the device
                // that was just attached.
                if (intent.getAction().equals(USB_DEVICE_ATTACHED)) {
                    isMount = true;
                    arlerTipShow = true;
                    onProfile();
                    ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    });
                }
            }
        };
    }

    /***
     * 设置串口数据监听
     */
    public void setOnSerialPortListener(OnSerialPortListener serialPortListener) {
        this.serialPortListener = serialPortListener;
    }

    /**
     * Order matters: the profile is set first so that the connect() scheduled by onResume has a
     * device id to look for.
     */
    public void init() {
        onProfile();
        onResume();
    }

    /**
     * With several ports the last list item wins; for example, ports 0 and 1 give port 1. The baud
     * rate is fixed at 112900.
     */
    public void onProfile() {
        List<DeviceItem> lists = getUsbDeviceList();
        // An empty list leaves the old profile in place and schedules one delayed retry, but only
        // while isMount is set.
        if (lists.size() == 0) {
            FLog.log(TAG, "usb设备为空重新扫描");
            scanUsbDevice();
            return;
        }
        if (lists.size() > 0) {
            DeviceItem deviceItem = lists.get(lists.size() - 1);
            setUsbAcmProfile(deviceItem.device.getDeviceId(), deviceItem.port, 112900);
        }
    }

    public void onResume() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_GRANT_USB);
        intentFilter.addAction(USB_DEVICE_ATTACHED);
        intentFilter.addAction(USB_DEVICE_DETACHED);
        // From Android 12 the receiver is registered with the RECEIVER_NOT_EXPORTED flag; older
        // versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Android 12
            mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Android 11 and below
            mContext.registerReceiver(broadcastReceiver, intentFilter);
        }
        // Schedules a connect only when not already connected; connect() also returns at once if
        // connected.
        if (!connected) {
            ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        }
    }

    public List<DeviceItem> getUsbDeviceList() {
        final Context context = mContext;
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The default prober is tried first and the custom prober is the fallback. A matching
        // device that neither recognises still gives one item with port 0 and a null driver, so
        // the list is not empty.
        UsbSerialProber defaultProber = UsbSerialProber.getDefaultProber();
        final UsbSerialProber customProber = CustomProber.getCustomProber();
        mDeviceItems.clear();
        for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (usbDevice.getVendorId() == ACDP_DEVICE_VENDORID && usbDevice.getProductId() == ACDP_DEVICE_PRODUCTID) {
                UsbSerialDriver defaultDriver = defaultProber.probeDevice(usbDevice);
                if (defaultDriver == null) {
                    defaultDriver = customProber.probeDevice(usbDevice);
                }
                if (defaultDriver != null) {
                    // One item per driver port; i becomes the item's port index.
                    for (int i = 0; i < defaultDriver.getPorts().size(); i++) {
                        final DeviceItem deviceItem = new DeviceItem(usbDevice, i, defaultDriver);
                        mDeviceItems.add(deviceItem);
                    }
                } else
                    mDeviceItems.add(new DeviceItem(usbDevice, 0, null));
            }
        }
        return mDeviceItems;
    }

    public void setUsbAcmProfile(int deviceId, int portNum, int baudRate) {
        FLog.log(TAG, "deviceId = " + deviceId + " portNum = " + portNum + " baudRate " + baudRate);
        this.deviceId = deviceId;
        this.portNum = portNum;
        this.baudRate = baudRate;
    }

    /**
     * Each call creates a single-thread scheduler that shuts itself down inside its task, so each
     * call gives at most one attempt, after 1000 ms.
     */
    private void scanUsbDevice() {
        if (isMount) {
            ScheduledExecutorService executors = Executors.newSingleThreadScheduledExecutor();
            executors.schedule(new Runnable() {
                @Override
                public void run() {
                    executors.shutdown();
                    List<DeviceItem> lists = getUsbDeviceList();
                    // Reconnects only if the device is now listed; otherwise this chain of retries
                    // ends.
                    if (lists.size() > 0) {
                        onProfile();
                        connect();
                    }
                }
            }, 1 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reached from connect() when the device, its driver or its port cannot be found.
     */
    private void onNotDeviceException() {
        if (isMount) {
            scanUsbDevice();
        }
    }

    private enum UsbPermission {Unknown, Requested, Granted, Denied}

    /**
     * The tip flag is passed on to DialogUtils.showTip. Closing the dialog sets arlerTipShow to
     * false, so the next connect() skips this dialog and asks the system for permission instead.
     */
    public void needPermissionTip(boolean tip) {
        DialogUtils.getInstance().showTip(mContext, mContext.getString(R.string.tip), Html.fromHtml(mContext.getString(R.string.string_select_usb_connect_dialog_tip)), tip, new DialogUtils.ClosedButtonCallBack() {
            @Override
            public void onClosed(Dialog dialog) {
                arlerTipShow = false;
                dialog.dismiss();
                onProfile();
                ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                });
            }
        });
    }

    /**
     * Same path as closing the permission dialog: suppress the tip, re-select the port, and
     * reconnect on a pool thread.
     */
    public void handleDisconnect() {
        arlerTipShow = false;
        onProfile();
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    /**
     * Runs on pool or scheduler threads. It finds the device by deviceId, probes its driver,
     * handles permission, opens and configures the port, starts I/O, and sends the RTC and scan
     * frames.
     */
    private void connect() {
        if (connected) {
            return;
        }
        UsbDevice device = null;
        final UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        for (final UsbDevice v : usbManager.getDeviceList().values())
            if (v.getDeviceId() == deviceId)
                device = v;
        if (device == null) {
            onNotDeviceException();
            return;
        }
        // Only the default prober is used here, while getUsbDeviceList also tries the custom one.
        final UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
        if (driver == null) {
            onNotDeviceException();
            return;
        }
        if (driver.getPorts().size() < portNum) {
            onNotDeviceException();
            return;
        }
        // With no permission and the tip allowed, it shows the permission dialog when no business
        // task is running, or Controller's tip otherwise; both branches return without opening the
        // port.
        if (!usbManager.hasPermission(driver.getDevice()) && arlerTipShow) {
            /**
             * 检测是否在进行某个任务之中
             */
            if (!Controller.getInstance().isExecutionOfBusiness) {
                needPermissionTip(false);
                return;
            } else {
                /**
                 * 进行弹窗  任务进行中
                 */
                Controller.getInstance().wifiDisConnectTip(false);
                return;
            }
        }

        usbSerialPort = driver.getPorts().get(portNum);
        UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
        // openDevice returns null without permission. The system request's answer comes back as
        // the INTENT_ACTION_GRANT_USB broadcast, and FLAG_IMMUTABLE is the mutability flag Android
        // 12+ requires on a PendingIntent.
        if (usbConnection == null && !usbManager.hasPermission(driver.getDevice())) {
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(INTENT_ACTION_GRANT_USB), PendingIntent.FLAG_IMMUTABLE);
            usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
            return;
        }
        if (usbConnection != null) {
            try {
                usbSerialPort.open(usbConnection);
                // 8 data bits, 1 stop bit and no parity, at the baud rate from the profile.
                usbSerialPort.setParameters(baudRate, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                usbIoManager = new SerialInputOutputManager(usbSerialPort, this);
                usbIoManager.setReadBufferSize(8192 * 1);
                usbIoManager.start();
                // connected must be true before initSendThread_ToLocalUDP, because the consumer
                // loop only runs while it is set.
                connected = true;

                Controller.getInstance().setCurrentConnectionMode(22);
                initSendThread_ToLocalUDP();

                // Waits 500 ms after starting I/O, then resets the reply counter so isValidRTC
                // accepts up to three matching replies for this connection.
                Thread.sleep(500);
                receiveRTCCount = 0;
                setRTCTimeData();

                usbSerialPort.write(getSCanData(), 1000);
                reSendRTCTime = true;
            } catch (Exception e) {
                // Any failure tears the connection down. If the device is still mounted, this
                // thread waits 3 s and schedules another connect, so attempts repeat about every 3
                // s while they keep failing.
                FLog.log(TAG, e.getMessage());
                disconnect();
                if (isMount) {
                    try {
                        Thread.sleep(3 * 1000);
                        onProfile();
                        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                connect();
                            }
                        });
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only one consumer thread runs at a time: a live existing thread is kept and no new one is
     * started.
     */
    private void initSendThread_ToLocalUDP() {
        if (null != mSendThread_ToLocalUDP) {
            if (mSendThread_ToLocalUDP.isAlive()) {
                return;
            }
        }

        mSendThread_ToLocalUDP = new Thread(new Runnable() {
            @Override
            public void run() {
                // take() blocks until a frame arrives or the thread is interrupted on disconnect.
                while (connected) {
                    try {
                        byte[] serialPortData = recvQueue_fromserialport_toudplocal.take();
                        if (null != serialPortData) {
                            DeviceManager.UDP().recevSerialPortData(serialPortData);
                        }
                    } catch (InterruptedException e) {
                        // The interrupt sent by disconnect() ends the loop; any other exception
                        // from recevSerialPortData is logged and the loop goes on.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Clearing on exit keeps frames left from this connection from reaching
                // DeviceManager after a reconnect.
                recvQueue_fromserialport_toudplocal.clear();
            }
        });
        mSendThread_ToLocalUDP.start();
    }

    /**
     * connected is cleared first so the consumer loop and receiveForTcp stop. The listener is
     * detached before stop() so no more onNewData calls arrive. Then the port is closed, the queue
     * emptied and the thread interrupted.
     */
    private void disconnect() {
        connected = false;
        if (usbIoManager != null) {
            usbIoManager.setListener(null);
            usbIoManager.stop();
        }
        usbIoManager = null;
        try {
            if (null != usbSerialPort) {
                usbSerialPort.close();
            }
        } catch (IOException ignored) {
        }
        usbSerialPort = null;

        recvQueue_fromserialport_toudplocal.clear();
        if (null != mSendThread_ToLocalUDP) {
            mSendThread_ToLocalUDP.interrupt();
        }
        this.mSendThread_ToLocalUDP = null;
        DeviceManager.device().mConnected = false;
        DeviceManager.device().mHost = null;
        DeviceManager.device().devName = null;

        ConstDefine.isAreadyUpdateShowIcon = false;
        Intent intent = new Intent();
        intent.setAction("udp_dev_unbind_event");
        AppContext.getInstance().sendBroadcast(intent);

        // When a business task is running, the connection mode is left as is and Controller's USB
        // tip is shown instead.
        Controller.getInstance().setNetWorkConnectIcon(12);
        if (!Controller.getInstance().isExecutionOfBusiness){
            Controller.getInstance().setCurrentConnectionMode(21);
        }else {
            Controller.getInstance().usbDisConnectTip();
        }


        //重置初始化
        ConstDefine.CURRENT_VERSION_NUMBER = ConstDefine.DeviceActionType.UNCONNECT.getValue();

        // Saves DeviceManager.UDP()'s last bound device id under "last_bind_dev_id".
        SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("last_bind_dev_id", DeviceManager.UDP().getLastBindDevId());
    }

    @Override
    public void currentMode(int mode) {

    }

    @Override
    public void changeSuccess(LinkedBlockingQueue<SendDataObject> queue) {

    }

    /**
     * 串口数据监听器接口。
     */
    public interface OnSerialPortListener {
        void callback(byte[] data);
    }

    @Override
    public void onNewData(byte[] data) {
        // Frames of 2 bytes or fewer are dropped, even for the listener; every longer frame goes
        // to the listener first and is then routed.
        if (data.length > 2) {
            if (null != serialPortListener) {
                serialPortListener.callback(data);
            }
            // Routing by header: A5 5A goes to TCP unchanged. A5 6A with byte 4 equal to D1 goes
            // to the UDP queue and the RTC check. A5 7A with byte 4 equal to C0 goes to TCP.
            // Anything else goes to TCP.
            if ((byte) 0xA5 == data[0] && (byte) 0x5A == data[1]) {
                // A55A 发送给Tcp
                FLog.testLog(TAG,"onNewData  串口收到的数据 A55A 6002: " + HexUtils.encodeHexStr(data));
                receiveForTcp(data);
            } else if (data.length > 4 && (byte) 0xA5 == data[0] && (byte) 0x6A == data[1] && (byte) 0xd1 == data[4]) {
                // A56A 发送给Udp
                FLog.testLog(TAG,"onNewData  串口收到的数据 A56A 6003: " + HexUtils.encodeHexStr(data));

                // Byte 1 is rewritten in place, so the UDP side receives an A5 5A header.
                data[1] = 0x5a;
                receiveForUdp(data);
                //检测是否为有效的串口同步rtc
                isValidRTC(data);
            } else if (data.length > 4 && (byte) 0xA5 == data[0] && (byte) 0x7A == data[1] && (byte) 0xc0 == data[4]) {
                FLog.testLog(TAG,"onNewData  串口收到的数据 A57A 6004 : " + HexUtils.encodeHexStr(data));
                data[1] = 0x5a;
                // A57A 6004 发送给Tcp
                receiveForTcp(data);
            } else {
                receiveForTcp(data);
            }
        }
    }

    /**
     * Wraps the bind payload with serialport_6003_pack and writes it with a 1 s timeout; mRTCBytes
     * is updated only when the write does not throw.
     */
    private void setRTCTimeData() {
        byte[] data = DevicePackageParser.serialport_6003_pack(getBindDevData());
        FLog.log(TAG, "usb同步RTC时间:" + DatetimeUtils.getSystemCurrentTime() + "-->数据包:" + HexUtils.encodeHexStr(data));
        if (null != usbSerialPort) {
            try {
                usbSerialPort.write(data, 1000);
                this.mRTCBytes = data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies whose bytes 2 and 3 match the sent frame raise the count, and a mismatch sends a
     * fresh RTC frame. Once the count reaches 3, or if no frame was ever stored, it does nothing.
     */
    private void isValidRTC(byte[] data) {
        if (null != mRTCBytes && receiveRTCCount < 3) {
            if (mRTCBytes[2] == data[2] && mRTCBytes[3] == data[3]) {
                receiveRTCCount++;
                FLog.log(TAG, "返回串口同时RTC时间协议信息:" + HexUtils.encodeHexStr(data));
                FLog.log(TAG, "同步RTC时间返回次数：" + receiveRTCCount);
            } else {
                setRTCTimeData();
            }
        }
    }

    /**
     * Starting the count at 2 means one matching reply reaches 3 and ends the checking; a
     * mismatching reply still triggers a resend.
     */
    public void setRTCTimeWhenLoadDev() {
        receiveRTCCount = 2;
        setRTCTimeData();
    }

    /**
     * Time bytes are the numeric fields of "yy:MM:dd:HH:mm:ss" in order; for example, 14:05:07
     * gives 14, 5, 7 as the last three bytes.
     */
    private byte[] getBindDevData() {
        // The 17 bytes hold the payload only when getMac returns exactly 6 bytes: 5 + 6 + 6 = 17.
        IoBuffer ioBuffer = IoBuffer.allocate(17);
        ioBuffer.clear();
        byte[] mac = getMac();
        ioBuffer.put(BIND_DATA).put(mac);
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy:MM:dd:HH:mm:ss");
        String[] split = simpleDateFormat.format(date).split(":");
        byte[] date_1 = new byte[6];
        for (int i = 0; i < split.length; i++) {
            date_1[i] = (byte) Integer.parseInt(split[i]);
        }
        ioBuffer.put(date_1);
        return ioBuffer.array();
    }

    /**
     * Removes the colons from the MAC string and converts the remaining hex digits to bytes, two
     * digits per byte; 12 digits give 6 bytes.
     */
    private byte[] getMac() {
        String mac = ToolUtils.getMacAddress();
        String macAddr = mac.replace(":", "");
        return ToolsHexString.hexStringToByteArray(macAddr);
    }

    /**
     * 发送数据到串口
     */
    public void sendDataToSerialPort(byte[] data) {
        // Writes only to a port that exists and is open. Data is copied into a new array of the
        // same length and written with a 2 s timeout; empty input and write errors are ignored.
        if (null != usbSerialPort) {
            if (usbSerialPort.isOpen()) {
                try {
                    int len = data.length;
                    if (len > 0) {
                        byte[] sendData = new byte[len];
                        System.arraycopy(data, 0, sendData, 0, len);
                        usbSerialPort.write(sendData, WRITE_WAIT_MILLIS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Only logs the error; it neither calls disconnect() nor clears connected.
     */
    @Override
    public void onRunError(Exception e) {
        FLog.log(TAG, "串口异常 226 onRunError：" + "e " + e.toString());
    }

    /**
     * Queues only frames longer than 8 bytes whose byte 7 is not 1; all others are dropped.
     */
    private void receiveForUdp(byte[] buffer) {
        try {
            if (buffer.length > 8) {
                if (1 != buffer[7]) {
                    recvQueue_fromserialport_toudplocal.put(buffer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the TCP socket only while connected; any exception is logged and the frame is
     * dropped.
     */
    private void receiveForTcp(byte[] data) {
        try {
            if (connected) {
                DeviceTcpHelper.getInstance().getSocket().mReceiveForSerialData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scan frame is SCAN_DATA wrapped by serialport_6003_pack; it is sent on connect and as
     * the keep-alive.
     */
    private byte[] getSCanData() {
        return DevicePackageParser.serialport_6003_pack(SCAN_DATA);
    }

    /**
     * Sends the keep-alive only when DeviceManager reports a connected device and a port exists;
     * the write uses a 50 ms timeout, and an IOException is just logged.
     */
    public void sendKeepLiveData() {
        if (DeviceManager.device().mConnected && null != usbSerialPort) {
            try {
                usbSerialPort.write(getSCanData(), 50);
            } catch (IOException e) {
                Log.i(TAG, "e:" + e.getMessage());
            }
        }
    }


}
