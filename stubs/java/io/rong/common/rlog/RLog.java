// Stand-in for the RongCloud IM SDK (io.rong.common.rlog.RLog): the SDK's log, written to logcat.
package io.rong.common.rlog;

import android.util.Log;

public class RLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
