package com.hoho.android.usbserial.util;

/**
 * Text helpers for the serial console and the password fields.
 */
public class DataUtils {

    /**
     * Hex text to bytes, two digits a byte: "0A1B" gives {0x0A, 0x1B}. An odd count gets a leading
     * 0. Non-hex text throws NumberFormatException.
     */
    public static byte[] HexToByteArr(String inHex) {
        String hex = inHex.length() % 2 == 1 ? "0" + inHex : inHex;
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * True when text holds anything other than ASCII letters and digits.
     */
    public static boolean containsSpecialCharacter(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean letterOrDigit = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            if (!letterOrDigit) {
                return true;
            }
        }
        return false;
    }
}
