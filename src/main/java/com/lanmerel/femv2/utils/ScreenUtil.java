/*
 * Static helpers that read the current orientation from a given context's configuration, and
 * convert dp to pixels using the screen density of the app-wide context from AppContext.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanmerel.femv2.common.AppContext;

public class ScreenUtil {


    public static boolean isScreenLandscape(Context  context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    public static boolean isScreenPortrait(Context  context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    public static int dp2px(int dp) {
        Resources r = AppContext.getInstance().getResources();
        float scale = r.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int)(dp * scale + 0.5f);
    }




}
