/*
 * Static converters between bytes and text: hex strings to byte arrays, bytes to uppercase
 * two-digit hex, and bytes to one char per byte. The hex formatters check their range first and
 * return an empty string instead of throwing.
 */
package com.lanmerel.femv2.utils;

/**
 * A static class to convert data between byte[], string
 */
public class StringConverter {
    /**
     * Maps a nibble value 0–15 to its uppercase hex digit.
     */
    private final static char HEX_DIGIT[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static byte[] Hex2Bytes(String str) {
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }

        // Each character pair becomes one byte, e.g. "0AFF" gives {0x0A, (byte) 0xFF}; an odd last
        // character is ignored and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    public static String bytesToString(byte[] value) {
        if (value == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer("");
        for (byte b : value) {
            // Masking with 0xFF maps each byte to a char from 0 to 255, so (byte) 0xE9 gives char
            // 233, not a negative value.
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] value, int offset, int length) {
        // A negative length skips the loop and also yields an empty string.
        if (value == null || offset < 0 || length > value.length - offset) {
            return "";
        }
        StringBuffer sb = new StringBuffer("");
        for (int index = offset; index < offset + length; index++) {
            sb.append((char) (value[index] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] stringToBytes(String str) {
        // Uses the platform default charset, not the one-byte-per-char mapping of bytesToString.
        return str.getBytes();
    }

    public static String byteToHex(byte data) {
        // Lowercase with no leading zero, e.g. 0x0A gives "a", where toHexString(byte) gives "0A".
        int temp = data & 0xff;
        return Integer.toHexString(temp);
    }

    /**
     * Adding 256 lifts a negative byte into 128–255 before the nibble split, e.g. -1 becomes 255
     * and prints "FF".
     */
    public static String toHexString(byte b) {
        return new StringBuilder()
                .append(HEX_DIGIT[b < 0 ? (b + 256) >> 4 : b >> 4])
                .append(HEX_DIGIT[b < 0 ? (b + 256) & 0x0f : b & 0x0f]).toString();
    }

    /**
     * Convert byte[] to string
     *
     * @param b
     * @return string contains hex-value of input b[]
     */
    public static String toHexString(byte[] b) {
        return toHexString(b, 0, b != null ? b.length : 0);
    }

    /**
     * 字节数组转换成 hex string
     *
     * @param b
     * @param offset
     * @param count
     * @return
     */
    public static String toHexString(byte[] b, int offset, int count) {
        if (b == null || offset < 0 || count <= 0 || count > b.length - offset) {
            return "";
        }

        StringBuilder sb = new StringBuilder(count * 3);

        for (int i = 0; i < count; i++) {
            sb.append(HEX_DIGIT[(b[i + offset] < 0 ? (b[i + offset] + 256) >> 4 : b[i + offset] >> 4)]);
            sb.append(HEX_DIGIT[(b[i + offset] < 0 ? (b[i + offset] + 256) & 0x0f : b[i + offset] & 0x0f)]);
        }
        return sb.toString();
    }

    public static String toHexString(byte[] b, int offset, int count, boolean isSpace) {
        if (b == null || offset < 0 || count <= 0 || count > b.length - offset) {
            return "";
        }

        StringBuilder sb = new StringBuilder(count * 3);

        for (int i = 0; i < count; i++) {
            sb.append(HEX_DIGIT[(b[i + offset] < 0 ? (b[i + offset] + 256) >> 4 : b[i + offset] >> 4)]);
            sb.append(HEX_DIGIT[(b[i + offset] < 0 ? (b[i + offset] + 256) & 0x0f : b[i + offset] & 0x0f)]);
            // The space follows every byte, the last included, e.g. {0x01, (byte) 0xAB} gives "01
            // AB ".
            if (isSpace)
                sb.append(' ');
        }

        return sb.toString();
    }

    public static String toHexStringNoSpace(byte[] b) {
        return toHexString(b, 0, b != null ? b.length : 0, false);
    }

}
