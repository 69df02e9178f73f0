/*
 * Wraps a device TCP connection: the constructor builds a SocketTcpClient in one of two fields,
 * chosen by the Controller's current connect mode, and registers this helper as its callback. Send
 * methods pack a command with DevicePackageParser and pass it to the client with a send count and
 * timeout. Received chunks are dropped if their sequence number is lower than the last one
 * accepted, buffered, split into messages, validated and queued. A worker runnable, started on the
 * client's executor once connected, passes each message to TcpCallback.tcpReceive. Other client
 * events are logged and forwarded, and errors are also broadcast as Android intents.
 */
package com.lanmerel.femv2.device.tcp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import buffer.IoBuffer;

import com.my.timer.MyTimer;
import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.acdp2tcp.ErrorCode;
import com.lanmerel.femv2.acdp2tcp.ISocketTcpClientCallback;
import com.lanmerel.femv2.acdp2tcp.SendDataObject;
import com.lanmerel.femv2.acdp2tcp.SocketTcpClient;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.device.pkg.Validator;
import com.lanmerel.femv2.device.udp.UDPProcessor;
import com.lanmerel.femv2.utils.StringConverter;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.log.FLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ClassName DeviceTcpHelper
 * @Description 设备tcp帮助类
 */
public class DeviceTcpHelper implements ISocketTcpClientCallback, MyTimer.TimeoutCallback {
    private static final String TAG = "DeviceTcpHelper";
    /**
     * Directory handed to the static SocketTcpClient.LogFileDir on every construction.
     */
    private static final String dbgDir = AppFolderDef.getPath("app_logs");
    /**
     * Starting capacity of the receive buffer, 10240 bytes; the buffer grows and shrinks on its
     * own after that.
     */
    private static final int RECV_BUFF_SIZE = 1024 * 10;
    //功能码
    public static final byte C0 = (byte) 0xC0;
    /**
     * Send count passed to SocketTcpClient.send when resending is requested.
     */
    private static final int DEF_SEND_COUNT = 6;
    /**
     * Timeout passed with each resend-enabled send, and to the client constructors.
     */
    private static final int DEF_SEND_RECV_TIMEOUT = 5;//重发超时时间
    private static final int DEF_CONN_TIMEOUT = 5;
    /**
     * Keep-alive value passed to every SocketTcpClient built here.
     */
    private static final int DEF_KEEP_ALIVE_TIME = 3600;
    /**
     * May be empty after construction; the connect methods fill it from the UDP bind host.
     */
    public String mTcpIp;
    private String mErrorDesc;
    /**
     * mTcpPort is overwritten by the ACDP2 connect variants, so later lazy client creation in
     * connect() uses the last port they set.
     */
    private int mTcpPort, mTcpSendCount, mTcpSendRecvTimeout, mTcpConnTimeout, mTcpKeepAliveTime;
    private TcpCallback mCallback;

    /**
     * Built up front only in connect modes 1 and 22; connect(), connect_ACDP2_Net_6004() and
     * connect_ACDP2_SerialPort() create it lazily.
     */
    public SocketTcpClient mTcpClient;
    /**
     * Built up front only in connect mode 21, or lazily by connect_ACDP2_Net_6002().
     */
    public SocketTcpClient mTcpClient_ACPD2_6002;
    private SocketTcpClient mTcpClient_ACPD2_6004;

    /**
     * receive() appends each chunk here before DevicePackageParser._split extracts messages;
     * close() clears it.
     */
    private IoBuffer mRecvBuffer;
    /**
     * Hands messages from receive() to the worker runnable; created without a capacity, so put()
     * does not wait for space.
     */
    private LinkedBlockingQueue<byte[]> mReceiveMessageQueue;
    private Runnable mWorkRunnable;
    private CountDownLatch mCountDownLatch;
    /**
     * mIsStop is the worker loop's exit flag: close() sets it, and tcpConnected() clears it before
     * starting the worker.
     */
    private AtomicBoolean isConnected, mIsStop;
    private boolean isLog = false;//打印控制
    private AtomicBoolean mIsPassiveRecvTimerStart = new AtomicBoolean(false);

    /**
     * tcp回调接口
     */
    public interface TcpCallback {
        void tcpConnected();

        void tcpDisconnected();

        void tcpReceive(byte[] data, int len);

