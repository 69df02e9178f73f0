/*
 * Wraps one TCP socket to a fixed IP and port, queues outgoing packets and reports events through
 * an ISocketTcpClientCallback. connect() runs a connect task on a cached thread pool. On success
 * that task starts a receive loop, a send loop that drains mWaitForSendQueue and, when LogFileDir
 * is set, a single log-writer loop. Each written packet with a positive timeout gets a MyTimer
 * timer recorded in mTimerArray. When that timer fires, myTimeoutCallback treats data received
 * after the last send as the reply; otherwise it resends while the count lasts and then parks the
 * object in a reuse pool. A separate idle timer keyed by mIdleTimeoutId reports idleness, and
 * close() clears queues, timers and the pool so a later connect() can start again.
 */
package com.lanmerel.tcp;

import android.util.Log;
import android.util.LongSparseArray;

import com.my.timer.MyTimer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements MyTimer.TimeoutCallback because myTimer is built with this instance, so packet timers
 * and the idle timer all end up in myTimeoutCallback.
 */
public class SocketTcpClient implements MyTimer.TimeoutCallback{

    private static final String TAG = "SocketTcpClient";

    /**
     * Read by the connect task at each attempt, so setServerIP and setServerPort take effect on
     * the next connect().
     */
    private String mServerIP;
    private int mServerPort;
    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private ISocketTcpClientCallback mCallback;

    /**
     * One pool per instance. close() shuts it down and sets it to null; the next connect()
     * creates a new one.
     */
    private ExecutorService mExecutorService;//线程池对象
    private Runnable mConnectRunnable;//连接
    private Runnable mReceiveRunnable;//接收
    private Runnable mSendRunnable;//发送
    private Runnable mWriteLogRunnable;//写日志

    /**
     * All timeouts below are in milliseconds; the constructor overwrites the first three from its
     * second-based arguments.
     */
    private int mConnectTimeout = 10000;//连接超时
    /**
     * Used as the socket read timeout; a read that waits longer ends the receive loop with
     * timeout(0).
     */
    private int mRecvTimeoutTcp = 60 * 60 * 1000;//接收超时，60分钟
    /**
     * Only passed to the MyTimer constructor.
     */
    private int mRecvTimeout = 3000;//接收超时，3秒
    private int mSendBufferSize = 10240;//发送缓冲区大小
    private int mRecvBufferSize = 10240;//接收缓冲区大小

    /**
     * Set by connect() and cleared in the connect task's finally block, so at most one connect
     * task runs at a time.
     */
    private AtomicBoolean mIsConnecting;//是否正在连接
    /**
     * Set before the writer task is started and cleared when its loop exits, so reconnects never
     * start a second writer.
     */
    private final AtomicBoolean mIsLogWriterRunning = new AtomicBoolean(false);//写日志线程是否在运行

    private LinkedBlockingQueue<SendDataObject> mWaitForSendQueue = new LinkedBlockingQueue<>();//发送缓存队列
    /**
     * Unbounded; filled by writeLog only while LogFileDir is non-null.
     */
    private LinkedBlockingQueue<String> mLogQueue = new LinkedBlockingQueue<>();//写日志队列

    /**
     * Stays -1 until the first non-empty read; myTimeoutCallback compares it with each packet's
     * last send time.
     */
    private AtomicLong mLastRecvTime;//记录最后一次收到数据的时间戳
    private AtomicLong mLastSendTime;//记录最后一次发送数据的时间戳
    private MyTimer myTimer;
    /**
     * Holds objects whose resends ran out; takeReuseObject hands them back to send(...), which
     * refills them with reset.
     */
    private LongSparseArray<SendDataObject> mReuseSendArray;//重发的缓存池
    /**
     * Keyed by send ID; an entry is added on every write and removed on acknowledgement or when
     * resends run out.
     */
    private LongSparseArray<SendDataObject> mAlreadySendArray;//已发送的缓存池
    /**
     * Key is the timer ID, value the send ID; the idle timer is stored with value 0. cancelTimers
     * cancels and clears all entries.
     */
    private LongSparseArray<Long> mTimerArray;//定时器缓存池，定时器编号，发送的数据ID

    private boolean mIsShowLog = true;//【调试用】日志输出开关
    private boolean mIsShowLogTimer = true;//【调试用】计时器日志输出开关
    private boolean mIsIdleCheckModel = false;//空闲检测模式
    private int mIdleTimeout = 5;//空闲超时(秒)，当到达超时后，将启动空闲检测算法
    /**
     * Fixed for the life of the instance; myTimeoutCallback compares every fired ID against it to
     * recognise the idle timer.
     */
    private final long mIdleTimeoutId = System.currentTimeMillis();//空闲超时定时器ID,使用第一次定义的时间戳

    /**
     * Per instance, and reset by close().
     */
    private long mLastActivityTime = -1;//发送、接收数据的最后时间戳

    /**
     * Static, so one setting applies to every instance; non-null enables both queuing in writeLog
     * and the writer task.
     */
    public static String LogFileDir = null;//日志文件的存放路径(若不为null，则输出日志记录)
    public static String LogPreStr = "";

