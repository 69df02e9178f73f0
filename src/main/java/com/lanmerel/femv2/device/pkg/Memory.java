package com.lanmerel.femv2.device.pkg;

/**
 * C-style helpers over byte arrays, used by Spliter to find frame heads and read the length field.
 */
public class Memory {

    /**
     * True when len bytes of a from aOffset equal len bytes of b from bOffset. A range that runs
     * outside either array (or a null array) compares as not equal.
     */
    public static boolean memcmp(byte[] a, int aOffset, byte[] b, int bOffset, int len) {
        if (a == null || b == null || len < 0 || aOffset < 0 || bOffset < 0
                || aOffset + len > a.length || bOffset + len > b.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Big-endian short at offset, the byte order DevicePackageParser.pack writes with
     * ByteBuffer.putShort: bytes 00 03 give 3.
     */
    public static short getShort(byte[] buffer, int offset) {
        return (short) (((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF));
    }
}