        void tcpSendOk();

        void tcpTimeout();

        void tcpError(int errorCode, String errorDesc);

        void idle();

        void resendcountnull(SendDataObject sendDataObject);
    }

    /**
     * The shorter constructors fill in defaults in order: connect timeout 5, send/receive timeout
     * 5, send count 6, keep-alive 3600.
     */
    public DeviceTcpHelper(String serverIP, int port, TcpCallback callback) {
        this(serverIP, port, DEF_CONN_TIMEOUT, callback);
    }

    public DeviceTcpHelper(String serverIP, int port, int conn_timeout, TcpCallback callback) {
        this(serverIP, port, conn_timeout, DEF_SEND_RECV_TIMEOUT, callback);
    }

    public DeviceTcpHelper(String serverIP, int port, int conn_timeout, int send_recv_timeout, TcpCallback callback) {
        this(serverIP, port, conn_timeout, send_recv_timeout, DEF_SEND_COUNT, callback);
    }

    public DeviceTcpHelper(String serverIP, int port, int connTimeout, int sendRecvTimeout, int sendCount, TcpCallback callback) {
        this(serverIP, port, connTimeout, sendRecvTimeout, sendCount, DEF_KEEP_ALIVE_TIME, callback);
    }

    /**
     * 设备Tcp构造函数
     *
     * @param serverIP
     * @param port
     * @param conn_timeout
     * @param send_recv_timeout
     * @param send_count
     * @param keepAliveTime
     * @param callback
     */
    public DeviceTcpHelper(String serverIP, int port, int conn_timeout, int send_recv_timeout, int send_count, int keepAliveTime, TcpCallback callback) {
        // Parameters are stored unchecked; an empty serverIP is allowed here because the connect
        // methods resolve the address later.
        mTcpIp = serverIP;
        mTcpPort = port;
        mTcpSendRecvTimeout = send_recv_timeout;
        mTcpConnTimeout = conn_timeout;
        mTcpSendCount = send_count;
        mTcpKeepAliveTime = keepAliveTime;
        mErrorDesc = "";
        mCallback = callback;

        FLog.log(TAG, "-" + "tcp建立对象。");
        // These are static fields, so each new helper resets them for every SocketTcpClient.
        SocketTcpClient.LogFileDir = dbgDir;
        SocketTcpClient.LogPreStr = ">>>tcp:";

        // For any mode other than 1, 21 or 22 neither client is built here. No socket is opened
        // until a connect method runs.
        if (Controller.getInstance().getCurrentConnectMode() == 1 || Controller.getInstance().getCurrentConnectMode() == 22) {
            mTcpClient = new SocketTcpClient(serverIP, port, this,
                    mTcpConnTimeout, mTcpSendRecvTimeout, mTcpKeepAliveTime);
        } else if (Controller.getInstance().getCurrentConnectMode() == 21) {
            mTcpClient_ACPD2_6002 = new SocketTcpClient(serverIP, port, this,
                    mTcpConnTimeout, mTcpSendRecvTimeout, mTcpKeepAliveTime);
        }

        mCountDownLatch = new CountDownLatch(1);
        isConnected = new AtomicBoolean(false);
        mIsStop = new AtomicBoolean(false);
        mRecvBuffer = IoBuffer.allocate(RECV_BUFF_SIZE)
                .setAutoExpand(true)//自动扩展
                .setAutoShrink(true);//自动收缩

        mReceiveMessageQueue = new LinkedBlockingQueue();//监听socket 接收服务器的数据 消息队列
        // The runnable is only created here; tcpConnected() submits it to the client's executor.
        mWorkRunnable = getOrCreateWorkRunnable();//子线程队列中内容 给界面Receive

        // Each construction overwrites the static instance, so getInstance() returns the most
        // recently built helper.
        mInstance = this;
    }

    /**
     * Returns null after close() or closeSocket().
     */
    public SocketTcpClient getSocket() {
        return this.mTcpClient;
    }

    public String getServerIp() {
        return this.mTcpIp;
    }

    /**
     * Only affects the next connect call; an existing client that already has a server IP keeps
     * it.
     */
    public void setServerIP(String ip) {
        mTcpIp = ip;
    }

    /**
     * 是否已连接
     *
     * @return Boolean
     */
    public boolean isConnected() {
        return isConnected.get();
    }

