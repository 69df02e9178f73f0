/*
 * Runs an FTP server from an Android service on the Wi-Fi address, sharing one folder with an
 * anonymous user who has write permission, and is driven by FtpServerMsg events on the default
 * EventBus. The first start command that finds Wi-Fi on starts a server on the shared executor.
 * Later start, stop, status, suspend and resume requests arrive as messages and are also handled
 * on the executor. The same message object is then posted back with the new state, address and
 * port. Both paths share the server and listener factory fields, while the root path is static.
 */
package com.lanmerel.femv2.support;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.log.FLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerConfigurationException;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>说明：
 * FTP 服务
 */
public class FtpService extends Service {
    private static final String TAG = FtpService.class.getSimpleName();
    public static final String ROOT_PATH_KEY = "root_path_key";
    public static final String SERVER_CTRL_KEY = "server_ctrl_key";
    /**
     * Port tried first; after a configuration failure init replaces port with a free one, and that
     * port is kept for later starts.
     */
    private static final int DEF_PORT = 12121;
    private FtpServer server;
    /**
     * Set by each startFtp; replies read its address and port only after a server has been
     * created, so it is not null there.
     */
    private ListenerFactory factory;
    /**
     * Static, so the folder from the last start intent is shared by every instance and reused when
     * a message restarts the server.
     */
    private static String rootPath;
    private int port = DEF_PORT;

