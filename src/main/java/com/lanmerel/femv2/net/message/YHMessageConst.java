package com.lanmerel.femv2.net.message;

/**
 * Frame markers of the tech-server protocol. They match START_LEAD_CODE and END_LEAD_CODE in
 * MessageDecoder, and their two bytes each account for the 8 bytes (head, length, tail) that
 * the length field of a frame leaves out.
 */
public class YHMessageConst {
    public static final byte[] HEAD = new byte[]{(byte) 0xfa, (byte) 0xfb};
    public static final byte[] TAIL = new byte[]{(byte) 0xbf, (byte) 0xaf};
}
