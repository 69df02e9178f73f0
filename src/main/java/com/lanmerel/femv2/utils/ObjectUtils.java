package com.lanmerel.femv2.utils;

/**
 * Object helpers used by ArrayUtils.
 */
public class ObjectUtils {

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not.
     */
    public static boolean isEquals(Object actual, Object expected) {
        return actual == expected || (actual != null && actual.equals(expected));
    }

    /**
     * Boxed copy of source; null gives null.
     */
    public static Long[] transformLongArray(long[] source) {
        if (source == null) {
            return null;
        }
        Long[] destination = new Long[source.length];
        for (int i = 0; i < source.length; i++) {
            destination[i] = source[i];
        }
        return destination;
    }

    /**
     * Boxed copy of source; null gives null.
     */
    public static Integer[] transformIntArray(int[] source) {
        if (source == null) {
            return null;
        }
        Integer[] destination = new Integer[source.length];
        for (int i = 0; i < source.length; i++) {
            destination[i] = source[i];
        }
        return destination;
    }
}