    /**
     * 关闭socket连接，及停止接收数据
     */
    public void close() {
        // Clearing mCallback means setListener() must be called again before this helper reports
        // events.
        FLog.log(TAG, "tcp关闭对象。");
        this.mCallback = null;
        // Makes the worker loop exit after its current pass.
        mIsStop.set(true);

        if (mTcpClient != null) {
            mTcpClient.close();
            mTcpClient = null;
        }

        if (mTcpClient_ACPD2_6002 != null) {
            mTcpClient_ACPD2_6002.close();
            mTcpClient_ACPD2_6002 = null;
        }

        if (mReceiveMessageQueue != null) {
            mReceiveMessageQueue.clear();
        }

        if (mRecvBuffer != null) {
            mRecvBuffer.clear();
        }

        isConnected.set(false);
        // Dropping the runnable makes the next tcpConnected() build and submit a fresh one.
        mWorkRunnable = null;
        // Resets duplicate filtering so the next connection accepts any sequence number.
        mCurrentFmsn = 0;
    }

    /**
     * Unlike close(), this keeps the callback, queued messages, buffer contents and worker flag.
     */
    public void closeSocket() {
        if (mTcpClient != null) {
            mTcpClient.close();
        }

        if (mTcpClient_ACPD2_6002 != null) {
            mTcpClient_ACPD2_6002.close();
        }

        mTcpClient = null;
        mTcpClient_ACPD2_6002 = null;
    }

    /**
     * Highest sequence number accepted by receive(); it is static, so all helpers share it.
     */
    private static short mCurrentFmsn = 0;

    public void connect() {
        // IP resolution order: the helper's own IP, then the UDP bind host, then
        // UDPProcessor.mLastBindAddr.
        mTcpIp = StringUtils.isEmpty(mTcpIp)
                ? StringUtils.isEmpty(DeviceManager.UDP().getBindHost()) ? UDPProcessor.mLastBindAddr : DeviceManager.UDP().getBindHost()
                : mTcpIp;

        FLog.log(TAG, "tcp连接参数, ip:"
                + (mTcpIp == null ? "null" : mTcpIp)
                + ", port:" + mTcpPort);

        if (StringUtils.isEmpty(mTcpIp)) {
            if (mCallback != null) {
                // The message says "null" or "empty" depending on which value failed; no client is
                // created or connected.
                mCallback.tcpError(-1, "Invalidate IP:" + (mTcpIp == null ? "null" : "empty"));
            }
            return;
        }

        // An existing client is reused as is, keeping whatever port it was built with.
        if (mTcpClient == null) {
            mTcpClient = new SocketTcpClient(mTcpIp, mTcpPort, this,
                    mTcpConnTimeout, mTcpSendRecvTimeout, mTcpKeepAliveTime);
        }

        // Covers a client built in the constructor with an empty serverIP.
        if (StringUtils.isEmpty(mTcpClient.getServerIP())) {
            mTcpClient.setServerIP(mTcpIp);
        }

        FLog.log(TAG, "tcp执行连接。");
        mTcpClient.connect();
    }

    public void connect_ACDP2_Net_6002() {
        // Also changes mTcpPort for later calls that create mTcpClient lazily.
        mTcpPort = 6002;

        mTcpIp = StringUtils.isEmpty(mTcpIp)
                ? StringUtils.isEmpty(DeviceManager.UDP().getBindHost()) ? UDPProcessor.mLastBindAddr : DeviceManager.UDP().getBindHost()
                : mTcpIp;

        if (StringUtils.isEmpty(mTcpIp)) {
            if (mCallback != null) {
                mCallback.tcpError(-1, "Invalidate IP:" + (mTcpIp == null ? "null" : "empty"));
            }
            return;
        }

        // Uses the 6002 client field rather than mTcpClient.
        if (mTcpClient_ACPD2_6002 == null) {
            mTcpClient_ACPD2_6002 = new SocketTcpClient(mTcpIp, mTcpPort, this,
                    mTcpConnTimeout, mTcpSendRecvTimeout, mTcpKeepAliveTime);
        }

        if (StringUtils.isEmpty(mTcpClient_ACPD2_6002.getServerIP())) {
            mTcpClient_ACPD2_6002.setServerIP(mTcpIp);
        }

        FLog.log(TAG, "tcp执行连接。");
        mTcpClient_ACPD2_6002.connect();
    }

