// Stand-in for the RongCloud IM SDK (io.rong.imkit.utils.RongUtils): screen size of the device.
package io.rong.imkit.utils;

import android.content.res.Resources;

public class RongUtils {
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
}