    /**
     * Set by the first start command that finds Wi-Fi on; later start commands then return at
     * once, so restarts go through messages.
     */
    private boolean isInit = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound; it is controlled by start intents and
        // EventBus messages.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets onMessage receive control messages for the life of the service;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the shared executor so that starting the server, which binds a socket, is not
        // done on the main thread that calls onStartCommand.
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // A command that finds Wi-Fi off returns without setting isInit, so a later start
                // command can still start the server.
                if (!isInit && AppContext.isWifiEnable()) {
                    isInit = true;
                } else {
                    return;
                }
                // A null intent carries no root path or control code, so nothing starts, but
                // isInit has already been set.
                if (intent == null) {
                    Log.e(TAG, "启动ftp服务失败");
                    return;
                }
                rootPath = intent.getStringExtra(ROOT_PATH_KEY);
                if (rootPath == null) {
                    rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                // A stop that starts the service starts no server; later controls come as messages.
                if (intent.getIntExtra(SERVER_CTRL_KEY, FtpServerMsg.FTP_SERVER_CTRL_START) != FtpServerMsg.FTP_SERVER_CTRL_START) {
                    return;
                }
                // fromServer is set before posting so that this service's own onMessage skips the
                // reply when EventBus delivers it back here.
                FtpServerMsg msg = new FtpServerMsg();
                msg.setFromServer(true);
                msg.setRootPath(rootPath);
                try {
                    init();
                    Log.e(TAG, "启动ftp服务成功");
                    msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_STARTED);
                    msg.setBindAddress(factory.getServerAddress());
                    msg.setBindPort(factory.getPort());
                    EventBus.getDefault().post(msg);
                } catch (FtpException e) {
                    e.printStackTrace();
                    Log.e(TAG, "启动ftp服务失败");
                    // A failed start is reported here as STOPPED, whereas the same failure on the
                    // message path is reported as INVALIDATE.
                    msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_STOPPED);
                    EventBus.getDefault().post(msg);
                }
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before release means no further control messages are delivered while the
        // server is being stopped.
        EventBus.getDefault().unregister(this);
        release();
        Log.e(TAG, "关闭ftp服务");
    }

    /**
     * ASYNC delivery plus the hop to the executor keeps the posting thread from waiting on a
     * server start or stop.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessage(final FtpServerMsg msg){
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (msg.isFromServer()) {
                    // 说明已经处理过，这里不处理
                    return;
                }
                // Marking the message before it is reposted at the end makes this handler skip it
                // next time, so one request does not loop forever.
                msg.setFromServer(true);
                final int ctrl = msg.getServerCtrl();
                switch (ctrl) {
                    // 启动
                    case FtpServerMsg.FTP_SERVER_CTRL_START:
                        try {
                            // A running server is left as it is; a suspended one is not stopped,
                            // so START on it reports STARTED without resuming it.
                            if (server == null || server.isStopped()) {
                                init();
                            }
                            msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_STARTED);
                            msg.setRootPath(rootPath);
                            msg.setBindAddress(factory.getServerAddress());
                            msg.setBindPort(factory.getPort());
                        } catch (FtpException e) {
                            e.printStackTrace();
                            msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_INVALIDATE);
                        }
                        break;
                    // 停止
                    case FtpServerMsg.FTP_SERVER_CTRL_STOP:
                        release();
                        msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_STOPPED);
                        break;
                    // 查询状态
                    case FtpServerMsg.FTP_SERVER_CTRL_GET_STATUS:
                        // Address, port and root path are filled in only for a live server; a
                        // suspended server reports SUSPEND, otherwise STARTED.
                        if (server == null || server.isStopped()) {
                            msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_STOPPED);
                        } else {
                            msg.setRootPath(rootPath);
                            msg.setBindAddress(factory.getServerAddress());
                            msg.setBindPort(factory.getPort());
                            if (server.isSuspended()) {
                                msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_SUSPEND);
                            } else {
                                msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_STARTED);
                            }
                        }
                        break;
                    // 恢复
                    case FtpServerMsg.FTP_SERVER_CTRL_RESUME:
                        // Only a null server counts as stopped here; release sets server to null,
                        // so RESUME after STOP reports STOPPED.
                        if (server == null) {
                            msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_STOPPED);
                        } else {
                            server.resume();
                            msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_RESUME);
                        }
                        break;
                    // 暂停
                    case FtpServerMsg.FTP_SERVER_CTRL_SUSPEND:
                        if (server == null) {
                            msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_STOPPED);
                        } else {
                            server.suspend();
                            msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_SUSPEND);
                        }
                        break;
                    // Unknown control codes still get a reply, marked INVALIDATE.
                    default:
                        msg.setServerStatus(FtpServerMsg.FTP_SERVER_STATE_INVALIDATE);
                        break;
                }
                // The same object is posted back, so the reply carries the sender's control code
                // together with the new status.
                EventBus.getDefault().post(msg);
            }
        });
    }

    /**
     * Stops any current server first, so calling init on a running service restarts it. On
     * FtpServerConfigurationException the start is retried once on a port from getRandomPort. An
     * FtpException from that retry, or any other FtpException from the first try, goes to the
     * caller.
     */
    public void init() throws FtpException {
        release();
        try{
            startFtp();
        }catch(FtpServerConfigurationException  e){
            FLog.log(TAG, "随机生成端口e1:" + e.getMessage());
            port = getRandomPort();
            startFtp();
        }catch(FtpException ex){
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Builds a new server on every call: one user named anonymous, homed at rootPath with
     * WritePermission, and one listener named default on the Wi-Fi IP and the current port.
     * rootPath must already be set, as it becomes the user's home directory.
     */
    private void startFtp() throws FtpException {
        final FtpServerFactory serverFactory = new FtpServerFactory();
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(rootPath);
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        serverFactory.getUserManager().save(user);
        factory = new ListenerFactory();
        factory.setPort(port);
        // getIp may switch Wi-Fi on, then reads the address of the current connection.
        factory.setServerAddress(getIp());
        serverFactory.addListener("default", factory.createListener());
        server = serverFactory.createServer();
        server.start();
    }

    public void release(){
        stopFtp();

    }

    /**
     * Errors from stop are printed and not rethrown, so server is always set to null afterwards
     * and the null checks in onMessage see the server as stopped.
     */
    private void stopFtp() {
        if (server != null) {
            try {
                server.stop();
            }catch (Exception e) {
                e.printStackTrace();
            }
            server = null;
        }
    }

    /**
     * Binding port 0 lets the system choose a free port. The socket is closed at once so the FTP
     * listener can bind that number, and the method waits 100 ms before returning it. If opening
     * the socket fails, DEF_PORT is returned.
     */
    private int getRandomPort() {
        ServerSocket socket = null;
        int port = DEF_PORT;
        try {
            socket = new ServerSocket(0);
            port = socket.getLocalPort();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return port;
    }

    public String getIp(){
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // 这里强制开启wifi
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    private String intToIp(int ip) {
        // WifiInfo holds the address low byte first, so the lowest byte becomes the first part:
        // 0x0100A8C0 gives 192.168.0.1. The & 0xFF after each shift drops the sign bits that >>
        // copies in for negative values.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
}
