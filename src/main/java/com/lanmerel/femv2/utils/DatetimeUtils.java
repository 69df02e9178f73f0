/*
 * Formats the current time or a given Date as text and compares two date-time strings. Each call
 * builds a fresh SimpleDateFormat in the default locale and time zone, so no formatter is shared
 * between threads. A null pattern falls back to DEF_DATETIME_FORMAT. Failures show up as return
 * values, null or -2, not as exceptions.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatetimeUtils {

    public static final String DEF_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String SIMPLE_DATE_FORMAT  = "yyyy-MM-dd";

    /**
     * 获取当前系统时间获取当前日期时间<br>
     * (getCurrentDtFull)
     *
     * @return 格式化后的当前日期时间
     */
    public static String getCurrentDtFull() {
        // Passing null makes the overload apply DEF_DATETIME_FORMAT.
        return getCurrentDtFull(null);
    }

    /**
     * 获取当前系统时间获取当前日期时间<br>
     * (getCurrentDtFull)
     *
     * @param dtFormater
     *            日期时间格式,(如果为空则取默认值:yyyy-MM-dd HH:mm:ss)
     * @return 格式化后的当前日期时间；发生异常时返回null
     */
    public static String getCurrentDtFull(String dtFormater) {
        try {
            if (dtFormater == null) {
                dtFormater = DEF_DATETIME_FORMAT;
            }
            // An invalid pattern makes this constructor throw IllegalArgumentException, which the
            // catch below turns into a null result.
            SimpleDateFormat sdf = new SimpleDateFormat(dtFormater);
            Date d = new Date(System.currentTimeMillis());
            return sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * 比较两个指定格式的日期时间<br>
     * (compareDatetimeFull)
     *
     * @param dt1
     *            比较时间1
     * @param dt2
     *            比较时间2
     * @param pattern
     *            比较时间的储存格式(如果为空则取默认值:yyyy-MM-dd HH:mm:ss)
     * @return 比对结果(dt1大返回1;dt1小返回-1;相同返回0;低于-1表示发生异常)
     */
    public static int compareDatetimeFull(String dt1, String dt2,
                                          String pattern) {
        try {
            if (pattern == null) {
                pattern = DEF_DATETIME_FORMAT;
            }
            SimpleDateFormat sdf1 = new SimpleDateFormat(pattern);
            // Both strings are parsed with the same pattern, and Date.compareTo yields only -1, 0
            // or 1, so -2 cannot be mistaken for a result. For example, a dt2 that does not match
            // the pattern throws ParseException and gives -2.
            return sdf1.parse(dt1).compareTo(sdf1.parse(dt2));
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * 网络时间获取未实现，只查询一次网络状态<br>
     * ( getNetWorkTime)
     * 
     * @return 始终返回空字符串
     */
    public static String getNetWorkTime(Context context) {
    // The returned status is discarded.
    NetworkUtil.getConnectionStatus(context);
        return "";
    }

    /**
     * 获取当前系统时间 <br>
     * (getSystemCurrentTime)
     * 
     * @return 当前系统时间 getSystemCurrentTime
     */

    public static String getSystemCurrentTime() {
        // Gives the same text as getCurrentDtFull(null) but catches nothing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date(System.currentTimeMillis());
        return sdf.format(d);
    }

    /**
     * 将指定日期时间格式化为 yyyy-MM-dd HH:mm:ss<br>
     * (getCurrentNetworkTime)
     * 
     * @param date
     *        需要转换的时间
     * @return 转换后的时间
     */
    public static String getCurrentNetworkTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Nothing is caught here, so any formatting exception reaches the caller.
        return sdf.format(date);
    }

}
