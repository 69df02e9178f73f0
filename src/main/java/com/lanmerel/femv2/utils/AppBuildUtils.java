/*
 * Reports build flavour flags. Every check except isResAliyunNew returns a fixed value.
 * isResAliyunNew is read at runtime from the "switch_server" shared-data entry, with true passed
 * as the fallback. The APP_TYPE constants reuse values across groups: APP_TYPE_ONLINE and
 * APP_TYPE_RDTDON are both 1, and APP_TYPE_TECH_ALIYUN equals APP_TYPE_RDTAOFF at 2, so a bare int
 * cannot tell them apart.
 */
package com.lanmerel.femv2.utils;

import com.lanmerel.femv2.common.AppContext;

public class AppBuildUtils {
    public static final int APP_TYPE_ONLINE          = 1;
    public static final int APP_TYPE_RDTDOFF         = 0;
    public static final int APP_TYPE_RDTDON          = 1;
    public static final int APP_TYPE_RDTAOFF         = 2;
    public static final int APP_TYPE_RDTAON          = 3;
    public static final int APP_TYPE_RATDOFF = 4;
    public static final int APP_TYPE_RATDON = 5;
    public static final int APP_TYPE_RATAOFF = 6;
    public static final int APP_TYPE_RATAON = 7;

    public static final int APP_TYPE_HARD_WARE_DBG   = 16;
    public static final int APP_TYPE_TECH_ALIYUN     = 2;
    public static final int APP_TYPE_RES_ALIYUN      = 4;

    public AppBuildUtils() {
    }

    public static boolean isOnline() {
        return true;
    }

    public static boolean isTechAliyun() {
        return true;
    }

    public static boolean isResAliyun() {
        return true;
    }

    public static String getAppTypeName() {
        // The returned name matches the APP_TYPE_RATAON constant, value 7.
        return "RATAON";
    }

    public static boolean isResAliyunNew() {
        return SharedDataManager.crop().getSharedData(AppContext.getInstance().getApplicationContext()).get("switch_server", true);
    }

    public static boolean isHardWareDbg(){
        return false;
    }
}