    public void connect_ACDP2_Net_6004() {
        // Despite the port, this variant creates and connects mTcpClient.
        mTcpPort = 6004;

        mTcpIp = StringUtils.isEmpty(mTcpIp)
                ? StringUtils.isEmpty(DeviceManager.UDP().getBindHost()) ? UDPProcessor.mLastBindAddr : DeviceManager.UDP().getBindHost()
                : mTcpIp;

        FLog.log(TAG, "2代无线tcp连接参数, ip:"
                + (mTcpIp == null ? "null" : mTcpIp)
                + ", port:" + mTcpPort);

        if (StringUtils.isEmpty(mTcpIp)) {
            if (mCallback != null) {
                mCallback.tcpError(-1, "Invalidate IP:" + (mTcpIp == null ? "null" : "empty"));
            }
            return;
        }

        if (mTcpClient == null) {
            mTcpClient = new SocketTcpClient(mTcpIp, mTcpPort, this,
                    mTcpConnTimeout, mTcpSendRecvTimeout, mTcpKeepAliveTime);
        }

        if (StringUtils.isEmpty(mTcpClient.getServerIP())) {
            mTcpClient.setServerIP(mTcpIp);
        }

        FLog.log(TAG, "tcp执行连接。");
        mTcpClient.connect();
    }

    public void connect_ACDP2_SerialPort() {
        // Port comes from SerialPortDataCilent, and the client is opened with
        // connect_forSerialPort() instead of connect().
        mTcpPort = SerialPortDataCilent.ACDP2PORT_TCP;

        mTcpIp = StringUtils.isEmpty(mTcpIp)
                ? StringUtils.isEmpty(DeviceManager.UDP().getBindHost()) ? UDPProcessor.mLastBindAddr : DeviceManager.UDP().getBindHost()
                : mTcpIp;

        if (StringUtils.isEmpty(mTcpIp)) {
            if (mCallback != null) {
                mCallback.tcpError(-1, "Invalidate IP:" + (mTcpIp == null ? "null" : "empty"));
            }
            return;
        }

        if (mTcpClient == null) {
            mTcpClient = new SocketTcpClient(mTcpIp, mTcpPort, this,
                    mTcpConnTimeout, mTcpSendRecvTimeout, mTcpKeepAliveTime);
        }

        if (StringUtils.isEmpty(mTcpClient.getServerIP())) {
            mTcpClient.setServerIP(mTcpIp);
        }

        FLog.log(TAG, "tcp执行连接 connect_ACDP2_SerialPort。");
        mTcpClient.connect_forSerialPort();
    }

    /**
     * 单路数据发送
     *
     * @param command
     * @param enData
     * @param resend
     */
    public void send(byte command, byte[] enData, boolean resend) {
        // Each send method calls DeviceManager.UDP().stop() before sending.
        DeviceManager.UDP().stop();
        // Modes 1 and 21 use DevicePackageParser.pack and mode 22 uses pack_serialport6004; for
        // other modes, or a null mTcpClient, the data is dropped without a callback. With resend
        // false the client gets count 1 and timeout 0; with defaults and resend true it gets count
        // 6 and timeout 5.
        if (Controller.getInstance().getCurrentConnectMode() == 1 || Controller.getInstance().getCurrentConnectMode() == 21) {
            if (mTcpClient != null) {
                byte data[] = DevicePackageParser.pack(command, enData);
                mTcpClient.send(data, resend ? mTcpSendCount : 1,
                        resend ? mTcpSendRecvTimeout : 0, System.currentTimeMillis());
            }
        } else if (Controller.getInstance().getCurrentConnectMode() == 22) {
            if (mTcpClient != null) {
                byte data[] = DevicePackageParser.pack_serialport6004(command, enData);
                mTcpClient.send(data, resend ? mTcpSendCount : 1,
                        resend ? mTcpSendRecvTimeout : 0, System.currentTimeMillis());
            }
        }
    }

