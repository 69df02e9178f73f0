package com.lanmerel.femv2.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanmerel.femv2.BuildConfig;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.SplashActivity;
import com.lanmerel.femv2.activity.tech.LoginActivity;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.translation.LanguageJson;
import com.lanmerel.femv2.sqlite.SqliteHelper;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.support.TranslateLanguage;
import com.lanmerel.femv2.utils.CrashWriter;
import com.lanmerel.femv2.utils.RongYunUserInfoManager;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.http.HttpServerReq;
import com.lanmerel.log.FLog;
import com.lanmerel.rong_yun_server.RSHttpConnectParam;
import com.lanmerel.rong_yun_server.RSHttpConst;
import com.lanmerel.rong_yun_server.RongYunServerHttp;

import java.lang.ref.WeakReference;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: one-time set-up, the stack of open activities, the shared executor and the
 * network state.
 */
public class AppContext extends Application {
    private static final String TAG = "AppContext";

    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;

    private static AppContext instance;
    private static final ExecutorService executorService = Executors.newCachedThreadPool();
    private static final NetworkStatusListener netStatusListener = new NetworkStatusListener();

    public static MainActivity mainActivity;
    public static Handler mHandler;

    /**
     * The activity last created or resumed.
     */
    public WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private final Stack<Activity> activityStack = new Stack<>();
    private final ConcurrentHashMap<String, String> domainValidMap = new ConcurrentHashMap<>();

    public static AppContext getInstance() {
        return instance;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mHandler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
                if (activity instanceof SplashActivity) {
                    initHttpServerReq();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }
        });
        CrashWriter.getInstance().init(this);
        LanguageChange.init(this);
        ServerConf.initServerUrl();
        ServerConf.setNetWorkType(SharedDataManager.crop().getSharedData(this).get(SharedDataManager.CHANGE_NETWORK, 0));
        ServerConf.setDomainValidMap(domainValidMap);
        LocalResManager.init(true);
        SqliteHelper.init(this);
        LanguageJson.parseLanguageJson(this);
        TranslateLanguage.setLanguageList();
        RongCloudWrapper.init(this);
        initRongYunServer();
        UserLoginManager.autoLogin(this);
        netStatusListener.regBroadcastReceiver(this);
        FLog.log(TAG, "onCreate");
    }

    /**
     * The resource server requests go to, read at each start of the app (its splash screen): the
     * release hosts, or the developer server (the "dev_server" setting when it is set).
     */
    private void initHttpServerReq() {
        String devServer = ServerConf.getDevServerSetting();
        if (!AppFolderDef.DEVELOPER_DIR.equals(AppFolderDef.getServerPath())) {
            HttpServerReq.init(BuildConfig.RES_IP_CDN, BuildConfig.RES_CDN_PORT);
        } else if (devServer != null) {
            HttpServerReq.init(devServer.split(":")[0], devServer.split(":")[1]);
        } else {
            HttpServerReq.init(BuildConfig.RD_RES_IP, BuildConfig.RD_RES_PORT);
        }
        HttpServerReq req = HttpServerReq.getInstance();
        req.setMultimodeHostConfig(BuildConfig.RES_IP_FIXED, BuildConfig.RES_PORT_8090, BuildConfig.RES_IP_OSS,
                BuildConfig.RES_PORT_OSS_80, BuildConfig.RES_IP_ICCDP, BuildConfig.RES_PORT_8090, BuildConfig.RES_IP_ESA);
        req.setDomainValidMap(domainValidMap);
        req.setServerType(AppFolderDef.getServerPath(), LanguageChange.getLanguageNO());
        req.changeNetwork(SharedDataManager.crop().getSharedData(this).get(SharedDataManager.CHANGE_NETWORK, 0));
    }

    /**
     * The tech circle's account server (its root read through ServerConf, so the "dev_server"
     * setting points it at the developer server).
     */
    private void initRongYunServer() {
        RSHttpConnectParam param = new RSHttpConnectParam();
        param.setLanguage(LanguageChange.getLanguage().contains("zh") ? RSHttpConst.LANGUAGE_ZH : RSHttpConst.LANGUAGE_EN);
        param.setSoftVersionCode(String.valueOf(BuildConfig.VERSION_CODE));
        param.setHost(BuildConfig.TECH_IP);
        param.setPort(BuildConfig.TECH_PORT);
        try {
            RongYunServerHttp.init(param);
        } catch (Exception e) {
            FLog.log(TAG, "initRongYunServer: " + e.getMessage());
        }
    }

    /**
     * @return NET_NONE, NET_WIFI or NET_MOBILE.
     */
    public static int getNetWorkStatus() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
    }

    public static boolean isWifiEnable() {
        return getNetWorkStatus() == NET_WIFI;
    }

    public static void addNetStateListener(INetStateInterface listener) {
        netStatusListener.addListener(listener);
    }

    public static void removeNetStateListener(INetStateInterface listener) {
        netStatusListener.removeListener(listener);
    }

    /**
     * Leaves the tech circle: the IM connection, the login of this run and the stored user
     * information that would log in again at the next start.
     */
    public static void techLogout() {
        RongCloudWrapper.getInstance().logout();
        UserLoginManager.getInstance().setRongLogin(false);
        UserLoginManager.getInstance().setLoginInfo(null);
        RongYunUserInfoManager.getInstance(instance).deleteUserInfo();
        LoginActivity.LOGIN_USERID = -1;
    }

    public void put(Activity activity) {
        activityStack.push(activity);
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Takes the activity off the stack.
     *
     * @return the activity, for the caller to finish; null when it was not on the stack.
     */
    public Activity popActivity(Activity activity) {
        return activityStack.remove(activity) ? activity : null;
    }

    /**
     * Finishes every activity on the stack.
     */
    public void closeActivitis() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void clear() {
        activityStack.clear();
    }

    public void setLanguage(String language) {
        LanguageChange.setLanguage(this, language);
    }

    /**
     * Closes every screen and starts the app again from its splash screen, so settings read at
     * start are read again.
     */
    public void restartApp() {
        closeActivitis();
        clear();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
