package com.lanmerel.femv2.utils;

/**
 * Conversions between byte arrays and hex text. Encoding gives two digits per byte with no
 * separator, upper case unless asked for lower case; decoding accepts either case.
 */
public class HexUtils {
    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of data, e.g. {0x0A, (byte) 0xFF} gives "0AFF". Null gives "".
     */
    public static String encodeHexStr(byte[] data) {
        return encodeHexStr(data, false);
    }

    /**
     * Hex of data, lower case when toLowerCase is true, upper case otherwise. Null gives "".
     */
    public static String encodeHexStr(byte[] data, boolean toLowerCase) {
        if (data == null) {
            return "";
        }
        char[] digits = toLowerCase ? DIGITS_LOWER : DIGITS_UPPER;
        char[] out = new char[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            out[j++] = digits[(data[i] & 0xF0) >>> 4];
            out[j++] = digits[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Upper-case hex with a space between bytes and a line break after every bytesPerLine bytes
     * (no break when bytesPerLine <= 0), e.g. {1, 2, 3} with 2 gives "01 02\n03". Null gives "".
     */
    public static String encodeHexStrWithSpase(byte[] data, int bytesPerLine) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(bytesPerLine > 0 && i % bytesPerLine == 0 ? '\n' : ' ');
            }
            sb.append(DIGITS_UPPER[(data[i] & 0xF0) >>> 4]);
            sb.append(DIGITS_UPPER[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Bytes of hex text, two digits per byte, either case: "0aFF" gives {0x0A, (byte) 0xFF}.
     * Throws RuntimeException for an odd digit count or a character that is not a hex digit.
     */
    public static byte[] decodeHex(char[] hexData) {
        int len = hexData.length;
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of hex digits: " + len);
        }
        byte[] out = new byte[len >> 1];
        for (int i = 0, j = 0; j < len; i++) {
            int high = toDigit(hexData[j], j) << 4;
            j++;
            int low = toDigit(hexData[j], j);
            j++;
            out[i] = (byte) ((high | low) & 0xFF);
        }
        return out;
    }

    private static int toDigit(char ch, int index) {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new RuntimeException("Illegal hex character " + ch + " at index " + index);
        }
        return digit;
    }
}
