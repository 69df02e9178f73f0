package com.lanmerel.femv2.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Initial letters for sorting names into A-Z sections. An ASCII letter gives its upper-case form;
 * a common Chinese character (GB2312 level 1, which is ordered by pinyin) gives the upper-case
 * initial of its pinyin; anything else gives '#'.
 */
public class GetInitial {
    private static final String TAG = "GetInitial";

    /**
     * GB2312 codes of the first level-1 character of each pinyin initial, in the order of
     * INITIALS, and the code after the last level-1 character. Level-1 characters are sorted by
     * pinyin, so the section a code falls in gives its initial. (I, U and V start no pinyin.)
     */
    private static final int[] SECTION_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
            0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * The initial of every character of text, e.g. "Tom" gives "TOM" and "张三" gives "ZS".
     * Null gives "".
     */
    public static String getGBKpy(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            builder.append(getInitial(text.charAt(i)));
        }
        return builder.toString();
    }

    /**
     * The initial of the first character of text. An empty or null text gives defaultChar, or '#'
     * when defaultChar is null.
     */
    public static char getGBKpy(String text, Character defaultChar) {
        if (text == null || text.isEmpty()) {
            return defaultChar != null ? defaultChar : '#';
        }
        return getInitial(text.charAt(0));
    }

    private static char getInitial(char c) {
        if (c < 0x80) {
            return Character.isLetter(c) ? Character.toUpperCase(c) : '#';
        }
        int code = gb2312Code(c);
        for (int i = 0; i < INITIALS.length(); i++) {
            if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
                return INITIALS.charAt(i);
            }
        }
        return '#';
    }

    /**
     * The two-byte GB2312 code of c, or -1 when c has none.
     */
    private static int gb2312Code(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "GB2312 not available: " + e.getMessage());
        }
        return -1;
    }
}
