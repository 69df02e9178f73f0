/*
 * Frames a byte protocol over either a TCP socket (modes 1 and 21) or a serial link (mode 22),
 * sharing one set of send, retry, idle and reassembly logic. The send() overloads filter outgoing
 * frames by the sequence number in bytes 2 and 3 and queue SendDataObject items. A pooled send
 * thread writes them, arms a MyTimer entry for each packet that awaits a reply and records it in
 * mAlreadySendArray. Incoming bytes, from the TCP receive thread or from mReceiveForSerialData,
 * are cut into frames of data length plus 8 bytes and passed to the callback. myTimeoutCallback
 * joins the two sides: a packet counts as answered once anything is received after it was sent,
 * and otherwise it is queued again until its send count runs out.
 */
package com.lanmerel.femv2.acdp2tcp;

import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.my.timer.MyTimer;
import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.fragment.ToolFragment;
import com.lanmerel.femv2.utils.HexUtils;
import com.lanmerel.femv2.utils.Utility;
import com.lanmerel.log.FLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * tcpTimer is built with this object as its callback, so the idle timer and every reply timer
 * expire into myTimeoutCallback here.
 */
public class SocketTcpClient implements MyTimer.TimeoutCallback
{
    private static final String TAG=SocketTcpClient.class.getSimpleName();
    /**
     * One pool per instance. close() shuts it down and nulls it, and connect() creates a new one
     * when it is null.
     */
    private ExecutorService mExecutorService = null;

    private String mServerIP = "";
    private int mServerPort = 0;
    public static String LogPreStr = "";
    public static String LogFileDir;

    private Socket mSocket = null;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    /**
     * The constructor overwrites only the three timeouts, converting them from seconds to
     * milliseconds; the buffer sizes keep their ConstDefine defaults and also size recvBuff_tmp.
     */
    private int mConnectTimeout = ConstDefine.DEF_CONNECT_TIMEOUT;
    private int mRecvTimeoutTcp = ConstDefine.DEF_RECV_TIMEOUT_TCP;
    private int mRecvTimeout = ConstDefine.DEF_RECV_TIMEOUT;
    private int mSendBufferSize = ConstDefine.DEF_SEND_BUFFER_SIZE;
    private int mRecvBufferSize = ConstDefine.DEF_RECV_BUFFER_SIZE;
    private AtomicBoolean mIsConnecting;
    private Runnable mWriteLogRunnable;
    private Runnable mConnectRunnable;
    private Runnable mReceiveRunnable;
    private Runnable mSendRunnable;
    /**
     * Every send path fills this queue and only mSendRunnable drains it; close() clears it, so
     * anything still queued at close is dropped.
     */
    private LinkedBlockingQueue<SendDataObject> mWaitForSendQueue = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<String> mLogQueue = new LinkedBlockingQueue<>();
    /**
     * Packets whose retries ran out, keyed by packet id, waiting either for resend() or to be
     * refilled by the next send(byte[], ...) call.
     */
    private LongSparseArray<SendDataObject> mReuseSendArray;
    /**
     * Keyed by packet id; myTimeoutCallback looks packets up here, so a packet removed from this
     * map gets no further retry or timeout report.
     */
    private LongSparseArray<SendDataObject> mAlreadySendArray;//已经发送过数据的，用来判断
    /**
     * Static, so all instances share it and close() on any instance resets it for all of them;
     * checkTcpIdle combines it with the per-instance receive and send times.
     */
    private static long mLastActivityTime = -1;
    private AtomicLong mLastRecvTime;
    private AtomicLong mLastSendTime;
    private boolean mIsShowLog = false;
    private boolean mIsShowLogTimer = false;
    private MyTimer tcpTimer;// mRecvTimeout 发送超时定时器
    /**
     * Maps each timer id used with tcpTimer to the packet id it guards, with 0 stored for idle
     * timer restarts; cancelTimers cancels every key here.
     */
    private LongSparseArray<Long> mTimerArray;
    /**
     * Only decides whether connecting starts the idle timer; the receive and send paths restart it
     * either way.
     */
    private boolean mIsIdleCheckModel = false;
    // Idle model
    private int mIdleTimeout = 10;
    /**
     * Fixed per instance and passed to reStart as the idle timer's id; myTimeoutCallback compares
     * expired ids against it to run checkTcpIdle.
     */
    private final long mIdleTimeoutId = System.currentTimeMillis();
    private int tcpReConnectCount = 0;// tcp 重连次数
    private ISocketTcpClientCallback mCallback = null;

    /**
     * Defaults: 10 s connect timeout, 3 s reply timer base and 3600 s socket read timeout.
     */
    public SocketTcpClient(String serverIP, int serverPort, ISocketTcpClientCallback callback)
    {
        this(serverIP, serverPort, callback, 10, 3, 3600);
    }

    /**
     * The socket and runnables are built only for connect modes 1, 21 and 22, as read from
     * Controller at construction; for other modes the runnables stay null.
     */
    public SocketTcpClient(String serverIP, int serverPort, ISocketTcpClientCallback callback, int connectTimeout, int recvTimeout, int recvTimeoutTcp)
    {
        mServerIP = serverIP;
        mServerPort = serverPort;
        writeLog("创建tcp对象 SocketTcpClient 99 mServerIP: " + mServerIP + ",mServerPort: " + mServerPort+" ,连接模式："+Controller.getInstance().getCurrentConnectMode());
        mCallback = callback;
        // Seconds to milliseconds, e.g. connectTimeout 10 becomes 10000 for Socket.connect.
        mConnectTimeout = connectTimeout * 1000;
        mRecvTimeout = recvTimeout * 1000;
        mRecvTimeoutTcp = recvTimeoutTcp * 1000;
        mIsConnecting = new AtomicBoolean(false);
        mLastRecvTime = new AtomicLong(-1);
        mLastSendTime = new AtomicLong(-1);
        mReuseSendArray = new LongSparseArray<>();
        mAlreadySendArray = new LongSparseArray<>();
        mTimerArray = new LongSparseArray<>();
        if (mExecutorService == null)
        {
            mExecutorService = Executors.newCachedThreadPool();
        }
        tcpTimer = new MyTimer(4, this, mRecvTimeout);
        //普通tcp和本地Serversocket 进行socket对象的创建
        writeLog("创建tcp对象 mServerIP: " + mServerIP + ",mServerPort: " + mServerPort);
        // 连接模式 1、21 为tcp，22 为串口
        if (Controller.getInstance().getCurrentConnectMode() == 1||Controller.getInstance().getCurrentConnectMode()==21) {
            // Mode 22 gets no socket: isSocketEnable then follows SerialPortDataCilent.connected,
            // and data leaves through ToolFragment instead.
            initSocket();
            initRunnable();
        }else if (Controller.getInstance().getCurrentConnectMode() == 22){
            initRunnable();
        }
    }

