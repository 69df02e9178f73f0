// Stand-in for the RongCloud IM SDK (io.rong.imkit.utils.StatusBarUtil): colours the status bar.
package io.rong.imkit.utils;

import android.app.Activity;

public class StatusBarUtil {
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