    public void send_foracdp2_6002(byte command, byte[] enData, boolean resend) {
        DeviceManager.UDP().stop();
        // In mode 21 this goes through the 6002 client. In mode 22 it uses mTcpClient, but with
        // plain pack rather than pack_serialport6004.
        if (Controller.getInstance().getCurrentConnectMode() == 21) {
            if (mTcpClient_ACPD2_6002 != null) {
                byte data[] = DevicePackageParser.pack(command, enData);
                mTcpClient_ACPD2_6002.send(data, resend ? mTcpSendCount : 1,
                        resend ? mTcpSendRecvTimeout : 0, System.currentTimeMillis());
            }
        } else if (Controller.getInstance().getCurrentConnectMode() == 22) {
            if (mTcpClient != null) {
                byte data[] = DevicePackageParser.pack(command, enData);
                mTcpClient.send(data, resend ? mTcpSendCount : 1,
                        resend ? mTcpSendRecvTimeout : 0, System.currentTimeMillis());
            }
        }
    }

    /**
     * 单路数据发送
     *
     * @param command
     * @param enData
     */
    public void send(byte command, byte[] enData) {
        DeviceManager.UDP().stop();
        if (Controller.getInstance().getCurrentConnectMode() == 1 || Controller.getInstance().getCurrentConnectMode() == 21) {
            if (mTcpClient != null) {
                byte data[] = DevicePackageParser.pack(command, enData);
                // This overload always asks for resending, with mTcpSendCount attempts.
                mTcpClient.send(data, mTcpSendCount, mTcpSendRecvTimeout, System.currentTimeMillis());
            }
        } else if (Controller.getInstance().getCurrentConnectMode() == 22) {
            if (mTcpClient != null) {
                byte data[] = DevicePackageParser.pack_serialport6004(command, enData);
                mTcpClient.send(data, mTcpSendCount, mTcpSendRecvTimeout, System.currentTimeMillis());
            }
        }
    }

    public void send_foracdp2_6002(byte command, byte[] enData) {
        DeviceManager.UDP().stop();
        if (Controller.getInstance().getCurrentConnectMode() == 21) {
            if (mTcpClient_ACPD2_6002 != null) {
                byte data[] = DevicePackageParser.pack(command, enData);
                mTcpClient_ACPD2_6002.send(data, mTcpSendCount, mTcpSendRecvTimeout, System.currentTimeMillis());
            }
        } else if (Controller.getInstance().getCurrentConnectMode() == 22) {
            if (mTcpClient != null) {
                byte data[] = DevicePackageParser.pack(command, enData);
                mTcpClient.send(data, mTcpSendCount, mTcpSendRecvTimeout, System.currentTimeMillis());
            }
        }
    }

    /**
     * Passes an existing SendDataObject, such as the one given to resendcountnull, back to
     * mTcpClient whatever the connect mode; the 6002 client is not used.
     */
    public void resend(SendDataObject sendDataObject) {
        DeviceManager.UDP().stop();
        if (mTcpClient != null) {
            mTcpClient.resend(sendDataObject);
        }
    }

    /**
     * 单路数据发送
     *
     * @param command
     * @param info
     * @param real
     */
    public void send(byte command, byte[] info, byte[] real) {
        // Same mode dispatch as send(command, enData), using the pack variants that take separate
        // info and real arrays.
        DeviceManager.UDP().stop();
        if (Controller.getInstance().getCurrentConnectMode() == 1 || Controller.getInstance().getCurrentConnectMode() == 21) {
            if (mTcpClient != null) {
                byte data[] = DevicePackageParser.pack(command, info, real);
                mTcpClient.send(data, mTcpSendCount, mTcpSendRecvTimeout, System.currentTimeMillis());
            }
        } else if (Controller.getInstance().getCurrentConnectMode() == 22) {
            if (mTcpClient != null) {
                byte data[] = DevicePackageParser.pack_serialport6004(command, info, real);
                mTcpClient.send(data, mTcpSendCount, mTcpSendRecvTimeout, System.currentTimeMillis());
            }
        }
    }

    /**
     * 单路数据发送 指令码为 C0
     *
     * @param data
     */
    public void send(byte[] data) {
        // Wraps the payload with function code C0 and always asks for resending.
        DeviceManager.UDP().stop();
        if (Controller.getInstance().getCurrentConnectMode() == 1 || Controller.getInstance().getCurrentConnectMode() == 21) {
            if (mTcpClient != null) {
                byte packData[] = DevicePackageParser.pack(C0, data);
                mTcpClient.send(packData, mTcpSendCount, mTcpSendRecvTimeout, System.currentTimeMillis());
            }
        } else if (Controller.getInstance().getCurrentConnectMode() == 22) {
            if (mTcpClient != null) {
                byte packData[] = DevicePackageParser.pack_serialport6004(C0, data);
                mTcpClient.send(packData, mTcpSendCount, mTcpSendRecvTimeout, System.currentTimeMillis());
            }
        }
    }