    /**
     * Always starts from nothing: the previous socket and its streams are closed and all timers
     * cancelled before the new unconnected socket is configured. If setting any option fails, the
     * socket is closed again, leaving mSocket null, and ErrorCode.INIT is reported.
     */
    private void initSocket()
    {
        writeLog("初始化socket");
        // 1 初始化socket
        closeSocket();
        cancelTimers();
        mSocket = new Socket();
        try
        {
            mSocket.setTcpNoDelay(true);
            mSocket.setKeepAlive(true);
            mSocket.setSendBufferSize(mSendBufferSize);
            mSocket.setReceiveBufferSize(mRecvBufferSize);
            mSocket.setTrafficClass(0x14);
            // mRecvTimeoutTcp bounds each blocking read; when it expires, the receive runnable
            // reports a timeout with id 0 and its loop ends.
            mSocket.setSoTimeout(mRecvTimeoutTcp);

            writeLog("新建socket完成");
        } catch (Exception e)
        {
            e.printStackTrace();
            closeSocket();
            callbackError(ErrorCode.INIT, e.getMessage());
        }
    }

    public String getServerIP()
    {
        return mServerIP;
    }

    public void setServerIP(String serverIP)
    {
        mServerIP = serverIP;
    }

    public int getServerPort()
    {
        return mServerPort;
    }

    public void setServerPort(int serverPort)
    {
        mServerPort = serverPort;
    }

    /**
     * Starts an asynchronous connection for the TCP modes; the result arrives through the
     * tcpConnected or error callbacks, not a return value.
     */
    public void connect()
    {
        // When the connection is already usable, nothing happens and no callback fires.
        if (isSocketEnable())
        {
            return;
        }

        // getAndSet makes a second connect() fail with ErrorCode.CONN while one is running. The connect
        // runnable clears the flag in its finally block.
        if (mIsConnecting.getAndSet(true))
        {
            callbackError(ErrorCode.CONN, "Socket is connecting.");
            return;
        }
        // Runs only after the connecting flag is taken, so a rejected second call leaves the
        // current socket untouched.
        initSocket();

        if (mExecutorService == null)
        {
            mExecutorService = Executors.newCachedThreadPool();
        }
        if (!mExecutorService.isShutdown())
        {
            mExecutorService.execute(mConnectRunnable);
        }
    }

    /**
     * Serial counterpart of connect(): it runs the same connect runnable, whose mode 22 branch
     * skips the socket and reports connected at once.
     */
    public void connect_forSerialPort(){
        writeLog(TAG+" connect_forSerialPort 163: 串口直接启动收发线程不启动TCP ");
        if (mExecutorService == null)
        {
            mExecutorService = Executors.newCachedThreadPool();
        }
        if (!mExecutorService.isShutdown())
        {
            mExecutorService.execute(mConnectRunnable);
        }
    }

