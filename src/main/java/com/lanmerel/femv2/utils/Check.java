package com.lanmerel.femv2.utils;

/**
 * Null checks.
 */
public class Check {

    public static boolean isNull(Object obj) {
        return obj == null;
    }
}
