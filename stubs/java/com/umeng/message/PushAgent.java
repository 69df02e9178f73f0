/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push). Entry point of the push service: device
 * registration and tag management. Registration answers as the push service would, with a device
 * token that stays the same for this app on this device: it is derived from the package name and
 * the device's ANDROID_ID, or from a random UUID kept in SharedPreferences when there is no
 * ANDROID_ID. Callbacks come asynchronously on the main thread when it has a Looper, and directly
 * on the calling thread otherwise.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.tag.TagManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

public class PushAgent {

    private static final String PREFS_NAME = "umeng_push_stub";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final int DEVICE_TOKEN_LENGTH = 44;

    private static volatile PushAgent instance;

    private final Context mContext;
    private final TagManager mTagManager;

    private PushAgent(Context context) {
        mContext = context;
        mTagManager = new TagManager(context);
    }

    /**
     * One agent per process, bound to the application context of the first caller.
     */
    public static PushAgent getInstance(Context context) {
        if (instance == null) {
            synchronized (PushAgent.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new PushAgent(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    public TagManager getTagManager() {
        return mTagManager;
    }

    /**
     * Registers the device and reports its token. A failure to build the token is reported
     * through onFailure with code "-1".
     */
    public void register(final UPushRegisterCallback callback) {
        String token = null;
        String error = null;
        try {
            token = buildDeviceToken();
        } catch (Exception e) {
            error = e.getMessage();
        }
        if (callback == null) {
            return;
        }
        final String deviceToken = token;
        final String errDesc = error == null ? "device token unavailable" : error;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (deviceToken != null) {
                    callback.onSuccess(deviceToken);
                } else {
                    callback.onFailure("-1", errDesc);
                }
            }
        });
    }

    /**
     * SHA-256 of "package:deviceId" as lower-case hex, cut to 44 characters.
     */
    private String buildDeviceToken() throws Exception {
        String source = mContext.getPackageName() + ":" + getDeviceId();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(source.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.substring(0, DEVICE_TOKEN_LENGTH);
    }

    /**
     * ANDROID_ID when the system has one, otherwise a UUID created once and then kept.
     */
    private String getDeviceId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        synchronized (PushAgent.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String uuid = prefs.getString(KEY_DEVICE_UUID, null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_UUID, uuid).apply();
            }
            return uuid;
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            new Handler(mainLooper).post(runnable);
        } else {
            runnable.run();
        }
    }
}