    /**
     * Builds the three pool tasks once; they read the mode and fields when they run, so later
     * connect() calls reuse the same runnables.
     */
    private void initRunnable()
    {
        mConnectRunnable = new Runnable()
        {
           public void run()
           {
               // Set only once a retry has been queued, so the finally block leaves mIsConnecting
               // true for the task that takes over.
               boolean retrying = false;
               try
               {
                   if (Controller.getInstance().getCurrentConnectMode() == 22){
                       // Serial mode records the serial port constant in mServerPort, so
                       // SendDataObjects built afterwards carry that value.
                       mServerPort = SerialPortDataCilent.ACDP2PORT_TCP;
                       callbackConnected();
                       Thread.sleep(200);

                       // Connected is reported before the receive and send loops start, so data
                       // that the callback queues at once is picked up when mSendRunnable begins.
                       mExecutorService.execute(mReceiveRunnable);
                       mExecutorService.execute(mSendRunnable);

                       if (mIsIdleCheckModel)
                       {
                           // The first idle period after connecting is twice mIdleTimeout, until
                           // the first receive or send restarts it with a single mIdleTimeout.
                           putTimer(tcpTimer.reStart(mIdleTimeoutId, mIdleTimeout *2), 0L);
                       }
                       writeLog("initRunnable 355 连接本地Serversocket:mServerIP "+mServerIP+", mServerPort: "+mServerPort);
                   }else{
                       // Blocks this pool thread for up to mConnectTimeout milliseconds; a timeout
                       // or refusal lands in the catch below.
                       mSocket.connect(new InetSocketAddress(mServerIP, mServerPort), mConnectTimeout);
                       if (isSocketEnable())
                       {
                           mInputStream = mSocket.getInputStream();
                           mOutputStream = mSocket.getOutputStream();
                           callbackConnected();
                           Thread.sleep(200);

                           mExecutorService.execute(mReceiveRunnable);
                           mExecutorService.execute(mSendRunnable);

                           if (mIsIdleCheckModel)
                           {
                               putTimer(tcpTimer.reStart(mIdleTimeoutId, mIdleTimeout *2), 0L);
                           }
                       } else
                       {
                           callbackError(ErrorCode.CONN, "Socket unenable");
                       }
                   }

               } catch (Exception e)
               {
                   // An exception with a null or empty message skips the retry check and is
                   // reported only as ErrorCode.CONN.
                   if (!TextUtils.isEmpty(e.getMessage())) {
                       if (e.getMessage().contains("No route to host")) {
                           FLog.log(SocketTcpClient.class.getSimpleName(), "mConnectRunnable--->连接异常：" + e.getMessage());
                           // Only "No route to host" is retried, at most twice per instance, since
                           // the counter is never reset in this class. After that ErrorCode.TCP_CONN_FAIL is
                           // reported, followed by ErrorCode.CONN as for any other failure.
                           if (tcpReConnectCount < 2) {
                               FLog.log(SocketTcpClient.class.getSimpleName(), "mConnectRunnable--->重连");
                               if (null != mExecutorService && !mExecutorService.isShutdown()) {
                                   FLog.log(SocketTcpClient.class.getSimpleName(), "mConnectRunnable--->重连一次");
                                   initSocket();
                                   mExecutorService.execute(mConnectRunnable);
                                   tcpReConnectCount++;
                                   retrying = true;
                                   return;
                               }
                           } else {
                               callbackError(ErrorCode.TCP_CONN_FAIL, "");
                           }
                       }
                   }
                   callbackError(ErrorCode.CONN, e.getMessage());
               } finally
               {
                   if (!retrying)
                   {
                       mIsConnecting.set(false);
                   }
               }
           }
        };
       // Runs on its own pool thread after a TCP connect and is the only reader of mInputStream.
       // Each chunk restarts the idle timer, updates the activity times and goes through the same
       // reassembly as mReceiveForSerialData, sharing its pending-buffer fields.
       mReceiveRunnable = new Runnable()
       {
            public void run()
            {
           byte[] recvBuff = new byte[mRecvBufferSize];
           try
           {
               // The loop ends when the socket stops being usable, when the thread is interrupted,
               // at end of stream or on an exception.
               while (isSocketEnable() && !Thread.currentThread().isInterrupted())
               {
                   // In mode 22 nothing is read here; serial bytes come in through
                   // mReceiveForSerialData.
                   if (Controller.getInstance().getCurrentConnectMode() == 1||Controller.getInstance().getCurrentConnectMode()==21) {
                       int len = mInputStream.read(recvBuff);
                       // End of stream leaves the loop and is reported the same way as a lost
                       // connection.
                       if (len < 0) {
                           break;
                       }
                       if (len > 0) {
                           // Restarted for every chunk, even when idle checking is off.
                           putTimer(tcpTimer.reStart(mIdleTimeoutId, mIdleTimeout), 0L);
                           long currTime = System.currentTimeMillis();
                           mLastActivityTime = currTime;
                           String dataStr = TAG;
                           FLog.testLog(dataStr, "接收-->：" + Util.toHexString(recvBuff, 0, len));
                           if (mIsShowLog) {
                               dataStr = Util.toHexString(recvBuff, 0, len);
                               Log.e(TAG, "Recv from dev<<<:" + dataStr);
                               Log.e(TAG, "Recv from len:" + len);
                               Log.e(TAG, "recv currentTimeMillis:" + currTime);
                               Log.e(TAG, "recv mLastActivityTime:" + mLastActivityTime);
                               writeLog("接收到数据(长度)：" + len + ", " + dataStr);
                           }
                           //不足以组包-完成
                           if (!isDatanotenough && len < 7) {
                               //头部不完整，等待后续数据
                               isDatanotenough = true;
                               // A first chunk of fewer than 7 bytes cannot show the length yet,
                               // so it is kept and the next chunk is appended to it.
                               storePending(recvBuff, len);
                           } else if (!isDatanotenough) {
                               // A frame is a 7-byte header whose bytes 5 and 6 give the data
                               // length L, followed by L + 1 more bytes, so L + 8 bytes in total.
                               tmplenbytes[0] = recvBuff[5];
                               tmplenbytes[1] = recvBuff[6];
                               tmpDataALLLength = Utility.byte2Short(tmplenbytes);
                               // For L = 10 a frame is 18 bytes: a read of exactly 18 is delivered
                               // as is, a read of 12 is kept as pending, and a read of 30 holds
                               // one whole frame plus the start of the next.
                               if (tmpDataALLLength + 8 == len) {
                                   callbackRecveive(recvBuff, len);
                                   tmpDataALLLength = 0;
                                   tmpLastCopyIndex = 0;
                                   isDatanotenough = false;
                               } else if (tmpDataALLLength + 8 > len) {
                                   //完成不了组包
                                   isDatanotenough = true;
                                   // The frame is longer than this chunk, so the chunk is kept and
                                   // later chunks are appended until the sticky handler can cut
                                   // the frame out.
                                   storePending(recvBuff, len);
                               } else {
                                   //解包
                                   isSubpackage = true;
                                   // More bytes than one frame: the handler delivers each whole
                                   // frame and keeps any incomplete tail as pending.
                                   handleStickyPackages(recvBuff, len);
                               }


                           } else {
                               //未组包补充数据
                               appendPending(recvBuff, len);
                               // The pending bytes 0..tmpLastCopyIndex, now old and new data
                               // together, are parsed again from the first header.
                               byte[] tmpRecv = new byte[tmpLastCopyIndex + 1];
                               System.arraycopy(recvBuff_tmp, 0, tmpRecv, 0, tmpLastCopyIndex + 1);
                               handleStickyPackages(tmpRecv, tmpRecv.length);
                           }
                           // Set after delivery; myTimeoutCallback compares it with each packet's
                           // last send time to decide whether a reply came.
                           mLastRecvTime.set(currTime);
                       }
                   }
               }

               if (mIsShowLog)
               {
                   Log.e(TAG, "Recv end:Socket is unenable");
               }
               // Leaving the loop because the connection is gone is reported as ErrorCode.RECV_DATA, the
               // same code as a read failure.
               callbackError(ErrorCode.RECV_DATA, "Socket is unenable");
               FLog.log(TAG, "Recv end:Socket is unenable");
               FLog.testLog(TAG, "接收数据结束：socket 不可用");
           } catch (SocketTimeoutException e)
           {
               e.printStackTrace();
               // A read timeout is reported with packet id 0 and, because this catch sits outside
               // the loop, also ends receiving without an error callback.
               callbackTimeout(0);
               FLog.testLog(TAG, "接收数据超时："+  e.getMessage());
               FLog.log(TAG, "接收数据超时");
           } catch (Exception e)
           {
               e.printStackTrace();
               // Any other failure, such as a read on a closed socket, ends the loop with
               // ErrorCode.RECV_DATA.
               callbackError(ErrorCode.RECV_DATA, e.getMessage());
               FLog.testLog(TAG, "接收数据异常：\r\n"+  e.getMessage());
               FLog.log(TAG, "接收数据异常：\r\n"+  e.getMessage());
            }
       }

  };

    // Single consumer of mWaitForSendQueue for the connection. For each packet with sends left, it
    // writes the bytes, arms a reply timer when a timeout is set, spends one send, records the
    // packet in mAlreadySendArray and reports sendOk.
    mSendRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                while (isSocketEnable() && !Thread.currentThread().isInterrupted())
                {
                    // Checking the size first keeps take from blocking, so the loop keeps
                    // re-testing isSocketEnable and the interrupt flag while the queue is empty.
                    if (mWaitForSendQueue != null && mWaitForSendQueue.size() > 0)
                    {
                        SendDataObject obj = mWaitForSendQueue.take();
                        FLog.testLog(TAG,"发送++>:" + com.lanmerel.femv2.utils.HexUtils.encodeHexStr(obj.getBuffer()));
                        // A packet taken with no sends left is dropped without any callback.
                        if (obj.getSendCount()>0)
                        {
                            boolean sent = false;
                            try {
                                // The send times are stamped before the write, so a reply recorded
                                // after the write has a receive time at or after this send time.
                                long currTime = System.currentTimeMillis();
                                mLastActivityTime = currTime;
                                mLastSendTime.set(currTime);
                                obj.setLastSendTime(currTime);
                                if (Controller.getInstance().getCurrentConnectMode() == 1||Controller.getInstance().getCurrentConnectMode()==21) {
                                    if (mOutputStream != null) {
                                        // The end index is inclusive: start 0 and end 17 write 18
                                        // bytes.
                                        mOutputStream.write(obj.getBuffer(), obj.getStartIndex(), obj.getEndIndex() - obj.getStartIndex() + 1);
                                        mOutputStream.flush();
                                    }
                                } else if (Controller.getInstance().getCurrentConnectMode() == 22) {
                                    // The serial path writes the whole buffer and ignores the
                                    // start and end indices.
                                    ToolFragment.getInstance().sendDataToSerialPort(obj.getBuffer());
                                }
                                sent = true;
                                if (obj.getTimeout() > 0) //如果设定超时时间，需要等待回复消息
                                {
                                    // A retry restarts the timer under the packet's own id, while
                                    // a first send uses the id that start returns; either way
                                    // mTimerArray maps the id back to the packet.
                                    if (obj.getIsresend()) {
                                        putTimer(tcpTimer.reStart(obj.getId(), obj.getTimeout()), obj.getId());
                                        obj.setIsresend(false);
                                    } else {
                                        putTimer(tcpTimer.start(obj.getTimeout()), obj.getId());
                                    }
                                }
                            } catch (Exception e) {
                                Log.i(TAG, "e =" + e.getMessage());
                                if (!sent) {
                                    callbackError(ErrorCode.SEND_DATA, e.getMessage());
                                }
                            }finally {
                                // This runs even when the write threw, but only a completed write
                                // spends the send count, is tracked for a reply, and reports
                                // sendOk.
                                putTimer(tcpTimer.reStart(mIdleTimeoutId, mIdleTimeout), 0L);
                                if (sent) {
                                    obj.decreaseSendCount();
                                    synchronized (mAlreadySendArray) {
                                        mAlreadySendArray.put(obj.getId(), obj); // 发送成功后计入回复判断数组中
                                    }
                                }
                                synchronized (mTimerArray) {
                                    // Once either map passes 20 entries, ten entries are dropped
                                    // to keep the maps bounded; a packet dropped from
                                    // mAlreadySendArray is no longer retried.
                                    if (mTimerArray.size()>20){
                                        for (int i=0;i<10;i++) {
                                            tcpTimer.cancel(mTimerArray.keyAt(i));
                                        }
                                        for (int i=0;i<10;i++) {
                                            mTimerArray.removeAt(i);
                                        }
                                    }
                                }
                                synchronized (mAlreadySendArray) {
                                    if (mAlreadySendArray.size()>20){
                                        for (int i=0;i<10;i++) {
                                            mAlreadySendArray.removeAt(i);
                                        }
                                    }
                                }
                                // Called for every packet taken with sends left, whether or not
                                // the write succeeded.
                                Controller.getInstance().saveResendData(obj);
                                if (sent) {
                                    callbackSendOk(obj.getId());
                                }
                            }
                        }
                    }
                }

                if (mIsShowLog)
                {
                    Log.e(TAG,"Send end:Socket unenable");
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                // Errors outside the per-packet try, such as an interrupted take, end the loop
                // with ErrorCode.SEND_DATA.
                callbackError(ErrorCode.SEND_DATA, e.getMessage());
                FLog.testLog(TAG, "发送数据异常：\r\n"+  e.getMessage());
                FLog.log(TAG, "发送数据异常：\r\n"+  e.getMessage());
            }
        }
    };
}

    /**
     * Replacing the callback leaves timers and threads untouched; close() sets it to null, so
     * later events are only logged.
     */
    public void setCallback(ISocketTcpClientCallback callback) {
        mCallback = callback;
    }

    /**
     * Clears the callback first so nothing is reported during shutdown, then cancels timers, drops
     * queued and tracked packets, stops the pool and closes the socket. Settings, lastSentSequence
     * and the reassembly state are kept; a later connect() builds a new pool, and setCallback is
     * needed again for events to be reported.
     */
    public void close()
    {
        mCallback = null;
        cancelTimers();
        try
        {
            mWaitForSendQueue.clear();
            synchronized (mReuseSendArray) {
                mReuseSendArray.clear();
            }
            synchronized (mAlreadySendArray) {
                mAlreadySendArray.clear();
            }
            if (mExecutorService!=null) {
                mExecutorService.shutdown();
                // Waits at most one second for the loops to end before interrupting them.
                if (!mExecutorService.awaitTermination(1, TimeUnit.SECONDS))
                {
                    if (mExecutorService != null)
                    {
                        mExecutorService.shutdownNow();
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            if (mExecutorService != null)
            {
                mExecutorService.shutdownNow();
            }
        }
        closeSocket();
        mExecutorService = null;
        mLastActivityTime = -1;
    }

    /**
     * Only array-backed buffers are accepted, and the whole backing array is sent regardless of
     * position and limit.
     */
    public void send(ByteBuffer data)
    {
        if (data == null || !data.hasArray())
        {
            callbackError(ErrorCode.SEND_DATA, "Data is null.");
        }else {
            send(data.hasArray() ? data.array() : null);
        }
    }

    /**
     * Sends the whole array once with no reply timer; the end index passed on is length - 1
     * because ranges are inclusive, so a 1-byte array fails the index check.
     */
    public void send(byte[] data)
    {
        if (data == null)
        {
            callbackError(ErrorCode.SEND_DATA, "Data is null.");
        }else{
            send(data, 0, data.length - 1);
        }
    }



    public void send(byte[] data, int startIndex, int endIndex)
    {
        if (data == null)
        {
            callbackError(ErrorCode.SEND_DATA, "Data is null.");
        }else{
            // One send, no reply timer, and the current time as packet id.
            send(data, startIndex, endIndex, 1, 0, System.currentTimeMillis());
        }
    }

    /**
     * Sends the whole array with a chosen send count, reply timeout and packet id; sendCount 3
     * allows the first write plus two retries.
     */
    public void send(byte[] data, int sendCount, int timeout, long pkId)
    {
        if (data == null)
        {
            callbackError(ErrorCode.SEND_DATA, "Data is null.");
        } else {
            send(data, 0, data.length - 1, sendCount, timeout, pkId);
        }
    }

    /**
     * Taking the object out of mReuseSendArray first stops the next send(byte[], ...) from
     * refilling it. It is then queued directly, skipping the sequence filter, and goes out only if
     * its send count is above zero.
     */
    public void resend(SendDataObject sendData) {
        if (sendData == null) {
            callbackError(ErrorCode.SEND_DATA, "Data is null.");
        } else {
            synchronized (mReuseSendArray) {
                mReuseSendArray.remove(sendData.getId());
            }
            send(sendData);
        }
    }

    /**
     * Sequence of the last frame let through; -100000 means none yet. close() does not reset it.
     */
    int lastSentSequence=-100000;
    /**
     * Core queueing path for raw frames. It validates the range, prefers refilling a spent object
     * from mReuseSendArray, and otherwise filters by sequence number. A new or higher sequence is
     * queued, a repeat is queued or turned into a timer restart depending on byte 11, and a lower
     * one is dropped unless it looks like wraparound to 0.
     */
    public void send(byte[] data, int startIndex, int endIndex, int sendCount, int timeout, long pkId)
    {
        try {
            if (data.length <1)
            {
                callbackError(ErrorCode.SEND_DATA, "Data is empty.");
                return;
            }
            // Ranges are inclusive and must cover at least two bytes: start 0 with end 0 is
            // rejected, while start 0 with end 17 on an 18-byte array passes.
            if (startIndex >= endIndex || startIndex < 0 || endIndex >= data.length)
            {
                callbackError(ErrorCode.SEND_DATA, "Send index error.");
                return;
            }
            SendDataObject sendData = null;
            // Only the entry at index 0, which holds the lowest packet id, is taken.
            synchronized (mReuseSendArray)
            {
                if (mReuseSendArray.size() > 0)
                {
                    sendData = mReuseSendArray.valueAt(0);
                    mReuseSendArray.remove(sendData.getId());
                }
            }
            if (sendData != null)
            {
                // Objects whose retries ran out sit in mReuseSendArray. The first one is refilled
                // with this data and queued without the sequence checks below, so an object
                // handed to resendcountnull and not resent is overwritten by the next send.
                sendData.reset(mServerPort, data, startIndex, endIndex, sendCount, timeout, pkId);
                send(sendData);
            } else {
                // The sequence number is bytes 2 and 3 of the frame, read as an unsigned 16-bit
                // value through its hex text. For example, bytes 0x01 0x2C give "012C", which is
                // 300. A buffer shorter than 4 bytes makes substring throw, and the catch at the
                // end drops the packet and reports ErrorCode.SEND_DATA.
                int sequence = Integer.parseInt(HexUtils.encodeHexStr(data).substring(4, 8), 16);
                if (lastSentSequence == -100000) {//为-100000表示第一次组包
                    send(new SendDataObject(mServerPort, data, startIndex, endIndex, sendCount, timeout, pkId));
                    lastSentSequence = sequence;
                } else if (lastSentSequence < sequence) {//应与当前包序号一致 多次组包走这里
                    // Example: after 300, sequence 301 is queued and becomes the last sequence.
                    send(new SendDataObject(mServerPort, data, startIndex, endIndex, sendCount, timeout, pkId));
                    lastSentSequence = sequence;
                } else if (lastSentSequence == sequence) {//二次组包(多次重发)
                    //拿到重发flag
                    int reSendFlag = data[11];
                    //存表标志 不处于DATA_TYPE(9)、DATA_TYPE_ALL_NO_AUTO_DELETE(10)模式，不继续组包
                    if (reSendFlag != 9 && reSendFlag != 10) {
                        // Byte 11 is read only when the sequence repeats, so such a packet must be
                        // at least 12 bytes long or it is dropped with ErrorCode.SEND_DATA. A flag other than
                        // 9 or 10 lets the repeat go out again.
                        send(new SendDataObject(mServerPort, data, startIndex, endIndex, sendCount, timeout, pkId));
                    } else {
                        //容错(序号相同，sendmore也不给发送，还没回复)
                        synchronized (mAlreadySendArray) {
                            // For flags 9 and 10 a repeated sequence is not queued again; instead,
                            // every already-sent packet with the same sequence gets a fresh send
                            // time and a restarted reply timer.
                            for (int i = 0; i < mAlreadySendArray.size(); i++) {
                                SendDataObject obj1 = mAlreadySendArray.valueAt(i);
                                int currentReceiveSequence = Integer.parseInt(HexUtils.encodeHexStr(obj1.getBuffer()).substring(4, 8), 16);
                                if (currentReceiveSequence == sequence) {
                                    long currTime = System.currentTimeMillis();
                                    mLastActivityTime = currTime;
                                    mLastSendTime.set(currTime);
                                    obj1.setLastSendTime(currTime);
                                    putTimer(tcpTimer.reStart(obj1.getId(), obj1.getTimeout()), obj1.getId());
                                }


                            }
                        }
                    }
                } else if (lastSentSequence > sequence) {
                    // 当前收到数据序号小，且两个序号差值在10000以内，则丢弃重复包(已处理过了)
                    if (sequence == 0 && lastSentSequence - sequence > 10000) {
                        // Wraparound: last 65535 and new 0 differ by 65535, which is more than
                        // 10000, so the frame is queued and 0 becomes the last sequence.
                        send(new SendDataObject(mServerPort, data, startIndex, endIndex, sendCount, timeout, pkId));
                        lastSentSequence = sequence;
                    } else {
                        //记录现在时间
                        long currTime = System.currentTimeMillis();
                        // Any other lower sequence, such as 299 after 300, is dropped; only the
                        // activity times move, which also postpones the idle timeout.
                        mLastActivityTime = currTime;
                        mLastSendTime.set(currTime);
                        return;
                    }
                }
            }
        }catch (Exception e){
            e.toString();
            // Also catches a null data array and the short-buffer cases, reporting
            // ErrorCode.SEND_DATA.
            callbackError(ErrorCode.SEND_DATA, e.getMessage());
        }
    }

    /**
     * Ignores the mode and the closed state; the loops use isSocketEnable instead.
     */
    public boolean isConnected()
    {
        // Read once into a local, so a concurrent closeSocket that nulls mSocket cannot change it
        // between the two checks.
        Socket socket = mSocket;
        return socket != null && socket.isConnected();
    }

    public boolean isSocketEnable()
    {
        Socket socket = mSocket;
        // In mode 22 the serial client's connected flag decides; otherwise the socket must exist,
        // be connected and not be closed.
        return Controller.getInstance().getCurrentConnectMode()==22? SerialPortDataCilent.connected: (socket != null && socket.isConnected() && !socket.isClosed());
    }

    public ExecutorService getExecutorService()
    {
        return mExecutorService;
    }

    /**
     * Queues text only when mIsShowLog is set; a failed put is ignored.
     */
    private void writeLog(String str)
    {
        try
        {
            if (mIsShowLog)
            {
                mLogQueue.put(str);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Closes the streams before the socket and nulls all three fields even if a close throws, so
     * the TCP-mode isSocketEnable check is false afterwards.
     */
    private void closeSocket()
    {
        FLog.testLog(TAG, "关闭socket");
        try
        {
            if (mInputStream != null)
            {
                mInputStream.close();
            }
            if (mOutputStream != null)
            {
                mOutputStream.close();
            }
            if (mSocket != null)
            {
                mSocket.close();
            }
            FLog.testLog(TAG, "关闭socket正常");
        } catch (Exception e)
        {
            FLog.testLog(TAG, "关闭socket异常");
            e.printStackTrace();
        } finally
        {
            mInputStream = null;
            mOutputStream = null;
            mSocket = null;
        }
    }

    /**
     * Every callback helper reads mCallback at call time, so after close() or setCallback(null)
     * events are only logged.
     */
    private void callbackError(int errorNumber, String errorMsg)
    {
        if (mIsShowLog)
        {
            Log.e(TAG, "callbackError:Error number:" + errorNumber + ", error string:" + errorMsg);
        }

        if (mCallback != null)
        {
            mCallback.error(errorNumber, errorMsg);
        }
        FLog.testLog(TAG, "（回调）错误："+ errorMsg);

    }

    private void callbackConnected()
    {
        if (mIsShowLog)
        {
            Log.e(TAG, "callbackConnected");
        }
        if (mCallback != null)
        {
            mCallback.tcpConnected();
        }
        FLog.testLog(TAG, "（回调）已连接");
    }

    private void callbackDisConnected()
    {
        if (mIsShowLog)
        {
            Log.e(TAG, "callbackDisConnected");
        }
        if (mCallback != null)
        {
            mCallback.tcpDisconnected();
        }
        FLog.testLog(TAG, "（回调）已断开");
    }

    private void callbackRecveive(byte[] data, int dataLen)
    {
        if (mIsShowLog)
        {
            Log.e(TAG, "callbackRecveive:data.len" + dataLen);
        }
        if (mCallback != null)
        {
            mCallback.receive(data, dataLen);
        }
    }

    private void callbackSendOk(long PkId)
    {
        if (mIsShowLog)
        {
            Log.e(TAG, "callbackSendOk:" + PkId);
        }
        if (mCallback != null)
        {
            mCallback.sendOk(PkId);
        }
        FLog.testLog(TAG, "（回调）发送成功");
    }

    /**
     * Timer logs need both mIsShowLog and mIsShowLogTimer. Id 0 means a socket read timeout; other
     * ids are packet ids whose retries ran out.
     */
    private void callbackTimeout(long PkId)
    {
        if (mIsShowLog && mIsShowLogTimer)
        {
            Log.e(TAG, "callbackTimeout:" + PkId);
        }
        if (mCallback != null)
        {
            mCallback.timeout(PkId);
        }
        if (mIsShowLog && mIsShowLogTimer)
        {
            FLog.testLog(TAG, "（回调）超时");
        }
    }

    private void callbackIdleTimeout()
    {
        if (mIsShowLog && mIsShowLogTimer)
        {
            Log.e(TAG, "callbackIdleTimeout.");
        }
        if (mCallback != null)
        {
            mCallback.idle();
        }
        if (mIsShowLog && mIsShowLogTimer)
        {
            FLog.testLog(TAG, "（回调）空闲超时");
        }
    }

    public void setIsIdleCheckModel(boolean isIdleCheckModel,int sec)
    {
        // A call that does not change the mode returns here and ignores sec. Turning the mode off
        // cancels the idle timer; turning it on restarts it for mIdleTimeout + sec.
        if (mIsIdleCheckModel == isIdleCheckModel)
        {
            return;
        }
        mIsIdleCheckModel = isIdleCheckModel;
        if (!mIsIdleCheckModel)
        {
            tcpTimer.cancel(mIdleTimeoutId);
        } else
        {
            putTimer(tcpTimer.reStart(mIdleTimeoutId, mIdleTimeout+sec), 0L);
        }
    }

    /**
     * Stored as a positive number of seconds: -5 becomes 5 and 0 becomes 1.
     */
    public void setIdleTimeout(int idleTimeout)
    {
        mIdleTimeout = Math.max(1, Math.abs(idleTimeout));
    }


    /**
     * Runs from the idle timer. The connection is idle when the newest of the shared activity time
     * and this instance's receive and send times is more than mIdleTimeout seconds old; with
     * mIdleTimeout 10 and the last activity 12 s ago, idle fires.
     */
    private void checkTcpIdle() {
        long currTime = System.currentTimeMillis();
        long lastTime = Math.max(mLastActivityTime, Math.max(mLastRecvTime.get(), mLastSendTime.get()));
        if (currTime - lastTime > mIdleTimeout * 1000) {
            if (mIsShowLog && mIsShowLogTimer) {
                Log.e(TAG, "-------IdleTimeout");
                Log.e(TAG, "-------mLastRecvTime:" + mLastRecvTime.get());
                Log.e(TAG, "-------mLastSendTime:" + mLastSendTime.get());
                Log.e(TAG, "-------mLastActivityTime:" + mLastActivityTime);
                Log.e(TAG, "-------currentTime:" + currTime);
                Log.e(TAG, "-------mIdleTimeout:" + mIdleTimeout * 1000);
                Log.e(TAG, "-------mIdleTimeoutId:" + mIdleTimeoutId);
            }
            FLog.testLog(TAG, "（回调）空闲超时 checkTcpIdle 当前时间 l " + currTime + "--mLastRecvTime:" + mLastRecvTime.get() + "--mLastSendTime:" + mLastSendTime.get() + "--mLastActivityTime:" + mLastActivityTime + "--mIdleTimeout:" + mIdleTimeout * 1000 + "-------mIdleTimeoutId:" + mIdleTimeoutId);
            callbackIdleTimeout();

            //清理已经发送队列
            synchronized (mAlreadySendArray) {
                // Keeps only the two highest packet ids: with 5 entries, indices 2, 1 and 0 are
                // removed back to front so the remaining indices stay valid.
                if (mAlreadySendArray.size() > 2) {
                    for (int i = mAlreadySendArray.size() - 3; i >= 0; i--) {
                        mAlreadySendArray.removeAt(i);
                    }
                }
            }
        }
    }

    /**
     * Queues the object as is, with no sequence filtering; resend(), the reuse path and timer
     * retries all come through here.
     */
    public void send(SendDataObject sendData)
    {
        if (sendData == null)
        {
            callbackError(ErrorCode.SEND_DATA, "SendDataObject is null.");
        } else {
            try {
                // The queue is unbounded, so put does not wait.
                mWaitForSendQueue.put(sendData);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reassembly state, shared by the TCP receive thread and mReceiveForSerialData. isSubpackage
     * keeps handleStickyPackages looping while whole frames are being cut off.
     */
    boolean isSubpackage = true;
    /**
     * Holds the unparsed bytes during handleStickyPackages; it is replaced by a fresh buffer after
     * each frame and set to null when nothing is left.
     */
    private ByteBuffer remainingBuf;
    //计算数据域长度-->组包数据不足以组成完整帧情况
    short tmpDataALLLength = 0;
    /**
     * Index of the last pending byte, so the number of pending bytes is this value plus 1.
     */
    int tmpLastCopyIndex = 0;
    /**
     * Pending bytes, stored from index 0; the array grows when a chunk does not fit.
     */
    byte[] recvBuff_tmp = new byte[mRecvBufferSize];
    /**
     * True while the pending buffer holds the start of a frame that needs more bytes; the next
     * chunk is then appended instead of being parsed on its own.
     */
    boolean isDatanotenough = false;
    byte[] tmplenbytes = new byte[2];

    /**
     * Replaces the pending data with the first len bytes of src, growing the buffer if needed.
     */
    private void storePending(byte[] src, int len) {
        if (len > recvBuff_tmp.length) {
            recvBuff_tmp = new byte[len];
        }
        System.arraycopy(src, 0, recvBuff_tmp, 0, len);
        tmpLastCopyIndex = len - 1;
    }

    /**
     * Example: with 12 bytes pending (index 11) and a 6-byte chunk, the new bytes go to 12..17 and
     * the index becomes 17.
     */
    private void appendPending(byte[] src, int len) {
        int start = tmpLastCopyIndex + 1;
        if (start + len > recvBuff_tmp.length) {
            recvBuff_tmp = Arrays.copyOf(recvBuff_tmp, start + len);
        }
        System.arraycopy(src, 0, recvBuff_tmp, start, len);
        tmpLastCopyIndex += len;
    }
    /**
     * Splits buffered bytes into whole frames, each time reading the 7-byte header at the start of
     * remainingBuf and delivering the header plus L + 1 bytes when present. For 30 bytes where the
     * first frame has L = 10 and the second claims L = 10 but has only 5 body bytes, 18 bytes are
     * delivered and the 12 left are stored as pending with isDatanotenough set.
     */
    private void handleStickyPackages(byte[] data,int len) {

        FLog.testLog(TAG,"handleStickyPackages()");

         // 处理接收到的数据，解决粘包问题
                byte[] recvBuff = new byte[len];
                // Works on a copy trimmed to len, so array() below covers only the bytes being
                // parsed.
                System.arraycopy(data, 0, recvBuff, 0, len);

                remainingBuf = ByteBuffer.wrap(recvBuff);
                do
                {
                    // 读取数据包头部

                    int remaining = remainingBuf.remaining();
                    int headerLength = Math.min(remaining, 7); // 读取最小的头部长度

                    if (headerLength < 7) {
                        // 剩余数据不足以读取完整的头部，无法继续解析
                        FLog.testLog(TAG,"小于7数据包头部长度");
                        // Fewer than 7 bytes are left: they become the pending data, and clearing
                        // isSubpackage ends the loop.
                        storePending(remainingBuf.array(), remainingBuf.array().length);
                        isDatanotenough = true;
                        isSubpackage = false;
                    }else {
                        ByteBuffer headerBuffer = ByteBuffer.allocate(7);
                        headerBuffer.order(ByteOrder.BIG_ENDIAN); // 设置为大端序
                        // The header is read from array index 0, which is the start of the
                        // unparsed bytes because each remainder is copied into a fresh buffer.
                        headerBuffer.put(remainingBuf.array(), 0, headerLength);
                        // 解析头部信息
                        remainingBuf.position(7);
                        if (remainingBuf != null) {
                            tmplenbytes[0] = headerBuffer.array()[5];
                            tmplenbytes[1] = headerBuffer.array()[6];
                            tmpDataALLLength = Utility.byte2Short(tmplenbytes);
                            if (tmpDataALLLength < 0) {
                                // 长度域无效，丢弃数据
                                FLog.testLog(TAG, "数据包长度无效");
                                remainingBuf = null;
                                tmpLastCopyIndex = 0;
                                isDatanotenough = false;
                                isSubpackage = false;
                                break;
                            }
                            // 根据头部信息读取数据包的剩余数据
                            int packetLength = tmpDataALLLength + 1;
                            ByteBuffer packetBuffer = ByteBuffer.allocate(packetLength);
                            packetBuffer.order(ByteOrder.BIG_ENDIAN); // 设置为大端序
                            // packetLength is L + 1, the bytes that follow the header, giving L +
                            // 8 with the header.
                            int startPosition = remainingBuf.position(); // 将剩余数据的起始位置作为数据包开始位置
                            int bytesAvailable = Math.min(remainingBuf.remaining(), packetLength);
                            packetBuffer.put(remainingBuf.array(), startPosition, bytesAvailable);

                            // The position moves past whatever was taken, whether the body is
                            // whole or not.
                            remainingBuf.position(startPosition + bytesAvailable);

                            // 判断是否都是完整的包
                            if (bytesAvailable >= packetLength) {


                                // Header and body are joined into a new array of L + 8 bytes for
                                // the callback.
                                byte[] packetData = ByteBuffer.allocate(headerBuffer.array().length + packetBuffer.array().length).put(headerBuffer.array()).put(packetBuffer.array()).array();
                                FLog.testLog(TAG, "解出一包数据：" + HexUtils.encodeHexStr(packetData));
                                callbackRecveive(packetData, packetData.length);

                                try {
                                    // An interrupt here becomes a RuntimeException. On the TCP
                                    // thread the generic catch reports it as ErrorCode.RECV_DATA and ends
                                    // the receive loop; on the serial path it reaches the caller.
                                    Thread.sleep(3);
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                                // 检查是否还有剩余数据包

                                if (remainingBuf.remaining() > 0) {
                                    // 复制剩余的数据，并将其作为新的剩余数据包
                                    byte[] remainingData = new byte[remainingBuf.remaining()];
                                    // The rest is copied into a new buffer and flipped, so
                                    // position 0 is its first byte and the next pass can read the
                                    // header from index 0.
                                    ByteBuffer remainingBuffer = ByteBuffer.allocate(remainingData.length);
                                    remainingBuffer.order(ByteOrder.BIG_ENDIAN); // 设置为大端序
                                    remainingBuffer.put(remainingBuf.array(), remainingBuf.position(), remainingData.length);
                                    remainingBuf = remainingBuffer;
                                    remainingBuf.flip();

                                    isSubpackage = true;
                                    continue;
                                } else {
                                    // 剩余数据为空，退出循环
                                    FLog.testLog(TAG, "没有剩余数据");
                                    // All bytes are used, so the next chunk is treated as the
                                    // start of a new frame.
                                    remainingBuf = null;
                                    isDatanotenough = false;
                                    isSubpackage = false;
                                }
                            } else if (bytesAvailable < packetLength) {
                                // 不足以形成一个完整的数据包，跳出循环
                                FLog.testLog(TAG, "有剩余数据");
                                // The whole unparsed buffer, header included, becomes the pending
                                // data so that the next chunk can complete it.
                                storePending(remainingBuf.array(), remainingBuf.array().length);
                                isDatanotenough = true;
                                isSubpackage = false;
                            }

                        }
                    }



                } while (isSubpackage);
    }

    /**
     * Handles every tcpTimer expiry. The idle id triggers checkTcpIdle and a restart; the id is
     * then looked up in mTimerArray. Only an id mapped to a tracked packet leads to a decision:
     * drop the packet as answered, report it as out of retries, or queue it again.
     */
    @Override
    public void myTimeoutCallback(long timeoutId)
    {
        if (mIdleTimeoutId == timeoutId)
        {
            checkTcpIdle();
            putTimer(tcpTimer.reStart(mIdleTimeoutId, mIdleTimeout), 0L);
        }
        Long pdId;
        synchronized (mTimerArray) {
            // An id missing from mTimerArray, for example after cancelTimers cleared the map, is
            // ignored.
            pdId = mTimerArray.get(timeoutId);
        }
        if (pdId == null) {
            if (mIsShowLog && mIsShowLogTimer) {
                Log.e(TAG, "发送数据:" + timeoutId);
            }
            return;
        }
        SendDataObject sendData;
        synchronized (mAlreadySendArray) {
            sendData = mAlreadySendArray.get(pdId);
        }
        if (sendData == null) {
            if (mIsShowLog && mIsShowLogTimer) {
                Log.e(TAG, "(No object)myTimeoutCallback:>>>doNothing:" + timeoutId);
            }
            return;
        }
        // Answered means anything was received at or after this packet's last send: if it was sent
        // at 1000 and something was received at 1005, the packet is dropped without being resent.
        if (sendData.getLastSendTime() <= mLastRecvTime.get())  //比最近一次接收时间早的数据包  不再重发
        {
            if (mIsShowLog && mIsShowLogTimer) {
                Log.e(TAG, "(NoTimeout)myTimeoutCallback:>>>doNothing:" + timeoutId + ", pkid:" + sendData.getId());
            }
            synchronized (mAlreadySendArray) {
                mAlreadySendArray.remove(sendData.getId());
            }
            synchronized (mReuseSendArray) {
                mReuseSendArray.remove(sendData.getId());
            }
            return;
        }
        // Out of retries: the user is asked through resendcountnull, timeout is reported, and the
        // object moves to the reuse map, where the next send() refills it unless resend() takes it
        // back first.
        if (sendData.getSendCount() <= 0) {
            callbackReSendcountnull(sendData);//弹出是否继续重发对话框
            FLog.log(TAG, "没有重发次数：" + sendData.getSendCount());
            FLog.testLog(TAG, "定时器超时，重发，没有重发次数，弹出对话框让用户选择，是继续重发还是退出业务：" + sendData.getSendCount());
            callbackTimeout(sendData.getId());
            //清空已经发送队列
            synchronized (mAlreadySendArray) {
                mAlreadySendArray.remove(sendData.getId());
            }
            synchronized (mReuseSendArray) {
                mReuseSendArray.put(sendData.getId(), sendData);
            }
        } else {
            sendData.setIsresend(true);
            // Queued straight into the send queue; mSendRunnable then restarts the timer under the
            // packet's id and spends one more send.
            send(sendData);
            FLog.log(TAG, "重发次数"+sendData.getSendCount());
            FLog.testLog(TAG, "定时器超时，重发，剩余重发次数：" + sendData.getSendCount()+",内容："+ Util.toHexString(sendData.getBuffer(), sendData.getStartIndex(), sendData.getEndIndex() + 1));
            if (mIsShowLog && mIsShowLogTimer) {
                Log.e(TAG, "(Timeout)myTimeoutCallback:>>>Resend, timer id:" + timeoutId + ", pkid:" + sendData.getId());
            }
        }
    }

    /**
     * Serial-mode entry for incoming bytes; it runs the same frame checks as the TCP receive loop,
     * but on the caller's thread.
     */
    public void mReceiveForSerialData(byte[] mSerialData) {
        int len = mSerialData.length;
        // Restarted on every call, even when idle checking is off.
        putTimer(tcpTimer.reStart(mIdleTimeoutId, mIdleTimeout), 0L);
        long currTime = System.currentTimeMillis();
        mLastActivityTime = currTime;
        if (mIsShowLog) {
            String dataStr = Util.toHexString(mSerialData, 0, len);
            Log.e(TAG, "Recv from dev<<<:" + dataStr);
            Log.e(TAG, "Recv from len:" + len);
            Log.e(TAG, "recv currentTimeMillis:" + currTime);
            Log.e(TAG, "recv mLastActivityTime:" + mLastActivityTime);
        }
        //不足以组包-完成
        if (!isDatanotenough && len < 7) {
            //头部不完整，等待后续数据
            isDatanotenough = true;
            storePending(mSerialData, len);
        } else if (!isDatanotenough) {
            tmplenbytes[0] = mSerialData[5];
            tmplenbytes[1] = mSerialData[6];
            tmpDataALLLength = Utility.byte2Short(tmplenbytes);
            if (tmpDataALLLength + 8 == len) {
                callbackRecveive(mSerialData, len);
                tmpDataALLLength = 0;
                tmpLastCopyIndex = 0;
                isDatanotenough = false;
            } else if (tmpDataALLLength + 8 > len) {
                FLog.testLog(TAG,"Serial未接收完全");
                //完成不了组包
                isDatanotenough = true;
                storePending(mSerialData, len);
            } else {
                FLog.testLog(TAG,"Serial_粘包");
                //解包
                isSubpackage = true;
                // The whole array is passed, which here is the same as len.
                handleStickyPackages(mSerialData, mSerialData.length);
            }
        } else {
            //未组包补充数据
            appendPending(mSerialData, len);
            byte[] tmpRecv = new byte[tmpLastCopyIndex + 1];
            System.arraycopy(recvBuff_tmp, 0, tmpRecv, 0, tmpLastCopyIndex + 1);
            FLog.testLog(TAG,"Serial未接收完——继续处理");
            handleStickyPackages(tmpRecv, tmpRecv.length);

        }
        // Stamped after delivery, so packets sent before this point count as answered.
        mLastRecvTime.set(currTime);
    }

    /**
     * Hands the spent packet itself to the callback, which can pass it to resend() before another
     * send() refills it.
     */
    private void callbackReSendcountnull(SendDataObject mSendData)
    {
        if (mIsShowLog && mIsShowLogTimer)
        {
            FLog.testLog(TAG, "callbackReSendcountnull.");
        }
        if (mCallback != null)
        {
            mCallback.resendcountnull(mSendData);
        }
    }

    /**
     * Cancels every timer id recorded in mTimerArray and empties the map, even if a cancel throws.
     */
    private void cancelTimers()
    {
        if (mIsShowLog && mIsShowLogTimer)
        {
            FLog.testLog(TAG, "取消所有定时器");
        }
        try {
            synchronized (mTimerArray) {
                for (int i = 0; i < mTimerArray.size(); i++) {
                    tcpTimer.cancel(mTimerArray.keyAt(i));
                }
            }
            if (mIsShowLog && mIsShowLogTimer)
            {
                FLog.testLog(TAG, "取消所有定时器正常");
            }
        }catch (Exception e){
            e.printStackTrace();
            if (mIsShowLog && mIsShowLogTimer)
            {
                FLog.testLog(TAG, "取消所有定时器异常");
            }
        }finally {
            synchronized (mTimerArray) {
                mTimerArray.clear();
            }
        }
    }

    /**
     * Every timer start or restart goes through here so that cancelTimers can find it; a restart
     * under an existing id overwrites the old mapping.
     */
    private void putTimer(long timerId, long pkId) {
        synchronized (mTimerArray) {
            mTimerArray.put(timerId, pkId);
        }
    }

}
