/*
 * Android service that samples the RSSI of the connected Wi-Fi network on a daemon worker thread
 * and broadcasts a level from 0 (best) to 4 (lost). The constructor runs init, which is guarded by
 * the static isInit, to set the intervals and the optional moving-average ring and to build the
 * thread; onStartCommand starts that thread. Each loop checks the permission, then clamps the RSSI
 * to [-100, 0], smooths it when averaging is on, maps it to a level and stores it in
 * mCurrentSignalLevel. A Timer created on the first sample broadcasts that field every broadcast
 * interval. onDestroy cancels the timer, stops the loop and clears isInit.
 */
package com.lanmerel.wifi;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class WiFiSignalStrengthService extends Service {
    //浮动平均线中的无效值
    private static final int AVG_FLOW_INVALIDATE_VALUE = 9999;
    //广播action
    public final static String WIFI_SIGNAL_STRENGTH_ACTION = "wifi_signal_trength_action";
    /**
     * Extra key under which the level broadcast carries the int level 0 to 4.
     */
    public final static String WIFI_SIGNAL_STRENGTH_LEVEL = "wifi_signal_trength_level";
    //无权限广播
    public final static String WIFI_SIGNAL_STRENGTH_PERMISSION_ACTION = "wifi_signal_trength_permision_action";
    //设置默认信号检测间隔
    private static final int DEF_CHECK_INTERVAL = 500;
    //设置默认信号广播间隔
    private final static int DEF_BROADCAST_INTERVAL = 1000;
    //设置是否默认使用平均模型
    private static final boolean DEF_IS_AVG_FLOW_MODEL = false;
    //设置默认浮动平均流的长度
    private static final int DEF_AVG_FLOW_LENGTH = 10;

        //信号强度常量
    private final static int WIFI_SIGNAL_STRENGTH_MAX = 0;
    /**
     * getCurrentWifiSignalStrength clamps each reading into [MIN, MAX], so the average and the
     * level mapping only see -100 to 0.
     */
    private final static int WIFI_SIGNAL_STRENGTH_MIN = -100;

    //信号等级常量
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_BEST = 0;
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_BETTER = 1;
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_MIDDLE = 2;
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_BAD = 3;
    /**
     * Larger numbers mean weaker signal; these ints are what receivers get under
     * WIFI_SIGNAL_STRENGTH_LEVEL.
     */
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_LOST = 4;

    //信号强度等级转换界定常量
    //level 0:(WIFI_SIGNAL_STRENGTH_LEVEL_SECOND,WIFI_SIGNAL_STRENGTH_LEVEL_FIRST]
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_FIRST = WIFI_SIGNAL_STRENGTH_MAX;

    //level 1:(WIFI_SIGNAL_STRENGTH_LEVEL_THIRD,WIFI_SIGNAL_STRENGTH_LEVEL_SECOND]
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_SECOND = -50;

    //level 2:(WIFI_SIGNAL_STRENGTH_LEVEL_FOURTH,WIFI_SIGNAL_STRENGTH_LEVEL_THIRD]
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_THIRD = -70;

    //level 3:(WIFI_SIGNAL_STRENGTH_LEVEL_FIFTH,WIFI_SIGNAL_STRENGTH_LEVEL_FOURTH]
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_FOURTH = -80;

    //level 4:[WIFI_SIGNAL_STRENGTH_MIN,WIFI_SIGNAL_STRENGTH_LEVEL_FIFTH]
    private final static int WIFI_SIGNAL_STRENGTH_LEVEL_FIFTH = WIFI_SIGNAL_STRENGTH_MIN;

    //当前信号等级
    private int mCurrentSignalLevel;
    //工作线程
    private Thread mWorkThread;
    //信号检测是否工作
    private AtomicBoolean mIsWorking = new AtomicBoolean(true);
    //信号检测间隔
    private int mCheckInterval;
    //广播间隔
    private int mBroadcastInterval;
    //是否使用浮动平均模型
    private boolean mIsAvgModel = DEF_IS_AVG_FLOW_MODEL;
    //广播定时器
    private Timer mBroadcastTimer;
    //广播定时器任务
    private TimerTask mBroadcastTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's thread and re-sends whatever level the worker last stored, so an
            // unchanged level still goes out every interval.
            sendBroadcast(mCurrentSignalLevel);
        }
    };
    //浮动平均线
    private int[] mAvgFlowArr;
    //浮动平均线的下一个下标
    private int mAvgFlowArrIndex;
    //广播的Intent
    private Intent mBroadcastIntent;
    //是否初始化过变量
    private static AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Channel id used in onStartCommand for the foreground notification on API 26 and later.
     */
    public final static String CHANNEL_ID_STRING = "ACDP_01";

    public WiFiSignalStrengthService() {
        // The framework creates services through this no-argument constructor, so a started
        // service normally uses these defaults: 500 check, 1000 broadcast, no averaging, ring
        // length 10.
        this.init(DEF_CHECK_INTERVAL,DEF_BROADCAST_INTERVAL,DEF_IS_AVG_FLOW_MODEL,DEF_AVG_FLOW_LENGTH);
    }
    public WiFiSignalStrengthService(int checkInterval,int broadcastInterval){
        this.init(checkInterval,broadcastInterval,DEF_IS_AVG_FLOW_MODEL,DEF_AVG_FLOW_LENGTH);
    }
    public WiFiSignalStrengthService(int checkInterval,int broadcastInterval,boolean isFlowModel,int avgFlowModelLength){
        this.init(checkInterval,broadcastInterval,isFlowModel,avgFlowModelLength);
    }

    private void init(int checkInterval,int broadcastInterval,boolean isFlowModel,int avgFlowModelLength){
        // isInit is static, so only the first live instance in the process applies these settings;
        // later instances return here and leave mWorkThread null until it is destroyed.
        if (isInit.getAndSet(true))return;

        //初始化信号检测间隔
        mCheckInterval = checkInterval <= 0 ? DEF_CHECK_INTERVAL : checkInterval;
        //初始化广播间隔
        mBroadcastInterval = broadcastInterval <= 0 ? DEF_BROADCAST_INTERVAL : broadcastInterval;
        //初始化浮动平均模型
        mIsAvgModel = isFlowModel;
        //浮动平均线数组
        mAvgFlowArrIndex = 0;
        // The ring is allocated only in average mode, and calculateSignalStrength reads it only
        // then.
        if (mIsAvgModel){
            mAvgFlowArr = new int[avgFlowModelLength];
            //初始化数组值
            for (int i = 0;i < mAvgFlowArr.length;i++){
                // Each slot starts as the invalid marker, which lies outside [-100, 0], so the
                // average counts only real samples: after 3 samples in a 10-slot ring, the sum
                // stops at slot 3 and divides by 3.
                mAvgFlowArr[i] = AVG_FLOW_INVALIDATE_VALUE;
            }
        }

        //初始化工作线程
        initWorkThread();
    }

    /**
     * Only builds the thread; onStartCommand starts it after setting mIsWorking.
     */
    private void initWorkThread(){
        mWorkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int rRssi,rLevel;
                // The loop ends once onDestroy clears mIsWorking, which is seen after at most one
                // more sleep.
                while (mIsWorking.get()){
                    //check permission
                    if (!checkPermission()){
                        // Without permission no sample is taken, a permission broadcast goes out
                        // each check interval, and the stored level and the timer stay as they
                        // were.
                        sendPermissionBroadcast();
                    }
                    else {
                        rRssi = calculateSignalStrength(getCurrentWifiSignalStrength());
                        rLevel = getWifiSignalStrengthLevel(rRssi);
                        mCurrentSignalLevel = rLevel;

                        // The timer is created on the first sample taken with permission, so no
                        // level broadcast precedes a real reading; init replaces non-positive
                        // intervals with the default, so the second test fails only where init
                        // returned early.
                        if (mBroadcastTimer == null && mBroadcastInterval > 0){
                            mBroadcastTimer = new Timer(true);

                            // Delay 0 sends the first broadcast at once, then repeats with a fixed
                            // delay of mBroadcastInterval.
                            mBroadcastTimer.schedule(mBroadcastTimerTask,
                                    0,
                                    mBroadcastInterval);
                        }
                    }
                    try {
                        Thread.sleep(mCheckInterval);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop continues and rechecks mIsWorking.
                        e.printStackTrace();
                    }
                }

            }
        });
        // Daemon, so this thread does not by itself keep the process's VM alive.
        mWorkThread.setDaemon(true);
    }


    private void sendBroadcast(int level){
        if (mBroadcastIntent == null){
            mBroadcastIntent = new Intent(WIFI_SIGNAL_STRENGTH_ACTION);
        }

        // Both broadcast kinds share one Intent, so the action is reset on every send; a level
        // extra put earlier stays attached when the same Intent goes out as a permission
        // broadcast.
        mBroadcastIntent.setAction(WIFI_SIGNAL_STRENGTH_ACTION);
        mBroadcastIntent.putExtra(WIFI_SIGNAL_STRENGTH_LEVEL,level);

        // Calls the inherited Context.sendBroadcast(Intent), not this method.
        sendBroadcast(mBroadcastIntent);
    }

    private void sendPermissionBroadcast(){
        if (mBroadcastIntent == null){
            mBroadcastIntent = new Intent(WIFI_SIGNAL_STRENGTH_PERMISSION_ACTION);
        }

        mBroadcastIntent.setAction(WIFI_SIGNAL_STRENGTH_PERMISSION_ACTION);

        sendBroadcast(mBroadcastIntent);
    }

    /**
     * 信号检测，波动处理
     * @param rssi 当前检测到的信号强度
     * @return 经过信号强度检测，波动处理后的信号强度
     */
    private int calculateSignalStrength(int rssi){
        // Without averaging, the clamped reading passes through unchanged.
        int result = rssi;
        if (mIsAvgModel){
            //计算数组下标
            mAvgFlowArr[mAvgFlowArrIndex++] = rssi;
            // Wraps the write index so the array acts as a ring: with length 10, writing slot 9
            // moves the index to 10 and then back to 0, and the oldest sample is overwritten next.
            if (mAvgFlowArrIndex >= mAvgFlowArr.length){
                mAvgFlowArrIndex -= mAvgFlowArr.length;
            }
            //计算平均值
            int loop = 0;
            float sum = 0.0f;
            // Sums slots from 0 up to the first marker; once the ring has filled, no slot holds
            // the marker and all slots count, and loop is at least 1 because the sample just
            // written is never the marker.
            while (loop < mAvgFlowArr.length){
                if (AVG_FLOW_INVALIDATE_VALUE == mAvgFlowArr[loop]){
                    break;
                }
                else {
                    sum += mAvgFlowArr[loop];
                    loop++;
                }
            }
            // Adds 0.5, then the cast truncates toward zero: samples -60, -61 and -62 sum to -183,
            // /3 gives -61.0, +0.5 gives -60.5, and the cast yields -60.
            result = (int) (sum / loop + 0.5f);
        }

        return result;
    }

    /**
     * 获取当前所连接的wifi信号强度
     * @return 信号强度
     */
    private int getCurrentWifiSignalStrength(){
        // Stays at -100 when there is no manager or no connection info, which maps to level 4.
        int rCurrentSSTH = WIFI_SIGNAL_STRENGTH_MIN;
        //获取信号强度
        WifiInfo wifiInfo;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && (wifiInfo = wifiManager.getConnectionInfo()) != null){
            rCurrentSSTH = wifiInfo.getRssi();
        }
        // Clamps to [-100, 0], e.g. -127 becomes -100 and 5 becomes 0.
        return Math.max(Math.min(rCurrentSSTH,WIFI_SIGNAL_STRENGTH_MAX),WIFI_SIGNAL_STRENGTH_MIN);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Null offers no binding, so clients can only start the service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // O is API 26; notification channels exist only from there, so older versions never run
        // in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_STRING, "ACDP", NotificationManager.IMPORTANCE_LOW));

            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            // Puts the service in the foreground with notification id 1 on each start command.
            startForeground(1, notification);
        }
        if (mWorkThread == null){
            initWorkThread();
        }
        // Set before start so the loop's first check of the flag passes.
        mIsWorking.set(true);
        // isAlive keeps repeated start commands from calling start on a running thread, which
        // would throw IllegalThreadStateException.
        if (!mWorkThread.isAlive()){
            mWorkThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no more level broadcasts go out, stops the worker loop, and clears
        // the static isInit so that init runs fully again for the next instance created.
        if (mBroadcastTimer != null){
            mBroadcastTimer.cancel();
        }
        mIsWorking.set(false);
        isInit.set(false);
        stopSelf();
        stopForeground(true);
    }

    private boolean checkPermission(){
        // Only ACCESS_WIFI_STATE is checked; if it is denied, the worker sends the permission
        // broadcast instead of sampling.
        return checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /***
     * 获取wifi信号强度等级
     * @param ssth 信号强度值
     * @return 信号强度等级
     */
    private int getWifiSignalStrengthLevel(int ssth){
        int result;
        // do { } while (false) lets each matching threshold break out early, like a return.
        do {
            // Thresholds are tested from strongest down, each exclusive below: -49 gives 0, -50
            // gives 1, -70 gives 2, -80 gives 3, and -100 gives 4.
            if (ssth > WIFI_SIGNAL_STRENGTH_LEVEL_SECOND){
                result = WIFI_SIGNAL_STRENGTH_LEVEL_BEST;
                break;
            }
            if (ssth > WIFI_SIGNAL_STRENGTH_LEVEL_THIRD){
                result = WIFI_SIGNAL_STRENGTH_LEVEL_BETTER;
                break;
            }
            if (ssth > WIFI_SIGNAL_STRENGTH_LEVEL_FOURTH){
                result = WIFI_SIGNAL_STRENGTH_LEVEL_MIDDLE;
                break;
            }
            if (ssth > WIFI_SIGNAL_STRENGTH_LEVEL_FIFTH){
                result = WIFI_SIGNAL_STRENGTH_LEVEL_BAD;
                break;
            }
            result = WIFI_SIGNAL_STRENGTH_LEVEL_LOST;
        }while (false);
        return result;
    }
}