    /**
     * Needed again after close(), which clears the callback.
     */
    public void setListener(TcpCallback callback) {
        mCallback = callback;
    }

    public String getErrorDesc() {
        return mErrorDesc;
    }

    public void startPassiveRecvTimer() {
        startPassiveRecvTimer(DEF_PASSIVE_RECV_TIMEOUT);
    }

    /**
     * Also used by tcpConnected() as the idle-check value.
     */
    public static final int DEF_PASSIVE_RECV_TIMEOUT = 3;

    /**
     * Sets mIsPassiveRecvTimerStart only when second is non-negative and the flag is still false;
     * the value of second is not stored.
     */
    public void startPassiveRecvTimer(int second) {
        if (second >= 0 && mIsPassiveRecvTimerStart.get() == false) {
            //被动接收延时报警启动
            mIsPassiveRecvTimerStart.set(true);
        }
    }

    /**
     * 描述：子线程队列中内容发送给前端Receive
     */
    private Runnable getOrCreateWorkRunnable() {
        // Returns the cached runnable if one exists, so repeated connects reuse it until close()
        // drops it.
        Runnable runnable = mWorkRunnable;
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    while (!mIsStop.get()) {
                        try {
                            // Checking size first means take() only runs when a message is
                            // waiting, and the loop keeps rechecking mIsStop instead of blocking.
                            if (mReceiveMessageQueue.size() > 0) {
                                byte data[] = mReceiveMessageQueue.take();
                                if (data != null) {
                                    // The local copy keeps a close() that nulls mCallback between
                                    // the check and the call from causing a NullPointerException.
                                    TcpCallback callback = mCallback;
                                    if (callback != null) {
                                        callback.tcpReceive(data, data.length);
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is printed and the loop continues while mIsStop is
                            // false.
                            e.printStackTrace();
                        }
                    }
                }
            };
            mWorkRunnable = runnable;
        }
        return runnable;
    }

    private static DeviceTcpHelper mInstance;

    /**
     * 获取DeviceTcpHelper的实例
     *
     * @return DeviceTcpHelper
     */
    public static DeviceTcpHelper getInstance() {
        return mInstance;
    }

    /*ISocketTcpClientCallback begin------------------*/

    @Override
    public void tcpConnected() {
        // The connect mode picks which client is logged, configured and used to run the worker;
        // for other modes the callback is not told of the connection.
        if (Controller.getInstance().getCurrentConnectMode() == 1
                || Controller.getInstance().getCurrentConnectMode() == 22) {
            FLog.log(TAG, "tcp连接成功。" + mTcpClient.getServerIP() + "," + mTcpClient.getServerPort());

            if (mCallback != null) {
                mCallback.tcpConnected(); //tcp连接成功
            }

            // Must be cleared before execute, or a worker left over from close() would exit at
            // once.
            mIsStop.set(false);
            mTcpClient.getExecutorService().execute(getOrCreateWorkRunnable());

            //闲置检测的间隔时间5秒
            mTcpClient.setIdleTimeout(DEF_CONN_TIMEOUT);
            // Turns on idle checking with DEF_PASSIVE_RECV_TIMEOUT (3); the idle timeout above is
            // DEF_CONN_TIMEOUT (5).
            mTcpClient.setIsIdleCheckModel(true, DEF_PASSIVE_RECV_TIMEOUT);
        } else if (Controller.getInstance().getCurrentConnectMode() == 21) {
            FLog.log(TAG, "tcp连接成功。" + mTcpClient_ACPD2_6002.getServerIP() + "," + mTcpClient_ACPD2_6002.getServerPort());

            if (mCallback != null) {
                mCallback.tcpConnected(); //tcp连接成功
            }

            mIsStop.set(false);
            mTcpClient_ACPD2_6002.getExecutorService().execute(getOrCreateWorkRunnable());

            mTcpClient_ACPD2_6002.setIdleTimeout(DEF_CONN_TIMEOUT);
            mTcpClient_ACPD2_6002.setIsIdleCheckModel(true, DEF_PASSIVE_RECV_TIMEOUT);
        }
    }