    /**
     * 判断是否相同的帧ID
     */
    int lastreceive = -100000;

    public SocketTcpClient(String serverIP, int port, ISocketTcpClientCallback callback) {
        // Defaults: 10 s connect timeout, 3 s for MyTimer, 3600 s socket read timeout.
        this(serverIP, port, callback, 10, 3, 3600);
    }

    /**
     * @param serverIP
     * @param port
     * @param callback
     * @param connecttimeout 单位：秒
     * @param recvtimeout    单位：秒
     * @param recvtimeouttcp 单位：秒
     */
    public SocketTcpClient(String serverIP, int port, ISocketTcpClientCallback callback, int connecttimeout, int recvtimeout, int recvtimeouttcp) {
        this.mServerIP = serverIP;
        this.mServerPort = port;
        this.mCallback = callback;
        // Seconds become milliseconds, e.g. 3600 gives 3,600,000; the product is an int, so
        // arguments above 2,147,483 overflow.
        this.mConnectTimeout = connecttimeout * 1000;
        this.mRecvTimeout = recvtimeout * 1000;
        this.mRecvTimeoutTcp = recvtimeouttcp * 1000;
        this.mIsConnecting = new AtomicBoolean(false);
        this.mLastRecvTime = new AtomicLong(-1);
        this.mLastSendTime = new AtomicLong(-1);
        this.mReuseSendArray = new LongSparseArray<>();
        this.mAlreadySendArray = new LongSparseArray<>();
        this.mTimerArray = new LongSparseArray<>();

        // A new instance always has a null pool here, so a pool is always created.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        this.myTimer = new MyTimer(4, this, mRecvTimeout);

        writeLog("创建tcp对象");

        // initSocket makes an unconnected socket now, and connect() replaces it; initRunnable must
        // run before connect() because connect() executes mConnectRunnable.
        initSocket();
        initRunnable();
    }

    /**
     * 获取ip地址
     *
     * @return
     */
    public String getServerIP() {
        return mServerIP;
    }

    /**
     * 设置ip地址
     *
     * @param serverIP
     */
    public void setServerIP(String serverIP) {
        this.mServerIP = serverIP;
    }

    /**
     * 获取端口号
     *
     * @return
     */
    public int getServerPort() {
        return mServerPort;
    }

    /**
     * 设置端口号
     *
     * @param port
     */
    public void setServerPort(int port) {
        this.mServerPort = port;
    }

    /**
     * 进行连接
     */
    public void connect() {
        // A socket that is connected and not closed is left alone and error 2 is reported.
        if (isSocketEnable()) {
            callbackError(2, "Socket already enable.");
            return;
        }

        // getAndSet checks and claims the flag in one step, so two concurrent calls cannot both
        // start a connect task.
        if (!mIsConnecting.getAndSet(true)) {
            // A java.net.Socket cannot reconnect once closed, so each attempt gets a fresh one;
            // this also cancels all timers.
            initSocket();
            // close() leaves the pool null, so a reconnect after close() builds a new one here.
            if (mExecutorService == null)
                mExecutorService = Executors.newCachedThreadPool();
            mExecutorService.execute(mConnectRunnable);
        } else {
            callbackError(2, "Socket is connecting.");
        }
    }

    /**
     * 重新设置回调函数
     *
     * @param iSocketTcpClientCallback
     */
    public void setCallback(ISocketTcpClientCallback iSocketTcpClientCallback) {
        this.mCallback = iSocketTcpClientCallback;
    }

