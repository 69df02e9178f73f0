/*
 * A bound Android service that runs one UDP receive loop on the app's executor and sends datagrams
 * through the same socket. startListener records the local port and the FTP host settings, then a
 * pool task binds a reuse-address socket and hands each datagram to the callback until
 * stopLIstener sets the stop flag and closes the socket. isServiceRunning rejects a second loop
 * and is cleared by the task when it ends. sendData needs the loop's socket to be open and sends
 * on its own pool task, and onDestroy stops the loop.
 */
package com.lanmerel.femv2.support;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmerel.femv2.common.AppContext;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpForFtp extends Service {
    /**
     * Receive buffer length; DatagramSocket.receive truncates a longer datagram to this size.
     */
    private static final int RECV_BUF_SIZE = 4096;
    private static final int SEND_BUF_SIZE = 4096;

    /**
     * Checked after each receive and in the catch to tell a requested stop from a real socket
     * error.
     */
    private volatile boolean isStopService;    //停止接收标志
    /**
     * Set in startListener and cleared by the receive task on exit, so a new start is rejected
     * until the previous loop has fully ended.
     */
    private volatile boolean isServiceRunning;
    /**
     * Written by the pool task once bound and read from other threads by sendData and
     * stopLIstener.
     */
    private volatile DatagramSocket socket;    //socket
    private int bindPort;    //本地的端口
    private String ftpIP;   //FTP服务器的ip
    private int ftpPort;  //ftp服务器的端口
    private int recvBufSize = RECV_BUF_SIZE;
    private int sendBufSize = SEND_BUF_SIZE;
    /**
     * The callback given to the last successful startListener; initSocket and sendData also report
     * through it.
     */
    private IUdpForFtpCallback callback;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Methods are invoked on executor threads, not on the thread that called startListener or
     * sendData.
     */
    public interface IUdpForFtpCallback{
        void onRecvData(byte[] data,int len, InetAddress inetAddress,int port);
        void onSendData(byte[] data,InetAddress inetAddress,int port);
        void onError(String error);
    }
    /**
     * Lets a component bound in the same process reach the service object directly.
     */
    public class LocalBinder extends Binder{
        public UdpForFtp getService(){
            return UdpForFtp.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Closing the socket here ends a blocked receive so the loop task exits.
        stopLIstener();
        super.onDestroy();
    }

    public UdpForFtp()
    {

    }

    public void setBindPort(int port)
    {
        bindPort = port;
    }

    public int getBindPort()
    {
        return bindPort;
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpIP() {
        return ftpIP;
    }

    public void setFtpIP(String ftpIP) {
        this.ftpIP = ftpIP;
    }

    public int getRecvBufSize() {
        return recvBufSize;
    }

    public void setRecvBufSize(int recvBufSize) {
        this.recvBufSize = recvBufSize;
    }

    public int getSendBufSize() {
        return sendBufSize;
    }

    public void setSendBufSize(int sendBufSize) {
        this.sendBufSize = sendBufSize;
    }

    /*
    *  启动udp监听
    * */
    public synchronized void startListener(int localPort, String ip, int port, final IUdpForFtpCallback callback)
    {
        // A second start while a loop runs only reports an error; its port, address and callback
        // are ignored.
        if(isServiceRunning){
            if(null != callback){
                callback.onError("Service already running.");
            }
            return;
        }
        // Set before the task is queued, so a quick second call is rejected even before the socket
        // exists.
        isServiceRunning = true;
        isStopService = false;
        UdpForFtp.this.callback = callback;
        setBindPort(localPort);
        setFtpIP(ip);
        setFtpPort(port);

        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // If binding fails, initSocket has already reported the error and the flag is
                // cleared so a later startListener can try again.
                socket = initSocket(getBindPort());
                if(null != socket){
                    // One buffer serves every packet, so a callback must copy any bytes it keeps
                    // after onRecvData returns.
                    byte[] recvBuf = new byte[RECV_BUF_SIZE];
                    while(!isStopService){
                        DatagramPacket packet = new DatagramPacket(recvBuf,recvBuf.length);
                        try {
                            socket.receive(packet);
                            // A stop request closes the socket, which ends a blocked receive; a
                            // datagram received after the stop is not delivered.
                            if(isStopService){
                                break;
                            }
                            if(null != callback){
                                // len is the datagram's length; bytes past it in the array may be
                                // left from earlier packets.
                                callback.onRecvData(packet.getData(),packet.getLength(),packet.getAddress(),packet.getPort());
                            }
                        } catch (IOException e) {
                            // Closing the socket during receive throws; with the stop flag set
                            // this is a normal exit, not an error.
                            if(isStopService){
                                break;
                            }
                            e.printStackTrace();
                            if(null != callback){
                                callback.onError(e.getMessage());
                            }
                        }
                    }
                    // The loop closes its own socket and clears the running flag, which allows the
                    // next startListener.
                    socket.close();
                    isServiceRunning = false;
                } else {
                    isServiceRunning = false;
                }
            }
        });
    }

    /**
     * Sets the flag and closes the socket, which ends a blocked receive.
     */
    public void stopLIstener(){
        isStopService = true;
        // Local copy so the field cannot change between the null check and close.
        DatagramSocket s = socket;
        if(null != s){
            s.close();
        }
    }

    private DatagramSocket initSocket(int localPort) {
        DatagramSocket socket = null;
        try {
            // Created unbound because setReuseAddress must be called before bind to take effect.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            // Binds the wildcard address on localPort; port 0 lets the system pick a free port.
            socket.bind(new InetSocketAddress(localPort));
            return socket;
        } catch (SocketException e) {
            e.printStackTrace();
            if(null != socket){
                socket.close();
            }
            if(null != callback){
                callback.onError(e.getMessage());
            }
        }
        return null;
    }

    /*
     * 发送数据
     * */
    public void sendData(final byte[] data, final InetAddress address, final int port){
        // Before the loop has bound, or after a stop, this reports an error instead of sending.
        if(null == socket || socket.isClosed()){
            if(null != callback){
                callback.onError("Socket invalidate.");
            }
            return;
        }
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The target comes from the arguments, not from ftpIP or ftpPort.
                DatagramPacket packet = new DatagramPacket(data,data.length);
                packet.setData(data);
                packet.setAddress(address);
                packet.setPort(port);
                try {
                    socket.send(packet);
                    if(null != callback){
                        callback.onSendData(data,address,port);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if(null != callback){
                        callback.onError(e.getMessage());
                    }
                }
            }
        });
    }
}
