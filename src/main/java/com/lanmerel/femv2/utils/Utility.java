package com.lanmerel.femv2.utils;

/**
 * Big-endian conversions between integers and byte arrays, in the byte order of the device frames.
 */
public class Utility {

    /**
     * Big-endian value of bytes: {0x01, 0x2C} gives 300, {0x00, 0x00, 0x10} gives 16. With more
     * than four bytes only the last four count. Null or empty gives 0.
     */
    public static int bs2int(byte[] bytes) {
        int value = 0;
        if (bytes == null) {
            return value;
        }
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Big-endian short of bytes, normally two: {0x01, 0x2C} gives 300, {(byte) 0xFF, (byte) 0xFF}
     * gives -1. With more than two bytes only the last two count. Null or empty gives 0.
     */
    public static short byte2Short(byte[] bytes) {
        return (short) bs2int(bytes);
    }

    /**
     * Four big-endian bytes of value: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] int2Byte(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) (value >> 24);
        b[1] = (byte) (value >> 16);
        b[2] = (byte) (value >> 8);
        b[3] = (byte) value;
        return b;
    }
}