    /**
     * 释放资源
     */
    public void close() {
        // The callback is dropped first, so errors raised by threads ending during shutdown reach
        // no listener; setCallback is needed to receive events after close().
        mCallback = null;
        cancelTimers();

        try {
            // Pending packets and both packet pools are discarded; mTimerArray was already cleared
            // by cancelTimers.
            mWaitForSendQueue.clear();
            synchronized (mReuseSendArray) {
                mReuseSendArray.clear();
            }
            synchronized (mAlreadySendArray) {
                mAlreadySendArray.clear();
            }

            if (mExecutorService != null) {
                // shutdown() refuses new tasks; if the loops have not ended within one second,
                // shutdownNow() interrupts them, which ends a send loop waiting in take().
                mExecutorService.shutdown();
                if (!mExecutorService.awaitTermination(1, TimeUnit.SECONDS)) {
                    if (mExecutorService != null) {
                        mExecutorService.shutdownNow();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
            }
        }
        closeSocket();
        // Left null so the next connect() creates a new pool.
        mExecutorService = null;
        mLastActivityTime = -1;
    }

    public void send(ByteBuffer byteBuffer) {
        // Only heap-backed buffers are accepted, and the whole backing array is sent regardless of
        // position and limit; direct buffers get error 256.
        if (byteBuffer != null && byteBuffer.hasArray()) {
            send(byteBuffer.hasArray() ? byteBuffer.array() : null);
        } else {
            callbackError(256, "Data is null.");
        }
    }

    /**
     * 发送数据
     *
     * @param sendData
     */
    public void send(byte[] sendData) {
        if (sendData == null) {
            callbackError(256, "Data is null.");
            return;
        }
        // The end index is inclusive, so a one-byte array gives start equal to end and is rejected
        // by the index check.
        send(sendData, 0, sendData.length - 1);
    }

    /**
     * 发送数据
     *
     * @param sendData   数据缓冲区
     * @param startIndex 有效数据的开始索引
     * @param endIndex   有效数据的结束索引
     */
    public void send(byte[] sendData, int startIndex, int endIndex) {
        if (sendData == null) {
            callbackError(256, "Data is null.");
            return;
        }
        send(sendData, startIndex, endIndex, 0, 0, System.currentTimeMillis());
    }

    /**
     * 发送数据
     *
     * @param sendData  数据缓冲区
     * @param timeOut   超时时长
     * @param sendCount 发送次数
     * @param sendTime  发送时间
     */
    public void send(byte[] sendData, int timeOut, int sendCount, long sendTime) {
        if (sendData == null) {
            callbackError(256, "Data is null.");
            return;
        }
        send(sendData, 0, sendData.length - 1, timeOut, sendCount, sendTime);
    }


    /**
     * 重发数据
     *
     * @param sendData
     */
    public void resend(SendDataObject sendData) {
        if (sendData == null) {
            callbackError(256, "Data is null.");
            return;
        }
        // Queues the object directly, with no index check and no frame-ID filtering.
        send(sendData);
    }

    /**
     * 发送数据
     *
     * @param sendData   数据缓冲区
     * @param startIndex 有效数据的开始索引
     * @param endIndex   有效数据的结束索引
     * @param timeOut    超时时长
     * @param sendCount  发送次数
     * @param sendTime   发送时间
     */
    public void send(byte[] sendData, int startIndex, int endIndex, int timeOut, int sendCount, long sendTime) {
        try {
            // Checked before the indices, so an empty array reports "Data is empty." rather than
            // an index error.
            if (sendData.length < 1) {
                callbackError(256, "Data is empty.");
                return;
            }
            // Valid ranges satisfy 0 <= start < end < length with end inclusive: for a 12-byte
            // array, (0, 11) passes and (5, 5) fails.
            if (startIndex >= endIndex || startIndex < 0 || endIndex >= sendData.length) {
                callbackError(256, "Send index error.");
                return;
            }

            // A pooled object, if any, takes the new data and is queued at once, skipping the
            // frame-ID checks below and leaving lastreceive unchanged.
            SendDataObject obj = takeReuseObject();
            if (obj != null) {
                obj.reset(sendData, startIndex, endIndex, timeOut, sendCount, sendTime);
                send(obj);
            } else {

                //获取报文中的帧ID，每次发送前判断是否是新的一帧
                String recvframeidstr = Util.toHexString(sendData, startIndex, endIndex).substring(4, 8);
                // The frame ID is characters 4 to 7 of the hex text of the range, read as base 16:
                // text starting "AA5501F3" gives "01F3", which is 499. Text shorter than eight
                // characters throws, and the catch below reports error 256.
                int currentID = Integer.parseInt(recvframeidstr, 16);//当前帧ID

                // 如果是第一帧数据（上一帧序号为初始值），正常发送
                if (lastreceive == -100000) {
                    // First frame: always queued, and its ID becomes the reference for later
                    // frames.
                    SendDataObject sendDataObject = new SendDataObject(sendData, startIndex, endIndex, timeOut, sendCount, sendTime);
                    send(sendDataObject);
                    // 记录当前帧ID
                    lastreceive = currentID;
                } else {
                    // 如果当前帧ID大于上一帧ID，正常发送
                    if (lastreceive < currentID) {
                        // A higher ID is a new frame, so it is queued and becomes the new
                        // reference.
                        SendDataObject sendDataObject = new SendDataObject(sendData, startIndex, endIndex, timeOut, sendCount, sendTime);
                        send(sendDataObject);

                        // 记录当前帧ID
                        lastreceive = currentID;
                    // ID相等时，升级和通话报文只刷新已发送的相同ID报文的时间和定时器，其他报文正常发送
                    } else if (lastreceive == currentID) {
                        // Byte 11 is read from the whole array, not from startIndex; an array
                        // shorter than 12 bytes throws and is reported as error 256. For 9 or 10
                        // nothing new is queued.
                        if (((sendData[11] == 9) ||
                                (sendData[11] == 10))) {
                            // Each already-sent object whose ID matches gets its send time
                            // refreshed and its timer restarted, which postpones its resend.
                            for (SendDataObject cacheObject : getAlreadySendObjects()) {
                                byte[] cacheDataBuffer = cacheObject.getBuffer();


                                //获取报文中的帧ID
                                String cacherecvframeidstr = Util.toHexString(cacheDataBuffer, 0, cacheDataBuffer.length).substring(4, 8);
                                // Here the ID comes from the hex text of the cached object's whole
                                // buffer, starting at index 0.
                                int cachecurrentID = Integer.parseInt(cacherecvframeidstr, 16);
                                if (cachecurrentID == currentID) {
                                    mLastActivityTime = System.currentTimeMillis();
                                    mLastSendTime.set(mLastActivityTime);
                                    cacheObject.setLastSendTime(mLastActivityTime);
                                    // Restarts under the packet's own ID, as the send loop does
                                    // for resends.
                                    Long timerId = myTimer.reStart(cacheObject.getId(), cacheObject.getTimeout());//启动定时器
                                    putTimer(timerId, cacheObject.getId());//对应已发送数据的ID
                                }
                            }
                        } else {
                            // Other packet types with an equal ID are queued normally, and
                            // lastreceive keeps its value.
                            SendDataObject sendDataObject = new SendDataObject(sendData, startIndex, endIndex, timeOut, sendCount, sendTime);
                            send(sendDataObject);
                        }

                        // 帧ID小于上一帧ID时：帧ID回绕到0则正常发送，否则只刷新时间
                    } else if (lastreceive > currentID) {

                        // Treated as wrap-around: last 65535 and current 0 differ by 65535 >
                        // 10000, so the packet is sent and the reference resets to 0; last 7 and
                        // current 3 fall to the else branch.
                        if (currentID == 0 && (lastreceive - currentID) > 10000) {
                            writeLog("send 帧ID判断：cc 正常发送 currentID : " + currentID + " , lastreceive " + lastreceive);
                            SendDataObject sendDataObject = new SendDataObject(sendData, startIndex, endIndex, timeOut, sendCount, sendTime);
                            send(sendDataObject);

                            // 记录当前帧ID
                            lastreceive = currentID;
                        } else {
                            writeLog("send 帧ID判断：dd currentID : " + currentID + " , lastreceive " + lastreceive + "，当前帧ID小于上一帧ID，重复接收，不做处理，只刷新时间");
                            // Nothing is queued, but refreshing these times stops checkTcpIdle
                            // from reporting idleness.
                            mLastActivityTime = System.currentTimeMillis();
                            mLastSendTime.set(mLastActivityTime);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every exception is reported through the error callback, and the packet is dropped.
            e.toString();
            callbackError(256, e.getMessage());
        }
    }

    /**
     * 获取连接状态
     *
     * @return
     */
    public boolean isConnected() {
        // Reads the field once so it cannot turn null between the two checks; isConnected() stays
        // true after a connected socket is closed.
        Socket socket = mSocket;
        return socket != null && socket.isConnected();
    }

    /**
     * 获取相关的socket可用状态
     *
     * @return
     */
    public boolean isSocketEnable() {
        Socket socket = mSocket;
        // Adds the isClosed() check, so this turns false after closeSocket() and ends both loops.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * 设置空闲检测模式[若参数为true，则取消空闲定时器，若参数为false，则以(mIdleTimeout + seconds)秒重启空闲定时器]
     */
    public void setIsIdleCheckModel(boolean isIdleCheckModel, int seconds) {
        // Calling with the current mode does nothing, not even a timer restart.
        if (mIsIdleCheckModel == isIdleCheckModel) return;
        mIsIdleCheckModel = isIdleCheckModel;
        if (mIsIdleCheckModel) {
            myTimer.cancel(mIdleTimeoutId);
        } else {
            // Turning the mode off restarts the idle timer for mIdleTimeout + seconds, e.g. 5 + 10
            // = 15, and records it with value 0 so cancelTimers can cancel it.
            Long timerId = myTimer.reStart(mIdleTimeoutId, mIdleTimeout + seconds);
            putTimer(timerId, 0L);
        }
    }

    /**
     * 设置空闲超时，单位：秒
     *
     * @param seconds 超时时间
     */
    public void setIdleTimeout(int seconds) {
        // -3 becomes 3 and 0 becomes 1; Math.abs(Integer.MIN_VALUE) stays negative, so max still
        // yields 1.
        mIdleTimeout = Math.max(1, Math.abs(seconds));
    }

    /*------------------------private function/method--------------------------*/

    /**
     * 初始化新的socket对象
     */
    private void initSocket() {
        writeLog("初始化socket");

        // Closes any previous socket and its streams before replacing them.
        closeSocket();

        // Cancels every recorded timer, both packet timers and the idle timer.
        cancelTimers();

        mSocket = new Socket();
        try {
            mSocket.setTcpNoDelay(true);
            mSocket.setKeepAlive(true);
            mSocket.setSendBufferSize(mSendBufferSize);
            mSocket.setReceiveBufferSize(mRecvBufferSize);
            mSocket.setTrafficClass(0x14);//IPTOS_LOWDELAY | IPTOS_RELIABILITY
            // Reads blocking longer than this throw SocketTimeoutException in the receive loop.
            mSocket.setSoTimeout(mRecvTimeoutTcp);

            writeLog("新建socket完成");

        } catch (Exception e) {
            e.printStackTrace();

            // If an option fails, mSocket ends up null, so the connect task's mSocket.connect call
            // throws and is reported as error 2.
            closeSocket();
            callbackError(1, e.getMessage());
        }
    }

    /**
     * 初始化Runable
     */
    private void initRunnable() {
        mConnectRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks for up to mConnectTimeout ms, using the address and port as they are
                    // at this moment.
                    mSocket.connect(new InetSocketAddress(mServerIP, mServerPort), mConnectTimeout);
                    if (isSocketEnable()) {
                        // Both streams are fetched before the loops start, because both loops use
                        // them.
                        mInputStream = mSocket.getInputStream();
                        mOutputStream = mSocket.getOutputStream();
                        callbackConnected();
                        // Both loops share the pool and end when isSocketEnable() turns false or
                        // an exception is thrown.
                        mExecutorService.execute(mReceiveRunnable);
                        mExecutorService.execute(mSendRunnable);

                        if (LogFileDir != null && !mIsLogWriterRunning.getAndSet(true))
                            mExecutorService.execute(mWriteLogRunnable);

                        // The idle timer starts here only when mIdleCheckModel is true, with twice
                        // mIdleTimeout; reads and writes later restart it with mIdleTimeout
                        // whatever the mode.
                        if (mIsIdleCheckModel) {
                            Long timerId = myTimer.reStart(mIdleTimeoutId, mIdleTimeout * 2);
                            putTimer(timerId, 0L);
                        }

                    } else {
                        callbackError(2, "Socket unenable");
                    }
                } catch (Exception e) {
                    callbackError(2, e.getMessage());
                } finally {
                    // Cleared whatever the outcome, so a failed attempt still allows another
                    // connect().
                    mIsConnecting.set(false);
                }
            }
        };

        mReceiveRunnable = new Runnable() {
            @Override
            public void run() {
                int len;
                // One buffer per receive task, reused for every read; the callback gets the same
                // array each time with len valid bytes, so a receiver that keeps data must copy
                // it.
                byte[] buffer = new byte[mRecvBufferSize];
                try {
                    while (isSocketEnable()) {
                        //inputStream.read(b)：返回0表示接收到0字节的流，返回-1表示到的流的末尾，一般是服务器关闭了
                        len = mInputStream.read(buffer);
                        // A read returning -1 reports a disconnect and ends the thread. A read
                        // returning 0 reports nothing and restarts no timer.
                        if (len < 0) {
                            callbackDisConnected();
                            return;
                        }
                        if (len > 0) {

                            //接收收据后 重置接收 空闲计时器
                            Long timerId = myTimer.reStart(mIdleTimeoutId, mIdleTimeout);
                            putTimer(timerId, 0L);


                            long currentTimeMillis = System.currentTimeMillis();
                            mLastActivityTime = currentTimeMillis;

                            if (mIsShowLog) {
                                String recvdata = Util.toHexString(buffer, 0, len);
                                Log.e(TAG, "Recv from dev<<<:" + recvdata);
                                Log.e(TAG, "Recv from len:" + len);
                                Log.e(TAG, "recv currentTimeMillis:" + currentTimeMillis);
                                Log.e(TAG, "recv mLastActivityTime:" + mLastActivityTime);
                                writeLog("接收到数据(长度)：" + len + "Recv from dev<<<:" + recvdata);
                            }

                            // myTimeoutCallback treats any read at or after a packet's write as
                            // that packet's acknowledgement.
                            mLastRecvTime.set(currentTimeMillis);
                            writeLog("接收到数据(长度)：" + len);
                            callbackRecveive(buffer, len);
                        }
                    }
                    if (mIsShowLog)
                        Log.e(TAG, "Recv end:Socket is unenable");
                    // Reached when the socket stops being usable without an exception; reported as
                    // error 257.
                    callbackError(257, "Socket is unenable");
                    writeLog("接收数据结束：socket 不可用");
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    // The read timeout elapsed with no data; the receive task ends here and
                    // nothing restarts it.
                    callbackTimeout(0);
                    writeLog("接收数据超时：" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackError(257, e.getMessage());
                    writeLog("接收数据异常：\r\n" + e.getMessage());
                }
            }
        };

        mSendRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    while (isSocketEnable()) {
                        // Blocks until a packet is queued, so a socket that closes while waiting
                        // is noticed only after the next item arrives or the thread is
                        // interrupted.
                        SendDataObject sendDataObject = mWaitForSendQueue.take();
                        // Objects whose remaining count is not positive are taken off the queue
                        // and never written.
                        if (sendDataObject.getSendCount() > 0) {
                            long currentTimeMillis = System.currentTimeMillis();
                            mLastActivityTime = currentTimeMillis;
                            mLastSendTime.set(currentTimeMillis);
                            sendDataObject.setLastSendTime(currentTimeMillis);
                            // The length counts the inclusive end: start 0 and end 19 write 20
                            // bytes.
                            mOutputStream.write(sendDataObject.getBuffer(), sendDataObject.getStartIndex(), sendDataObject.getEndIndex() - sendDataObject.getStartIndex() + 1);
                            mOutputStream.flush();

                            // Only a positive timeout arms a resend timer.
                            if (sendDataObject.getTimeout() > 0) {
                                Long timerId;
                                // A resend restarts the timer keyed by the packet's ID, while a
                                // first send gets a new timer ID from start(); both are mapped to
                                // the packet's ID.
                                if (sendDataObject.getIsresend()) {//重发
                                    timerId = myTimer.reStart(sendDataObject.getId(), sendDataObject.getTimeout());//启动定时器
                                    putTimer(timerId, sendDataObject.getId());
                                    sendDataObject.setIsresend(false);
                                } else {
                                    timerId = myTimer.start(sendDataObject.getTimeout());//启动定时器
                                    putTimer(timerId, sendDataObject.getId());
                                }
                            }
                            //重置空闲计时器
                            Long timerId1 = myTimer.reStart(mIdleTimeoutId, mIdleTimeout);
                            putTimer(timerId1, 0L);

                            // Decremented after the write, so a count of 3 allows the first write
                            // and two resends before the object runs out.
                            sendDataObject.decreaseSendCount();
                            synchronized (mAlreadySendArray) {
                                // Stored so myTimeoutCallback and the equal-ID refresh in the full
                                // send overload can find it by ID.
                                mAlreadySendArray.put(sendDataObject.getId(), sendDataObject);
                            }
                            callbackSendOk(sendDataObject.getId());

                            if (mIsShowLog) {
                                String senddata = Util.toHexString(sendDataObject.getBuffer(), sendDataObject.getStartIndex(), sendDataObject.getEndIndex() + 1);
                                Log.e(TAG, "send to dev>>>:" + senddata);
                                Log.e(TAG, "send to dev len:" + (sendDataObject.getEndIndex() - sendDataObject.getStartIndex() + 1));
                                Log.e(TAG, "send currentTimeMillis:" + currentTimeMillis);
                                Log.e(TAG, "send mLastActivityTime:" + mLastActivityTime);
                                writeLog("发送数据：ID: " + sendDataObject.getId() + ",内容：" + senddata);
                            }
                        } else {
                            Util.toHexString(sendDataObject.getBuffer(), sendDataObject.getStartIndex(), sendDataObject.getEndIndex() + 1);
                        }
                    }
                    if (mIsShowLog)
                        Log.e(TAG, "Send end:Socket unenable");
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackError(256, e.getMessage());
                    writeLog("发送数据异常：\r\n" + e.getMessage());
                }
            }
        };

        mWriteLogRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // With logging off the task ends at once and clears its flag, leaving queued
                    // messages unwritten.
                    if (!mIsShowLog) return;
                    // Runs until take() is interrupted or writeFile throws; the finally block then
                    // lets a later connect start a new writer.
                    while (true) {
                        String msg = mLogQueue.take();
                        FileHelper.writeFile(LogFileDir, LogPreStr + msg);
                    }
                } catch (Exception ex) {
                } finally {
                    mIsLogWriterRunning.set(false);
                }
            }
        };
    }

    /**
     * 取消所有定时器
     */
    private void cancelTimers() {
        if (mIsShowLog && mIsShowLogTimer)
            writeLog("取消所有定时器");
        try {
            try {
                // IDs are copied under the lock, so cancel runs without holding mTimerArray.
                for (long timerId : getTimerIds())
                    myTimer.cancel(timerId);
                if (mIsShowLog && mIsShowLogTimer)
                    writeLog("取消所有定时器正常");
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mIsShowLog && mIsShowLogTimer)
                    writeLog("取消所有定时器异常");
            }
        } finally {
            // Cleared in finally, so the map is emptied even if a cancel throws.
            synchronized (mTimerArray) {
                mTimerArray.clear();
            }
        }
    }

    private void putTimer(long timerId, long sendId) {
        synchronized (mTimerArray) {
            mTimerArray.put(timerId, sendId);
        }
    }

    /**
     * Snapshot of the keys, taken under the lock so other threads' putTimer calls cannot change
     * the size mid-copy.
     */
    private long[] getTimerIds() {
        synchronized (mTimerArray) {
            long[] ids = new long[mTimerArray.size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = mTimerArray.keyAt(i);
            return ids;
        }
    }

    /**
     * Snapshot of the sent objects, so the caller can iterate without holding the lock.
     */
    private SendDataObject[] getAlreadySendObjects() {
        synchronized (mAlreadySendArray) {
            SendDataObject[] objs = new SendDataObject[mAlreadySendArray.size()];
            for (int i = 0; i < objs.length; i++)
                objs[i] = mAlreadySendArray.valueAt(i);
            return objs;
        }
    }

    /**
     * LongSparseArray keeps keys sorted, so valueAt(0) is the pooled object with the smallest ID;
     * removing it hands it to the caller alone.
     */
    private SendDataObject takeReuseObject() {
        synchronized (mReuseSendArray) {
            if (mReuseSendArray.size() == 0) return null;
            SendDataObject obj = mReuseSendArray.valueAt(0);
            mReuseSendArray.remove(obj.getId());
            return obj;
        }
    }

    /**
     * 关闭socket
     */
    private void closeSocket() {
        writeLog("关闭socket");
        try {
            if (mInputStream != null)
                mInputStream.close();
            if (mOutputStream != null)
                mOutputStream.close();
            if (mSocket != null)
                mSocket.close();

            writeLog("关闭socket正常");
        } catch (Exception ex) {

            writeLog("关闭socket异常");
            ex.printStackTrace();
        } finally {
            // Cleared in finally even if a close throws, so the next initSocket starts from
            // nothing.
            mInputStream = null;
            mOutputStream = null;
            mSocket = null;
        }
    }

    /**
     * 发送数据
     *
     * @param sendDataObject
     */
    private void send(SendDataObject sendDataObject) {
        if (sendDataObject == null) {
            callbackError(256, "SendDataObject is null.");
            return;
        }
        try {
            // A LinkedBlockingQueue made without a capacity waits in put() only once it holds
            // Integer.MAX_VALUE items.
            mWaitForSendQueue.put(sendDataObject);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取线程池对象
     *
     * @return
     */
    public ExecutorService getExecutorService() {
        return mExecutorService;
    }


    /*------------------------public function/method for out with callback--------------------------*/

    /**
     * 写日志
     *
     * @param msg
     */
    private void writeLog(String msg) {
        // Without LogFileDir, messages are dropped rather than queued.
        if (LogFileDir == null) return;
        try {
            mLogQueue.put(msg);
        } catch (Exception ex) {
        }
    }

    /**
     * 发生错误时的回调
     *
     * @param errorNumber 错误代码
     * @param errorString 错误信息
     */
    private void callbackError(int errorNumber, String errorString) {
        if (mIsShowLog)
            Log.e(TAG, "callbackError:Error number:" + errorNumber + ", error string:" + errorString);
        // The field is read once, so a close() that nulls it between the check and the call cannot
        // cause a NullPointerException; each callback helper does the same.
        ISocketTcpClientCallback callback = mCallback;
        if (callback != null)
            callback.error(errorNumber, errorString);
        writeLog("（回调）错误：" + errorString);
    }

    /**
     * 成功连接到服务器时的回调
     */
    private void callbackConnected() {
        if (mIsShowLog)
            Log.e(TAG, "callbackConnected");
        ISocketTcpClientCallback callback = mCallback;
        if (callback != null)
            callback.tcpConnected();
        writeLog("（回调）已连接");
    }

    /**
     * 已从服务器断开连接时的回调
     */
    private void callbackDisConnected() {
        if (mIsShowLog)
            Log.e(TAG, "callbackDisConnected");
        ISocketTcpClientCallback callback = mCallback;
        if (callback != null)
            callback.tcpDisconnected();
        writeLog("（回调）已断开");
    }

    /**
     * 接收到数据时的回调
     *
     * @param recvData 接收到的数据缓冲区
     * @param len      数据缓冲区中的有效数据长度
     */
    private void callbackRecveive(byte[] recvData, int len) {
        if (mIsShowLog)
            Log.e(TAG, "callbackRecveive:data.len" + len);
        ISocketTcpClientCallback callback = mCallback;
        if (callback != null)
            callback.receive(recvData, len);

    }

    /**
     * 发送成功的回调
     *
     * @param id 发送数据的ID
     */
    private void callbackSendOk(long id) {
        if (mIsShowLog)
            Log.e(TAG, "callbackSendOk:" + id);
        ISocketTcpClientCallback callback = mCallback;
        if (callback != null)
            callback.sendOk(id);
        writeLog("（回调）发送成功");
    }

    /**
     * 超时后的回调
     *
     * @param id 发送数据的ID
     */
    private void callbackTimeout(long id) {
        if (mIsShowLog && mIsShowLogTimer)
            Log.e(TAG, "callbackTimeout:" + id);
        ISocketTcpClientCallback callback = mCallback;
        if (callback != null)
            callback.timeout(id);
        if (mIsShowLog && mIsShowLogTimer)
            writeLog("（回调）超时");
    }

    /**
     * 空闲时的回调
     */
    private void callbackIdleTimeout() {
        if (mIsShowLog && mIsShowLogTimer)
            Log.e(TAG, "callbackIdleTimeout.");
        ISocketTcpClientCallback callback = mCallback;
        if (callback != null)
            callback.idle();
        if (mIsShowLog && mIsShowLogTimer)
            writeLog("（回调）空闲超时");
    }

    /**
     * 检测是否存在TCP空闲
     */
    private void checkTcpIdle() {
        long currentTime = System.currentTimeMillis();
        // Uses the latest of the three times: idle 5 s, last activity at 1000 ms and now 7000 ms
        // give 6000 > 5000, so idle is reported; all three still at -1 always reports idle.
        long tempTime = Math.max(mLastRecvTime.get(), mLastSendTime.get());
        tempTime = Math.max(mLastActivityTime, tempTime);
        if (currentTime - tempTime > mIdleTimeout * 1000) {
            if (mIsShowLog && mIsShowLogTimer) {
                Log.e(TAG, "-------IdleTimeout");
                Log.e(TAG, "-------mLastRecvTime:" + mLastRecvTime.get());
                Log.e(TAG, "-------mLastSendTime:" + mLastSendTime.get());
                Log.e(TAG, "-------mLastActivityTime:" + mLastActivityTime);
                Log.e(TAG, "-------currentTime:" + currentTime);
                Log.e(TAG, "-------mIdleTimeout:" + mIdleTimeout * 1000);
                Log.e(TAG, "-------mIdleTimeoutId:" + mIdleTimeoutId);
            }
            writeLog("（回调）空闲超时 checkTcpIdle 当前时间 l " + currentTime + "--mLastRecvTime:" + mLastRecvTime.get() + "--mLastSendTime:" + mLastSendTime.get() + "--mLastActivityTime:" + mLastActivityTime + "--mIdleTimeout:" + mIdleTimeout * 1000 + "-------mIdleTimeoutId:" + mIdleTimeoutId);
            callbackIdleTimeout();
        }
    }

    /**
     * 没有重发次数可用的回调，用户可以根据SendDataObject对象中的sendCount值进行判断。
     *
     * @param sendData 超时的发送数据对象
     */
    private void callbackReSendcountnull(SendDataObject sendData) {
        if (mIsShowLog && mIsShowLogTimer)
            Log.e(TAG, "callbackReSendcountnull.");
        ISocketTcpClientCallback callback = mCallback;
        if (callback != null)
            callback.resendcountnull(sendData);
    }

    /**
     * 定时器回调
     * 超时回调
     */
    @Override
    public void myTimeoutCallback(long id) {
        // An idle tick checks for idleness and restarts the timer with mIdleTimeout, which makes
        // the check periodic.
        if (mIdleTimeoutId == id) {//空闲超时回调
            //检测是否发生空闲
            checkTcpIdle();
            //重启空闲定时器
            putTimer(myTimer.reStart(mIdleTimeoutId, mIdleTimeout), 0L);
        }
        // The idle timer is also looked up here, and its mapped value 0 is then used as a send ID.
        Long sendId;
        synchronized (mTimerArray) {
            sendId = mTimerArray.get(id);
        }
        if (sendId != null) {
            SendDataObject sendDataObject;
            synchronized (mAlreadySendArray) {
                sendDataObject = mAlreadySendArray.get(sendId);
            }
            if (sendDataObject != null) {
                // Example: written at 1000 ms and data read at 1200 ms counts as answered, so the
                // packet leaves both pools without a resend.
                if (sendDataObject.getLastSendTime() <= mLastRecvTime.get()) { //回调超时了 但是 最新一次发送的数据时间 已经小于接收数据的最新一次时间，认为是要正常回调的超时 不做处理
                    if (mIsShowLog && mIsShowLogTimer)
                        Log.e(TAG, "(NoTimeout)myTimeoutCallback:>>>doNothing:" + id + ", pkid:" + sendDataObject.getId());
                    synchronized (mAlreadySendArray) {
                        mAlreadySendArray.remove(sendDataObject.getId());
                    }
                    synchronized (mReuseSendArray) {
                        mReuseSendArray.remove(sendDataObject.getId());
                    }
                } else {
                    if (sendDataObject.getSendCount() > 0) {
                        // Flagged so the send loop restarts the timer under the packet's ID
                        // instead of starting a new one.
                        sendDataObject.setIsresend(true);
                        send(sendDataObject);//重发
                        writeLog("定时器超时，重发，剩余重发次数：" + sendDataObject.getSendCount() + ",内容：" + sendDataObject.getBuffer());
                        if (mIsShowLog && mIsShowLogTimer)
                            Log.e(TAG, "(Timeout)myTimeoutCallback:>>>Resend, timer id:" + id + ", pkid:" + sendDataObject.getId());
                    } else {
                        //外部重新判断的接口  两种情况  1 重发了 但是最终也没给回调 2 重发的次数小于1的
                        callbackReSendcountnull(sendDataObject);
                        writeLog("定时器超时，重发，没有重发次数，弹出对话框让用户选择，是继续重发还是退出业务：" + sendDataObject.getSendCount());
                        // timeout(id) is reported here only when both log switches are on.
                        if (mIsShowLog && mIsShowLogTimer)
                            callbackTimeout(sendDataObject.getId());
                        // The exhausted object leaves the sent pool and enters the reuse pool,
                        // where the next byte-array send takes it via takeReuseObject.
                        synchronized (mAlreadySendArray) {
                            mAlreadySendArray.remove(sendDataObject.getId());
                        }
                        synchronized (mReuseSendArray) {
                            mReuseSendArray.put(sendDataObject.getId(), sendDataObject);
                        }
                    }
                }
            } else {
                if (mIsShowLog && mIsShowLogTimer)
                    Log.e(TAG, "(No object)myTimeoutCallback:>>>doNothing:" + id);
            }
        } else {
            if (mIsShowLog && mIsShowLogTimer)
                Log.e(TAG, "发送数据:" + id);
        }
    }
}
