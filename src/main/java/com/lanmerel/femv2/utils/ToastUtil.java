/*
 * Shows toasts from any thread by posting the work to the main looper, where one shared Toast is
 * created on first use and afterwards only given new text, duration and, for the centered variant,
 * gravity before being shown again.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Shared by all methods and touched only inside posted runnables, so it is read and written on
     * the main thread; it keeps the context from the call that first created it.
     */
    private static Toast mToast;
    public final static int SHOWTIME = 8000;
    /**
     * Bound to the main looper, so posts made from background threads run on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showTipMessage(final Context context, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                } else {
                    mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });

    }

    public static void showLongMessage(final Context context, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_LONG);
                } else {
                    mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                }
                mToast.show();
            }
        });
    }

    public static void showLongMessageCenter(final Context context, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_LONG);
                    // Gravity is set on the shared toast and none of the other methods reset it,
                    // so later toasts keep the centered position.
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                }
                mToast.show();
            }
        });
    }

    public static void showTipMessage(final Context context, final String msg, final int showTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.setText(msg);
                    mToast.setDuration(showTime);
                } else {
                    mToast = Toast.makeText(context, msg, showTime);
                }
                mToast.show();
            }
        });
    }
}
