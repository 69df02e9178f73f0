/*
 * Keeps one shared connection to a USB serial device: it lists attached devices with their ports,
 * picks one, asks the user for USB permission if needed, and opens the port with a background
 * reader. Device attach, detach and permission-result broadcasts drive the reconnects. On attach,
 * onProfile refreshes the stored device id, port and baud rate, and connect then opens that port.
 * Any failure to connect while a device is mounted schedules a rescan one second later. Incoming
 * data, connection state and errors go to one registered Listener, mostly on the main thread; the
 * rest of the code assumes main-thread use.
 */
package com.hoho.android.usbserial.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.CustomProber;
import com.hoho.android.usbserial.util.DataUtils;
import com.hoho.android.usbserial.util.DeviceItem;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UsbAcmControlManager implements SerialInputOutputManager.Listener {
    /**
     * Custom broadcast action carrying the permission result; connect sends it only to this app's
     * package, and the receiver maps it to Granted or Denied.
     */
    private static final String INTENT_ACTION_GRANT_USB = "com.lanmerel.femv2.GRANT_USB";
    private static final String TAG = "UsbAcmControlManager";
    private static final String USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private static final String USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    private static final int WRITE_WAIT_MILLIS = 2000;
    /**
     * Set true only after a port is opened and configured in connect; cleared first thing in
     * disconnect.
     */
    private boolean connected;
    /**
     * Tracks attach and detach broadcasts; scanUsbDevice and onConnectException do nothing while
     * this is false.
     */
    private boolean isMount;
    private Context context;
    private UsbDevice mUsbDevice;
    /**
     * Target chosen by setUsbAcmProfile and read by connect; deviceId is matched against
     * UsbDevice.getDeviceId(), and portNum indexes the driver's port list.
     */
    private int deviceId, portNum, baudRate;
    private UsbSerialPort usbSerialPort;
    private SerialInputOutputManager usbIoManager;
    /**
     * When true, connect starts a SerialInputOutputManager that feeds onNewData; when false,
     * callers must poll with read().
     */
    private boolean withIoManager;
    private BroadcastReceiver broadcastReceiver;
    private static final int READ_WAIT_MILLIS = 2000;

    private Handler mainHandler;

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public synchronized Listener getListener() {
        return mListener;
    }

    @Override
    public void onNewData(byte[] bArr) {
        // Called on the reader's thread; the post hands the bytes to the main thread, and
        // mListener is read when the task runs, so a listener swapped in meanwhile gets the data.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onNewData(bArr);
            }
        });
    }

    public interface Listener {
        void onNewData(byte[] bArr);
        void onRunError(Exception e);
        void isMount(boolean mount);
        void isConnect(boolean b);
    }

    private enum UsbPermission {Unknown, Requested, Granted, Denied}
    private UsbPermission usbPermission;
    private Listener mListener;


    @Override
    public void onRunError(final Exception exception) {
        // The listener hears the error right away on the calling thread, while disconnect is
        // posted to the main thread and so runs later.
        if (mListener != null) mListener.onRunError(exception);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "connection lost: " + exception.getMessage());
                disconnect();
            }
        });
    }

    private static UsbAcmControlManager instance;

    //使用的是单例设计模式
    private UsbAcmControlManager(Context context) {
        usbPermission = UsbPermission.Unknown;
        withIoManager = true;
        isMount = false;
        //获取Context
        this.context = context;
        //创建广播接收者
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Detach clears the mount flag before disconnecting, so the failed reconnects this
                // may cause don't schedule rescans.
                if (intent.getAction().equals(USB_DEVICE_DETACHED)) {
                    isMount = false;
                    if (mListener != null) mListener.isMount(false);
                    disconnect();
                }
                if (intent.getAction().equals(USB_DEVICE_ATTACHED)) {
                    isMount = true;
                    // A newly attached device without permission resets the state to Unknown,
                    // which lets connect issue a fresh permission request.
                    if (!hasPermissionOfUsbDevice()) {
                        usbPermission = UsbPermission.Unknown;
                    }
                    if (mListener != null) mListener.isMount(true);
                    // onProfile must run before connect so that connect looks up the new device
                    // id, not the one from before the detach.
                    onProfile();
                    connect();
                }
                if (INTENT_ACTION_GRANT_USB.equals(intent.getAction())) {
                    // The extra is false if missing, so a result without it counts as Denied;
                    // connect then either opens the port or only logs.
                    usbPermission = intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false) ? UsbPermission.Granted : UsbPermission.Denied;
                    connect();
                }
            }
        };
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * The first Context passed in is kept for the object's life; Contexts given on later calls are
     * ignored.
     */
    public static UsbAcmControlManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UsbAcmControlManager.class) {
                if (instance == null) {
                    instance = new UsbAcmControlManager(context);
                }
            }
        }
        return instance;
    }

    //初始化实例对象时调用
    public UsbAcmControlManager init() {
        // Picks the device first, so the connect posted by onResume has a target.
        onProfile();
        onResume();
        return instance;
    }

    /**
     * 选取列表中最后一个设备作为连接参数；没有设备时延迟扫描
     */
    public void onProfile() {
        List<DeviceItem> usbDeviceList = getUsbDeviceList();
        // With no devices attached, no profile is set, and a one-shot delayed rescan is scheduled
        // only if a device is mounted.
        if(usbDeviceList.size() == 0) {
            scanUsbDevice();
            return ;
        }

        if(usbDeviceList.size() > 0) {
            // Takes the last entry, whose order follows the UsbManager device map, and sets its
            // port with a baud rate of 112900.
            DeviceItem deviceItem = usbDeviceList.get(usbDeviceList.size() - 1);

            setUsbAcmProfile(deviceItem.device.getDeviceId(), deviceItem.port, 112900);
        }
    }

    //注册广播，并在权限允许时连接
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_GRANT_USB);
        intentFilter.addAction(USB_DEVICE_ATTACHED);
        intentFilter.addAction(USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android S on, the receiver is registered with RECEIVER_NOT_EXPORTED, so other
            // apps can't send it these actions.
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }

        // Connect is posted, not called directly, so it runs after the current main-thread work;
        // in the Requested or Denied state no connect is tried.
        if (usbPermission == UsbPermission.Unknown || usbPermission == UsbPermission.Granted) {
            //使用 Handler 消息机制
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        }
    }

    public void onPause() {
        if (connected) {
            disconnect();
        }

        // Must pair with an earlier onResume, since unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Reused by every getUsbDeviceList call, so a list returned earlier is cleared and refilled by
     * the next call.
     */
    private final ArrayList<DeviceItem> listItems = new ArrayList<>();

    public List<DeviceItem> getUsbDeviceList() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Find all available drivers from attached devices.
        //获取默认的设备驱动加载器
        UsbSerialProber usbDefaultProber = UsbSerialProber.getDefaultProber();
        //获取自定义设备驱动加载器
        UsbSerialProber usbCustomProber = CustomProber.getCustomProber();
        //清空列表
        listItems.clear();


        //获取设备列表，这里会变成一个列表，这里可能有多个 UsbDevice
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            //默认会获取驱动
            UsbSerialDriver driver = usbDefaultProber.probeDevice(device);
            // The default prober is tried first and the custom one only if it finds no driver.
            if (driver == null) {
                driver = usbCustomProber.probeDevice(device);
            }
            //将该列表补齐
            if (driver != null) {
                // Each port gets its own item; for example, one two-port device and one unknown
                // device give three items: ports 0 and 1, then port 0 with a null driver.
                for (int port = 0; port < driver.getPorts().size(); port++)
                    listItems.add(new DeviceItem(device, port, driver));
            } else {
                listItems.add(new DeviceItem(device, 0, null));
            }
        }

        return listItems;
    }

    //测试最后一个USB设备的权限
    public boolean hasPermissionOfUsbDevice() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDeviceHashMap = manager.getDeviceList();
        Iterator<UsbDevice> usbDeviceIterator = usbDeviceHashMap.values().iterator();
        UsbDevice usbDevice = null;
        // Leaves usbDevice at the last value in the map's iteration order, matching the
        // last-device choice in onProfile.
        while (usbDeviceIterator.hasNext()) {
            usbDevice = usbDeviceIterator.next();
        }
        //如果有权限，就返回 true
        if (manager.hasPermission(usbDevice)) {
            return true;
        }
        return false;
    }


    public void setUsbAcmProfile(int deviceId, int port,int baudRate) {
        Log.i(TAG, "deviceId = " + deviceId + " portNum = " + port + " baudRate " + baudRate);
        this.deviceId = deviceId;
        this.portNum = port;
        this.baudRate = baudRate;
    }

    /**
     * 方法：扫描 USB 设备
     */
    private void scanUsbDevice() {
        if (isMount) {
            // A new single-thread executor per scan, which shuts itself down as its one task
            // starts.
            final ScheduledExecutorService executors = Executors.newSingleThreadScheduledExecutor();
            executors.schedule(new Runnable() {
                @Override
                public void run() {
                    executors.shutdown();
                    // The recheck runs on the main thread, like the rest of the connection code;
                    // if the list is still empty, nothing more is scheduled from here.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getUsbDeviceList().size() > 0) {
                                onProfile();
                                connect();
                            }
                        }
                    });
                }
            }, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 方法：连接失败时，若设备已挂载则重新扫描 USB 设备
     */
    private void onConnectException(){
        // Each failed connect while mounted schedules another scan, so retries repeat about once a
        // second until connect succeeds or a detach clears isMount.
        if (isMount) scanUsbDevice();
    }


    public void connect() {
        try {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> usbDeviceIterator = usbDeviceList.values().iterator();
            UsbDevice usbDevice = null;
            while (usbDeviceIterator.hasNext()) {
                UsbDevice device = usbDeviceIterator.next();
                // The scan doesn't stop at a match; with unique ids the result is the single
                // device having the stored id.
                if (device.getDeviceId() == deviceId) {
                    usbDevice = device;
                }
            }
            if (usbDevice == null) {
                onConnectException();
                Log.i(TAG, "connection failed: device not found");
                return;
            }
            UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(usbDevice);
            if (driver == null) {
                driver = CustomProber.getCustomProber().probeDevice(usbDevice);
            }

            if (driver == null) {
                onConnectException();
                Log.i(TAG, "connection failed: no driver for device");
                return;
            }
            // Port indexes start at 0, so portNum 1 on a single-port driver fails here: size 1 is
            // not greater than 1.
            if (driver.getPorts().size() <= portNum) {
                onConnectException();
                Log.i(TAG, "connection failed: not enough ports at device");
                return;
            }
            // Any open port is closed before the new one is taken, so only one port is held at a
            // time.
            if (connected) disconnect();
            usbSerialPort = driver.getPorts().get(portNum);
            UsbDeviceConnection usbConnection = null;
            try {
                usbConnection = usbManager.openDevice(driver.getDevice());
            } catch (Exception e) {
                Log.i(TAG, "打开异常" + e.getMessage());
            }

            // Permission is requested only from the Unknown state and moved to Requested, so one
            // system dialog is shown until a result or an attach resets it.
            if (usbConnection == null && usbPermission == UsbPermission.Unknown && !usbManager.hasPermission(driver.getDevice())) {
                usbPermission = UsbPermission.Requested;

                Intent grantIntent = new Intent(INTENT_ACTION_GRANT_USB);
                grantIntent.setPackage(context.getPackageName());
                // On Android S and later, the PendingIntent is mutable so that the system can add
                // EXTRA_PERMISSION_GRANTED to it.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(context, 0, grantIntent, flags);
                usbManager.requestPermission(driver.getDevice(), usbPermissionIntent); //异步操作，通过广播来接收授权信息
            } else if (usbConnection == null) {
                if (!usbManager.hasPermission(driver.getDevice()))
                    Log.i(TAG, "connection failed: permission denied");
                else {
                    Log.i(TAG, "connection failed: open failed");
                }
            } else {
                usbSerialPort.open(usbConnection);
                // Port settings are fixed at 8 data bits, 1 stop bit and no parity; only the baud
                // rate comes from the profile.
                usbSerialPort.setParameters(baudRate, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                if (withIoManager) {
                    usbIoManager = new SerialInputOutputManager(usbSerialPort, this);
                    //同时设置监听，如果有数据发送过来就可以收到来自数据
                    usbIoManager.setReadBufferSize(8192);
                    usbIoManager.start();
                }

                connected = true;
                /**连接成功*/
                if (mListener != null) mListener.isConnect(connected);
            }
        } catch (Exception e) {
            // Any exception from probing, opening or configuring tears down the partial connection
            // and then starts a rescan if a device is still mounted.
            Log.i(TAG, "connection failed: " + e.getMessage());
            disconnect();
            onConnectException();
        }
    }


    private void disconnect() {
        connected = false;
        /**断开连接*/
        if (mListener != null) mListener.isConnect(connected);

        if (usbIoManager != null) {
            // The listener is cleared before stop, so the reader sends no more onNewData or
            // onRunError calls into this object during teardown.
            usbIoManager.setListener(null);
            usbIoManager.stop();
            usbIoManager = null;
        }
        try {
            if (usbSerialPort != null) {
                // A close failure is ignored, and the port reference is kept when close throws.
                usbSerialPort.close();
                usbSerialPort = null;
            }
        } catch (IOException ignored) {

        }
    }

    public boolean isConnect() {
        return connected;
    }

    public void send(String msg) {
        try {
            // Spaces are removed before decoding; for example, "AA 01 FF" becomes "AA01FF", which
            // is passed to DataUtils.HexToByteArr.
            String[] hex = msg.split(" ");
            msg = "";
            for (int i = 0; i < hex.length; i++) {
                msg = msg + hex[i];
            }
            byte[] sends = DataUtils.HexToByteArr(msg);
            usbSerialPort.write(sends, WRITE_WAIT_MILLIS);
        } catch (Exception e) {
            // A failed write goes through onRunError, which tells the listener and then drops the
            // connection.
            onRunError(e);
        }
    }


    public void send(byte[] data) {
        try {
            // Blocks for up to WRITE_WAIT_MILLIS; unlike the String version, an error here is only
            // printed and the connection stays open.
            usbSerialPort.write(data, WRITE_WAIT_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void read() {
        try {
            byte[] buf = new byte[8192];
            // Blocks for up to READ_WAIT_MILLIS on the calling thread, which competes with the
            // background reader if withIoManager is true.
            int numBytes = usbSerialPort.read(buf, READ_WAIT_MILLIS);
            // Only the bytes read are delivered, and they go straight to the listener on the
            // calling thread, not through mainHandler.
            mListener.onNewData(Arrays.copyOf(buf, numBytes));
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
            disconnect();
        }
    }

}
