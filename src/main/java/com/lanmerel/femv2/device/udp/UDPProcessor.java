package com.lanmerel.femv2.device.udp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import buffer.IoBuffer;

import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.acdp2tcp.SendDataObject;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.device.mode.DeviceInfos;
import com.lanmerel.femv2.device.pkg.DevicePackage;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.ToolUtils;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.log.FLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * UDP side of the device link (device port 6001): discovery, bind/unbind, status of the bound
 * device, RTC sync, device code requests, the keep-alive of a device held over USB, and the
 * "udp_dev_*" broadcasts the screens listen for.
 * <p>
 * Frames are the A5 5A ... D1 frames whose serial copies SerialPortDataCilent builds: requests
 * carry a D1 body whose first byte is the sub-command (01 scan, 02 bind/RTC, 03 device code);
 * replies echo the request's sequence number. The same replies read from USB serial arrive through
 * recevSerialPortData().
 * <p>
 * Reply body of 01/02: sub, bind flag (1 = bound), MAC of the bound phone (6), device MAC (6),
 * device id (16), version type (1 Mini-ACDP, 2 ACDP-II), load state, signal, voltage (whole
 * volts, hundredths), name (length byte + text), version text (length byte + text). Reply body of
 * 03: sub, then the code bytes.
 */
public class UDPProcessor implements Controller.CurrentConnectModeListener {
    private static final String TAG = "UDPProcessor";

    /**
     * Broadcast address of the phone's own subnet, set by BindDevActivity; scans go here too.
     */
    public static String SCAN_ADDR_HOSTPOT = "192.168.43.255";
    /**
     * Address of the device last bound over UDP, kept after unbind or loss.
     */
    public static String mLastBindAddr;

    private static final String SCAN_ADDR = "255.255.255.255";
    private static final String SERIAL_HOST = "127.0.0.1";

    private static final byte CMD_D1 = (byte) 0xD1;
    private static final byte SUB_SCAN = 0x01;
    private static final byte SUB_BIND = 0x02;
    private static final byte SUB_CODE = 0x03;
    private static final byte FLAG_BIND = 0x00;
    private static final byte FLAG_UNBIND = 0x01;
    private static final int RECORD_FIXED_SIZE = 35;

    private static final int TICK_MS = 1000;
    private static final int SCAN_EXPIRE_MS = 10 * 1000;
    private static final int LOST_TIMEOUT_MS = 10 * 1000;
    private static final int BIND_TIMEOUT_MS = 6 * 1000;
    private static final int REBIND_TIMEOUT_MS = 60 * 1000;
    private static final int RESET_GRACE_MS = 30 * 1000;
    private static final int SERIAL_KEEP_ALIVE_MS = 2 * 1000;

    private DatagramSocket mSocket;
    private ScheduledExecutorService mTicker;

    private volatile boolean mRunning = false;
    private volatile boolean mBusinessTag = false;

    /**
     * Devices heard recently, keyed by device id; DeviceInfo.getTime() is the last time heard.
     */
    private final ConcurrentMap<String, DeviceInfo> mScanList = new ConcurrentHashMap<>();

    private DeviceInfo mBindingInfo;    // bind sent, waiting for the device's reply
    private long mBindStart;
    private String mBoundId;            // device currently bound
    private String mBindHost;
    private boolean mBoundBySerial;
    private long mLastSeen;
    private long mLastKeepAlive;
    private boolean mRebindPending;     // connection mode went back to Wi-Fi: find and bind again
    private long mRebindStart;
    private long mResetExpectedUntil;
    private volatile String mLastBindDevId = "";
    private volatile int mCodeSeq = -1;

    private UDPProcessor() {
        // DeviceManager builds this during its own class initialization, so device() must not be
        // touched here.
        Controller.getInstance().registerCurrentConnectModeListener(Controller.LISTENER_1, this);
    }

    public static class UDPProcessorFactory {
        public static UDPProcessor create() {
            return new UDPProcessor();
        }
    }

    /*--------------------------------- state ---------------------------------*/

    /**
     * Starts (or resumes) scanning, status polling and loss detection.
     */
    public synchronized void start() {
        mLastSeen = System.currentTimeMillis();
        if (mRunning) {
            return;
        }
        if (!open()) {
            return;
        }
        mRunning = true;
        FLog.log(TAG, "UDP启动");
    }

