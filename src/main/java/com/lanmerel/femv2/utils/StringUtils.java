package com.lanmerel.femv2.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * True for null or a zero-length string. Whitespace counts as content, so " " is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, a zero-length string, or a string made only of whitespace.
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