    @Override
    public void tcpDisconnected() {
        FLog.log(TAG, "tcp已经断开。");

        // The callback is told first, because close() sets mCallback to null.
        if (mCallback != null) {
            mCallback.tcpDisconnected(); //tcp已经断开
        }

        close();
        // close() has already zeroed the counter, so this has no further effect.
        mCurrentFmsn = 0;
    }

    @Override
    public void receive(byte[] data, int len) {
        DeviceManager.UDP().stop();
        if (data != null && len > 0) {
            // Hex has two characters per byte, so characters 4 to 8 are bytes 2 and 3 read as an
            // unsigned big-endian number: bytes 0x01 0x2C give "012C", which is 300.
            String recvData = StringConverter.toHexString(data, 0, len);

            //接收包去除重复包的处理
            int mCurrentFmsn_Receive = Integer.parseInt(recvData.substring(4, 8), 16);

            // Only lower numbers are dropped, together with the whole chunk; a repeat of the
            // current number passes. With 300 stored, 299 is dropped and 300 is accepted.
            if (mCurrentFmsn > mCurrentFmsn_Receive) {
                return;
            }

            // A value of 32767 or more is clamped to 32767 and then reset to 0 below; for example
            // 0xFFFF (65535) leaves the counter at 0.
            mCurrentFmsn = (short) Math.min(mCurrentFmsn_Receive, Short.MAX_VALUE);

            if (mCurrentFmsn >= Short.MAX_VALUE) {
                mCurrentFmsn = 0;
            }

            FLog.testLog(TAG, "接收数据：" + recvData);
            if (isLog) {
                Log.e(TAG, "(receive)recv:" + recvData);
            }

            mRecvBuffer.put(data, 0, len);

            // _split works on the accumulated buffer, so a message split across several receive()
            // calls can be extracted once its remaining bytes arrive.
            List<byte[]> messageList = DevicePackageParser._split(mRecvBuffer);

            //校验
            if (Validator.valid(messageList)) {

                for (byte[] message : messageList) {

                    try {
                        mReceiveMessageQueue.put(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e(TAG, "校验异常");
            }
        }
    }

    @Override
    public void sendOk(long tag) {
        DeviceManager.UDP().stop();
        if (mCallback != null) {
            mCallback.tcpSendOk(); //发送成功
        }
    }

    @Override
    public void timeout(long tag) {
        FLog.log(TAG, "tcp超时。");

        if (mCallback != null)

        {
            mCallback.tcpTimeout();//tcp超时
        }

    }

    @Override
    public void error(int errorCode, String desc) {
        // The listener sees the error before either broadcast is sent.
        FLog.log(TAG, "tcp错误。" + desc);

        if (mCallback != null) {
            mCallback.tcpError(errorCode, desc);//tcp错误
        }

        // Any code other than ErrorCode.TCP_CONN_FAIL broadcasts the bind state as false instead. Either broadcast goes
        // out after the callback has been told.
        if (errorCode == ErrorCode.TCP_CONN_FAIL) {//连接错误: TCP_CONN_FAIL
            //当前正在使用的设备TCP通道断路，广播更新界面
            sendAndroidBroadcast("dev_tcp_connect_fail_event", null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("udp_dev_bind_state_key", false);
            sendAndroidBroadcast("udp_dev_bind_event", bundle);
        }
    }

    @Override
    public void idle() {
        FLog.log(TAG, "tcp空闲。");

        if (mCallback != null)

        {
            mCallback.idle();
        }
    }

    @Override
    public void resendcountnull(SendDataObject sendDataObject) {
        FLog.log(TAG, "重发次数为0。");

        if (mCallback != null)

        {
            mCallback.resendcountnull(sendDataObject);
        }
    }

    /**
     * Android 组件广播
     */
    private void sendAndroidBroadcast(final String broadcastTag, Bundle bundle) {
        // The action string is the broadcast tag; extras are added only when a bundle is given,
        // and the intent is sent through the application context.
        Intent intent = new Intent();
        intent.setAction(broadcastTag);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        AppContext.getInstance().sendBroadcast(intent);
    }

    /*ISocketTcpClientCallback end------------------*/

    @Override
    public void myTimeoutCallback(long tag) {

    }
}
