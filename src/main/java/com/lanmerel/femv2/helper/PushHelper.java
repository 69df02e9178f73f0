package com.lanmerel.femv2.helper;

import android.content.Context;
import android.util.Log;

import com.umeng.message.PushAgent;

/**
 * Sets up Umeng push. It is called only after the user accepts the privacy agreement, so nothing
 * push-related runs before that; registering the device is left to the caller.
 */
public class PushHelper {

    private static final String TAG = "PushHelper";
    private static volatile boolean isInited = false;

    /**
     * Creates the push agent once per process, bound to the application context. Later calls do
     * nothing.
     */
    public static void init(Context context) {
        if (isInited) {
            return;
        }
        synchronized (PushHelper.class) {
            if (isInited) {
                return;
            }
            PushAgent.getInstance(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
            isInited = true;
            Log.i(TAG, "push init");
        }
    }
}