    /**
     * Pauses the periodic traffic while TCP is in use; replies are still handled.
     */
    public void stop() {
        if (mRunning) {
            mRunning = false;
            FLog.log(TAG, "UDP暂停");
        }
    }

    public void setBusinessTag(boolean tag) {
        mBusinessTag = tag;
    }

    public boolean getBusinessTag() {
        return mBusinessTag;
    }

    /**
     * After a business the device may go back to BIOS and restart; a lost binding reported in the
     * next RESET_GRACE_MS is then rebound silently instead of being reported as an abnormal reset.
     */
    public synchronized void resetDevState() {
        long now = System.currentTimeMillis();
        mResetExpectedUntil = now + RESET_GRACE_MS;
        mLastSeen = now;
    }

    public ConcurrentMap<String, DeviceInfo> getScanDeviceList() {
        return new ConcurrentHashMap<>(mScanList);
    }

    public synchronized String getBindHost() {
        return mBindHost;
    }

    /**
     * Id of the device last bound ("" when none), as kept under "last_bind_dev_id".
     */
    public String getLastBindDevId() {
        try {
            if (AppContext.getInstance() != null) {
                return SharedDataManager.crop().getSharedData(AppContext.getInstance()).get("last_bind_dev_id", "");
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastBindDevId: " + e.getMessage());
        }
        return mLastBindDevId;
    }

    private void saveLastBindDevId(String id) {
        mLastBindDevId = id;
        if (!Thread.holdsLock(this)) {
            writeLastBindDevId();
            return;
        }
        // Under this object's lock it is written later on another thread (committing may wait for
        // the main thread, which may be waiting for the lock), as the latest id by then.
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                writeLastBindDevId();
            }
        });
    }

    private void writeLastBindDevId() {
        try {
            if (AppContext.getInstance() != null) {
                SharedDataManager.crop().getSharedData(AppContext.getInstance()).put("last_bind_dev_id", mLastBindDevId);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveLastBindDevId: " + e.getMessage());
        }
    }

    /*--------------------------------- requests ---------------------------------*/

    public void bindDev(DeviceInfo info) {
        if (info == null || !open()) {
            return;
        }
        String key = keyOf(info);
        synchronized (this) {
            if (mBoundId != null && !mBoundId.equals(key)) {
                unBindDev();
            }
            mBindingInfo = info;
            mBindStart = System.currentTimeMillis();
        }
        FLog.log(TAG, "绑定设备:" + info.getName() + "," + info.getIp());
        sendUdp(info.getIp(), DevicePackageParser.pack(bindBody(FLAG_BIND)));
    }

    public void unBindDev() {
        String host;
        boolean bySerial;
        synchronized (this) {
            host = mBindHost;
            bySerial = mBoundBySerial;
            mBindingInfo = null;
            mBoundId = null;
            mBindHost = null;
            mRebindPending = false;
        }
        FLog.log(TAG, "解绑设备:" + host);
        // Cleared before the request, so the device's answer to it does not bind it again.
        saveLastBindDevId("");
        if (host != null) {
            if (bySerial) {
                sendSerial(DevicePackageParser.serialport_6003_pack(bindBody(FLAG_UNBIND)));
            } else {
                sendUdp(host, DevicePackageParser.pack(bindBody(FLAG_UNBIND)));
            }
        }
        clearDevice();
        sendAndroidBroadcast("udp_dev_unbind_event", null);
    }

    /**
     * Asks the bound device for its status now and tells the listeners the current bind state.
     */
    public void checkDevStatu() {
        String host;
        boolean bySerial;
        synchronized (this) {
            host = mBindHost;
            bySerial = mBoundBySerial;
        }
        if (host != null && !bySerial && open()) {
            sendUdp(host, DevicePackageParser.pack(SerialPortDataCilent.SCAN_DATA));
        }
        sendBindEvent(DeviceManager.device().mConnected, DeviceManager.device().mSignal);
    }

    /**
     * Syncs the device clock (the bind frame carries the time) before a business over Wi-Fi.
     */
    public void setRTCTimeWhenLoadDev() {
        String host;
        synchronized (this) {
            host = mBoundBySerial ? null : mBindHost;
        }
        if (host == null || !open()) {
            return;
        }
        FLog.log(TAG, "UDP同步RTC时间:" + host);
        sendUdp(host, DevicePackageParser.pack(bindBody(FLAG_BIND)));
    }

    /**
     * Sends data to the bound device as a code request; the reply comes back as
     * "udp_dev_get_code_event".
     */
    public void getDevCode(byte[] data) {
        if (data == null) {
            return;
        }
        ByteBuffer body = ByteBuffer.allocate(4 + data.length);
        body.put(CMD_D1).putShort((short) (1 + data.length)).put(SUB_CODE).put(data);
        String host;
        boolean bySerial;
        synchronized (this) {
            host = mBindHost;
            bySerial = mBoundBySerial;
        }
        if (host == null) {
            FLog.log(TAG, "getDevCode: 未绑定设备");
            return;
        }
        byte[] frame;
        if (bySerial) {
            frame = DevicePackageParser.serialport_6003_pack(body.array());
            mCodeSeq = seqOf(frame);
            sendSerial(frame);
        } else if (open()) {
            frame = DevicePackageParser.pack(body.array());
            mCodeSeq = seqOf(frame);
            sendUdp(host, frame);
        }
    }

    /*--------------------------------- receiving ---------------------------------*/

    /**
     * D1 replies read from the USB serial port (header already turned from A5 6A into A5 5A by
     * SerialPortDataCilent; a chunk may hold more than one frame).
     */
    public void recevSerialPortData(byte[] data) {
        if (data == null) {
            return;
        }
        int pos = 0;
        while (data.length - pos >= 8) {
            if (data[pos] != (byte) 0xA5 || (data[pos + 1] != 0x5A && data[pos + 1] != 0x6A)) {
                pos++;
                continue;
            }
            int end = pos + 8 + (((data[pos + 5] & 0xFF) << 8) | (data[pos + 6] & 0xFF));
            if (end > data.length) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(data, pos, end);
            if (serialChecksumOk(frame)) {
                handleFrame(frame, serialHost(), true);
                pos = end;
            } else {
                pos++;
            }
        }
    }

    /**
     * Serial frames are summed with the A5 6A head, which is rewritten to 5A before they get here.
     */
    private static boolean serialChecksumOk(byte[] frame) {
        byte cs = frame[frame.length - 1];
        if (DevicePackageParser.checksum(frame, 0, frame.length - 1) == cs) {
            return true;
        }
        byte head = frame[1];
        frame[1] = 0x6A;
        boolean ok = DevicePackageParser.checksum(frame, 0, frame.length - 1) == cs;
        frame[1] = head;
        return ok;
    }

    private void handleDatagram(byte[] data, int len, String host) {
        IoBuffer buffer = IoBuffer.allocate(len);
        buffer.put(data, 0, len);
        for (byte[] frame : DevicePackageParser._split(buffer)) {
            handleFrame(frame, host, false);
        }
    }

    private void handleFrame(byte[] frame, String host, boolean bySerial) {
        DevicePackage pkg = DevicePackageParser.parse(frame);
        if (pkg == null || pkg.command != CMD_D1 || pkg.buffer.length < 1) {
            return;
        }
        byte sub = pkg.buffer[0];
        if (sub == SUB_CODE) {
            onCodeReply(pkg);
        } else if (sub == SUB_SCAN || sub == SUB_BIND) {
            Record record = Record.parse(pkg.buffer, host);
            if (record != null) {
                onRecord(sub, record, host, bySerial);
            }
        }
    }

    private void onCodeReply(DevicePackage pkg) {
        int seq = pkg.fns & 0xFFFF;
        if (mCodeSeq != -1 && mCodeSeq != seq) {
            FLog.log(TAG, "丢弃过期的设备码应答:" + seq);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("udp_dev_get_code_key", Arrays.copyOfRange(pkg.buffer, 1, pkg.buffer.length));
        sendAndroidBroadcast("udp_dev_get_code_event", bundle);
    }

    private synchronized void onRecord(byte sub, Record record, String host, boolean bySerial) {
        long now = System.currentTimeMillis();
        DeviceInfo info = record.info;
        String key = keyOf(info);
        if (!bySerial && mScanList.put(key, info) == null && mRunning) {
            sendDiscoverEvent();
        }
        boolean mine = record.bound && Arrays.equals(record.boundMac, phoneMac());

        if (mBindingInfo != null && key.equals(keyOf(mBindingInfo))) {
            if (sub == SUB_BIND && mine) {
                mBindingInfo = null;
                onBound(record, host, bySerial);
            }
            return;
        }
        if (isConnectedTo(key)) {
            if (bySerial != mBoundBySerial) {
                // A USB cable plugged into the device bound over Wi-Fi takes the link over; Wi-Fi
                // records of a device held over USB only refresh the scan list.
                if (bySerial && sub == SUB_BIND && mine) {
                    onBound(record, host, true);
                }
                return;
            }
            mLastSeen = now;
            if (!record.bound) {
                // The device forgot its binding: it has restarted.
                if (now > mResetExpectedUntil) {
                    FLog.log(TAG, "设备异常重启:" + info.getName());
                    sendAndroidBroadcast("udp_dev_unnormal_reset_event", null);
                }
                mResetExpectedUntil = 0;
                if (bySerial) {
                    sendSerial(DevicePackageParser.serialport_6003_pack(bindBody(FLAG_BIND)));
                } else {
                    mBindingInfo = info;
                    mBindStart = now;
                    sendUdp(host, DevicePackageParser.pack(bindBody(FLAG_BIND)));
                }
                return;
            }
            if (!mine) {
                FLog.log(TAG, "设备已被其他终端绑定:" + info.getName());
                onLost();
                return;
            }
            updateStatus(record);
            if (sub == SUB_BIND && Controller.getInstance().notifyconnect) {
                Controller.getInstance().startConnect(modeOf(info, mBoundBySerial), mBindHost);
            }
            sendBindEvent(true, record.signal);
            return;
        }
        if (bySerial) {
            // The RTC sync the serial client sends on connect binds the device plugged in.
            if (sub == SUB_BIND && mine) {
                onBound(record, host, true);
            }
            return;
        }
        boolean autoBind = (mRunning || mRebindPending) && !DeviceManager.device().mConnected
                && !SerialPortDataCilent.connected && key.equals(getLastBindDevId());
        if (autoBind && mBindingInfo == null) {
            FLog.log(TAG, "自动绑定上次的设备:" + info.getName());
            bindDev(info);
        }
    }

    private boolean isConnectedTo(String key) {
        return key.equals(mBoundId) && DeviceManager.device().mConnected;
    }

    /*--------------------------------- bound / lost ---------------------------------*/

    private void onBound(Record record, String host, boolean bySerial) {
        DeviceInfo info = record.info;
        FLog.log(TAG, "设备绑定成功:" + info.getName() + "," + host + (bySerial ? "(串口)" : ""));
        boolean fresh = !keyOf(info).equals(mBoundId);
        mBoundId = keyOf(info);
        mBindHost = host;
        mBoundBySerial = bySerial;
        mLastSeen = System.currentTimeMillis();
        mRebindPending = false;
        if (!bySerial) {
            mLastBindAddr = host;
        } else {
            mLastKeepAlive = mLastSeen;
            open();
        }

        DeviceManager.Device device = DeviceManager.device();
        device.mHost = host;
        device.bHost = addressBytes(host);
        device.devName = info.getName();
        updateStatus(record);
        device.mConnected = true;
        DeviceManager.getInstance().setDeviceInfo(info);

        ConstDefine.CURRENT_VERSION_NUMBER = info.getDeviceVersionType() == ConstDefine.DeviceActionType.ACDP_II.getValue()
                ? ConstDefine.DeviceActionType.ACDP_II.getValue() : ConstDefine.DeviceActionType.MINI_ACDP.getValue();
        ConstDefine.LOAD_DEV_STATUE = info.getLoadDevStatue();
        ConstDefine.DeviceName = info.getName();
        saveLastBindDevId(mBoundId);

        Controller controller = Controller.getInstance();
        controller.currentBindDevName(info.getName());
        controller.startConnect(modeOf(info, bySerial), host);
        sendBindEvent(true, record.signal);
        if (fresh) {
            // Offers the switch to Chinese for an ACDP-C device bound without BindDevActivity.
            try {
                controller.changeCHVersion(info);
            } catch (Exception e) {
                Log.e(TAG, "changeCHVersion: " + e.getMessage());
            }
        }
    }

    private void onLost() {
        FLog.log(TAG, "设备失联:" + mBindHost);
        mBoundId = null;
        mBindHost = null;
        clearDevice();
        sendBindEvent(false, (byte) 0);
    }

    private void clearDevice() {
        DeviceManager.Device device = DeviceManager.device();
        device.mConnected = false;
        device.mHost = null;
        device.devName = null;
        ConstDefine.CURRENT_VERSION_NUMBER = ConstDefine.DeviceActionType.UNCONNECT.getValue();
    }

    private void updateStatus(Record record) {
        DeviceManager.Device device = DeviceManager.device();
        device.mSignal = record.signal;
        device.mVoltageH = record.voltH;
        device.mVoltageL = record.voltL;
        device.mVoltage = String.format(Locale.US, "%d.%02d", record.voltH & 0xFF, record.voltL & 0xFF);
    }

    /**
     * 22 over USB serial, 21 for an ACDP-II over Wi-Fi, 1 for a Mini-ACDP.
     */
    private static int modeOf(DeviceInfo info, boolean bySerial) {
        if (bySerial) {
            return 22;
        }
        return info.getDeviceVersionType() == ConstDefine.DeviceActionType.ACDP_II.getValue() ? 21 : 1;
    }

    /*--------------------------------- connect mode ---------------------------------*/

    /**
     * Back on Wi-Fi (after the USB cable went, or a Wi-Fi reconnect): bind the last device again
     * over UDP; its reply lets Controller.startConnect rebuild the TCP link.
     */
    @Override
    public void currentMode(int mode) {
        if (mode != 1 && mode != 21) {
            return;
        }
        String lastId = getLastBindDevId();
        if (lastId == null || lastId.length() == 0 || !open()) {
            return;
        }
        DeviceInfo known;
        synchronized (this) {
            mRebindPending = true;
            mRebindStart = System.currentTimeMillis();
            mBoundBySerial = false;
            known = mScanList.get(lastId);
        }
        if (known != null) {
            bindDev(known);
        }
    }

    @Override
    public void changeSuccess(LinkedBlockingQueue<SendDataObject> queue) {
    }

    /*--------------------------------- periodic work ---------------------------------*/

    private void tick() {
        try {
            long now = System.currentTimeMillis();
            expireScanList(now);
            keepSerialAlive(now);
            boolean rebinding;
            synchronized (this) {
                if (mRebindPending && now - mRebindStart > REBIND_TIMEOUT_MS) {
                    mRebindPending = false;
                }
                rebinding = mRebindPending;
            }
            if (!mRunning && !rebinding) {
                return;
            }
            sendScan();
            checkBinding(now);
            if (mRunning) {
                checkBoundDevice(now);
                if (!mScanList.isEmpty()) {
                    sendDiscoverEvent();
                }
            }
        } catch (Exception e) {
            FLog.log(TAG, "tick: " + e.getMessage());
        }
    }

    /**
     * A device held over USB gets the scan frame as its keep-alive, SERIAL_KEEP_ALIVE_MS after the
     * bind and then at that interval, so that the clock sync the serial client sends on connect is
     * answered first.
     */
    private void keepSerialAlive(long now) {
        synchronized (this) {
            if (mBoundId == null || !mBoundBySerial || now - mLastKeepAlive < SERIAL_KEEP_ALIVE_MS) {
                return;
            }
            mLastKeepAlive = now;
        }
        SerialPortDataCilent client = SerialPortDataCilent.instance;
        if (client != null) {
            client.sendKeepLiveData();
        }
    }

    private void expireScanList(long now) {
        Iterator<Map.Entry<String, DeviceInfo>> it = mScanList.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue().getTime() > SCAN_EXPIRE_MS) {
                it.remove();
            }
        }
    }

    /**
     * One scan frame, broadcast for discovery and sent straight to the bound device as its status
     * request.
     */
    private void sendScan() {
        byte[] frame = DevicePackageParser.pack(SerialPortDataCilent.SCAN_DATA);
        List<String> targets = new ArrayList<>();
        String local = localHost();
        if (local != null) {
            targets.add(local);
        } else {
            targets.add(SCAN_ADDR);
            if (SCAN_ADDR_HOSTPOT != null && !SCAN_ADDR_HOSTPOT.equals(SCAN_ADDR)) {
                targets.add(SCAN_ADDR_HOSTPOT);
            }
        }
        String bound;
        synchronized (this) {
            bound = (mBoundBySerial || !DeviceManager.device().mConnected) ? null : mBindHost;
        }
        for (String target : targets) {
            sendTo(target, frame);
        }
        if (bound != null && !targets.contains(target(bound))) {
            sendTo(target(bound), frame);
        }
    }

    private void checkBinding(long now) {
        DeviceInfo binding;
        synchronized (this) {
            binding = mBindingInfo;
            if (binding != null && now - mBindStart > BIND_TIMEOUT_MS) {
                FLog.log(TAG, "绑定超时:" + binding.getName());
                mBindingInfo = null;
                binding = null;
                if (!DeviceManager.device().mConnected) {
                    sendBindEvent(false, (byte) 0);
                }
            }
        }
        if (binding != null) {
            sendUdp(binding.getIp(), DevicePackageParser.pack(bindBody(FLAG_BIND)));
        }
    }

    private synchronized void checkBoundDevice(long now) {
        if (mBoundId == null || mBoundBySerial || !DeviceManager.device().mConnected) {
            return;
        }
        if (now - mLastSeen > LOST_TIMEOUT_MS) {
            onLost();
        }
    }

    /*--------------------------------- transport ---------------------------------*/

    /**
     * Opens the socket and starts the receive thread and the ticker once.
     */
    private synchronized boolean open() {
        if (mSocket != null) {
            return true;
        }
        try {
            mSocket = new DatagramSocket();
            mSocket.setBroadcast(true);
            mSocket.setSoTimeout(TICK_MS);
        } catch (IOException e) {
            FLog.log(TAG, "UDP socket打开失败:" + e.getMessage());
            mSocket = null;
            return false;
        }
        final DatagramSocket socket = mSocket;
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    } catch (IOException e) {
                        FLog.log(TAG, "UDP接收异常:" + e.getMessage());
                        continue;
                    }
                    try {
                        handleDatagram(packet.getData(), packet.getLength(), packet.getAddress().getHostAddress());
                    } catch (Exception e) {
                        FLog.log(TAG, "UDP数据处理异常:" + e.getMessage());
                    }
                }
            }
        }, "UDPProcessor-recv");
        receiver.setDaemon(true);
        receiver.start();
        mTicker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "UDPProcessor-tick");
                t.setDaemon(true);
                return t;
            }
        });
        mTicker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 0, TICK_MS, TimeUnit.MILLISECONDS);
        return true;
    }

    /**
     * Frames for the device itself go to the local-host setting instead when it is set.
     */
    private void sendUdp(String deviceHost, byte[] frame) {
        if (deviceHost == null) {
            return;
        }
        sendTo(target(deviceHost), frame);
    }

    /**
     * The local-host setting (null when unset, or before the application exists).
     */
    private static String localHost() {
        try {
            return ServerConf.getLocalHostSetting();
        } catch (Exception e) {
            return null;
        }
    }

    private static String target(String deviceHost) {
        String local = localHost();
        return local != null ? local : deviceHost;
    }

    private void sendTo(String host, byte[] frame) {
        DatagramSocket socket = mSocket;
        if (socket == null || frame == null) {
            return;
        }
        try {
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(host), DeviceManager.HARDWARE_UDP_PORT));
        } catch (IOException e) {
            Log.e(TAG, "send to " + host + ": " + e.getMessage());
        }
    }

    private static void sendSerial(byte[] frame) {
        SerialPortDataCilent client = SerialPortDataCilent.instance;
        if (client != null && SerialPortDataCilent.connected) {
            client.sendDataToSerialPort(frame);
        }
    }

    /**
     * Host recorded for a device reached over USB, where no address comes with the reply.
     */
    private String serialHost() {
        String local = localHost();
        return local != null ? local : SERIAL_HOST;
    }

    /*--------------------------------- broadcasts ---------------------------------*/

    private void sendDiscoverEvent() {
        DeviceInfos infos = DeviceInfos.getInstance();
        infos.setMaps(new ConcurrentHashMap<>(mScanList));
        Bundle bundle = new Bundle();
        bundle.putSerializable("udp_dev_discover_key", infos);
        sendAndroidBroadcast("udp_dev_discover_event", bundle);
    }

    private void sendBindEvent(boolean bound, byte signal) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("udp_dev_bind_state_key", bound);
        bundle.putByte("udp_dev_bind_signal_key", signal);
        sendAndroidBroadcast("udp_dev_bind_event", bundle);
    }

    private void sendAndroidBroadcast(String action, Bundle bundle) {
        if (AppContext.getInstance() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        AppContext.getInstance().sendBroadcast(intent);
    }

    /*--------------------------------- frame bodies ---------------------------------*/

    /**
     * D1 body of the bind/RTC frame, laid out as SerialPortDataCilent.getBindDevData() builds its
     * serial copy: D1, length 14, sub 02, flag (00 bind, 01 unbind), phone MAC, yy MM dd HH mm ss.
     */
    private static byte[] bindBody(byte flag) {
        ByteBuffer body = ByteBuffer.allocate(17);
        body.put(CMD_D1).putShort((short) 14).put(SUB_BIND).put(flag).put(phoneMac());
        String[] fields = new SimpleDateFormat("yy:MM:dd:HH:mm:ss").format(new Date()).split(":");
        for (String field : fields) {
            body.put((byte) Integer.parseInt(field));
        }
        return body.array();
    }

    private static byte[] sPhoneMac;

    /**
     * The phone's MAC as sent in bind frames; read once.
     */
    private static byte[] phoneMac() {
        if (sPhoneMac != null) {
            return sPhoneMac;
        }
        byte[] mac = new byte[6];
        try {
            byte[] bytes = ToolsHexString.hexStringToByteArray(ToolUtils.getMacAddress().replace(":", ""));
            if (bytes != null) {
                System.arraycopy(bytes, 0, mac, 0, Math.min(mac.length, bytes.length));
            }
        } catch (Exception e) {
            Log.e(TAG, "phoneMac: " + e.getMessage());
        }
        sPhoneMac = mac;
        return mac;
    }

    private static int seqOf(byte[] frame) {
        return ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
    }

    private static String keyOf(DeviceInfo info) {
        return info.getDeviceID() != null ? info.getDeviceID() : String.valueOf(info.getMac());
    }

    private static byte[] addressBytes(String host) {
        try {
            return InetAddress.getByName(host).getAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One device record, from the body of a D1 01 / D1 02 reply.
     */
    private static final class Record {
        boolean bound;
        byte[] boundMac = new byte[6];
        byte signal;
        byte voltH;
        byte voltL;
        DeviceInfo info;

        static Record parse(byte[] body, String host) {
            if (body.length < RECORD_FIXED_SIZE + 1) {
                return null;
            }
            try {
                ByteBuffer buffer = ByteBuffer.wrap(body);
                Record record = new Record();
                buffer.get();
                record.bound = buffer.get() == 1;
                buffer.get(record.boundMac);
                byte[] mac = new byte[6];
                buffer.get(mac);
                byte[] id = new byte[16];
                buffer.get(id);
                int type = buffer.get() & 0xFF;
                int load = buffer.get() & 0xFF;
                record.signal = buffer.get();
                record.voltH = buffer.get();
                record.voltL = buffer.get();
                String name = text(buffer);
                String version = buffer.hasRemaining() ? text(buffer) : "";

                DeviceInfo info = new DeviceInfo(hex(mac, ":"), host, System.currentTimeMillis());
                info.setDeviceID(hex(id, ""));
                info.setName(name);
                info.setDeviceVersionType(type);
                info.setLoadDevStatue(load);
                info.setVersionInfo(version);
                record.info = info;
                return record;
            } catch (Exception e) {
                Log.e(TAG, "bad device record: " + e.getMessage());
                return null;
            }
        }

        private static String text(ByteBuffer buffer) {
            byte[] bytes = new byte[buffer.get() & 0xFF];
            buffer.get(bytes);
            return new String(bytes, Charset.forName("UTF-8")).trim();
        }

        private static String hex(byte[] bytes, String separator) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(String.format("%02X", bytes[i] & 0xFF));
            }
            return sb.toString();
        }
    }
}
