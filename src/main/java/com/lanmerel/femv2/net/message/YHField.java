package com.lanmerel.femv2.net.message;

/**
 * One field of a YHMessage. On the wire it is a big-endian unsigned 16-bit length followed by
 * the data, so length is read back with "& 0xFFFF".
 */
public class YHField {
    public short length;
    public byte[] data;

    YHField(byte[] data) {
        this.data = data;
        this.length = (short) data.length;
    }
}
