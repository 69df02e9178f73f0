package com.lanmerel.femv2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current date and time as text usable in file and folder names.
 */
public class VeDate {

    /**
     * Now as yyyyMMddHHmmss, e.g. "20240131154502".
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Today as yyyy-MM-dd, e.g. "2024-01-31".
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
