package com.lanmerel.femv2.device.cmd;

/**
 * Builds device request frames. Each is a fixed header followed by big-endian integer fields or
 * caller bytes, in the order of the join calls.
 */
public class Cmd {
    public static final byte MARK_A0 = (byte) 0xA0;
    public static final byte MARK_C0 = (byte) 0xC0;

    public static final byte ERROR_7F = (byte) 0x7F;

    // [GETSC]
    private static final byte[] REQ_SC_INFO = new byte[]{MARK_A0, (byte) 0x9B};

    private static final byte[] REQ_DEV_INFO = new byte[]{MARK_C0, (byte) 0x9B};

    private static final byte[] REQ_CHA2BIOS = new byte[]{MARK_A0, (byte) 0x11};

    // [DEVRSA]
    private static final byte[] REQ_RSA = new byte[]{MARK_A0, (byte) 0x27, (byte) 0x05};

    // [DEVAES]
    private static final byte[] REQ_AES = new byte[]{MARK_A0, (byte) 0x27, (byte) 0x07};

    // [ChkDuctPoint]
    private static final byte[] CHK_DEDUCT_POINT = new byte[]{(byte) 0xA0, (byte) 0x86, (byte) 0x00, (byte) 0x01};

    // [FixDuctPoint]
    private static final byte[] FIX_DEDUCT_POINT = new byte[]{(byte) 0xA0, (byte) 0x86, (byte) 0x00, (byte) 0x02};

    private static final byte[] REQ_LOAD_DEV_FILE = new byte[]{MARK_C0, (byte) 0x85, (byte) 0x00, (byte) 0x00};

    private static final byte[] EXE_LOAD_DEV_FILE = new byte[]{MARK_C0, (byte) 0x2E};

    private static final byte[] CHK_LOAD_DEV_FILE = new byte[]{MARK_C0, (byte) 0x31};

    private static final byte[] RUN_PROGRAM = new byte[]{MARK_C0, (byte) 0x11};

    private static final byte[] START_BN_CHECK = new byte[]{(byte) 0x11, (byte) 0x04, (byte) 0x01};

    private static final byte[] CONNECT2OBD = new byte[]{(byte) 0x31, (byte) 0x09, (byte) 0x01};

    private static final byte[] CHECK_PIN = new byte[]{(byte) 0x31, (byte) 0x09, (byte) 0x60, (byte) 0x00, (byte) 0x00, (byte) 0x09, (byte) 0x06};

    /**
     * The getters with no arguments return the shared static arrays themselves. Writing into a
     * returned array changes every later request that uses it.
     */
    public static byte[] getSCInfo() {
        return REQ_SC_INFO;
    }

    public static byte[] getDevInfo() {
        return REQ_DEV_INFO;
    }

    public static byte[] getChang2bios() {
        return REQ_CHA2BIOS;
    }

    public static byte[] getDevRSA() {
        return REQ_RSA;
    }

    public static byte[] getChkDeductPoint() {
        return CHK_DEDUCT_POINT;
    }

    /**
     * A null argument returns only the four-byte header. Otherwise the bytes are appended after
     * it.
     */
    public static byte[] getFixDeductPoint(byte[] bytes) {
        if (bytes == null)
            return FIX_DEDUCT_POINT;

        return joinBytes(FIX_DEDUCT_POINT, bytes);
    }

    public static byte[] getDevAES(byte[] param) {
        return joinBytes(REQ_AES, param);
    }

    /**
     * Layout: 4-byte header, 4-byte big-endian totalLen, then fileInfo. A null fileInfo makes the
     * result null.
     */
    public static byte[] getReqLoadDevFile(int totalLen, byte[] fileInfo) {
        return joinBytes(joinBytes(REQ_LOAD_DEV_FILE, int2Bytes(totalLen)), fileInfo);
    }

    /**
     * Layout: header, 2-byte data length, 4-byte packCount, then the data. Lengths above 65535
     * keep only their low 16 bits.
     */
    public static byte[] getExeLoadDevFile(int packCount, byte[] packeData) {
        return joinBytes(joinBytes(joinBytes(EXE_LOAD_DEV_FILE, short2Bytes((short) packeData.length)), int2Bytes(packCount)), packeData);
    }

    public static byte[] getCheckLoadDevFile(int md5Value, int systemVersion) {
        return joinBytes(joinBytes(CHK_LOAD_DEV_FILE, int2Bytes(md5Value)), int2Bytes(md5Value));
    }

    public static byte[] getRunProgram(int key) {
        return joinBytes(RUN_PROGRAM, int2Bytes(key));
    }

    public static byte[] getStartBnCheck() {
        return START_BN_CHECK;
    }

    /**
     * The parts are appended in argument order. A null in any of them makes the whole result null.
     */
    public static byte[] getConnect2OBD(byte[] run, byte[] dataStreamMode, byte[] protocol) {
        return joinBytes(CONNECT2OBD, joinBytes(joinBytes(run, dataStreamMode), protocol));
    }

    /**
     * Stores the low byte of info into the shared CHECK_PIN template before copying it. The value
     * stays there for later calls until it is overwritten.
     */
    public static byte[] getCheckPin(int info, short classCode, short Fixcode, int pin) {
        CHECK_PIN[3] = (byte) info;
        return joinBytes(CHECK_PIN, joinBytes(joinBytes(short2Bytes(classCode), short2Bytes(Fixcode)), int2Bytes(pin)));
    }

    /**
     * @param value
     * @return length:4 byte[]
     */
    private static byte[] int2Bytes(int value) {
        // Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. Negative values keep their
        // two's-complement bytes.
        byte[] b = new byte[4];
        b[0] = (byte) (value >> 24);
        b[1] = (byte) (value >> 16);
        b[2] = (byte) (value >> 8);
        b[3] = (byte) value;
        return b;
    }

    /**
     * @param value
     * @return length:2 byte[]
     */
    private static byte[] short2Bytes(short value) {
        // Big-endian: 0x1234 gives {0x12, 0x34}.
        byte[] b = new byte[2];
        b[0] = (byte) (value >> 8);
        b[1] = (byte) value;
        return b;
    }

    /**
     * Returns null if either input is null, so one null in a nested chain makes the final frame
     * null. Neither input is modified.
     */
    private static byte[] joinBytes(byte[] src1, byte[] src2) {
        if (src1 == null || src2 == null)
            return null;

        byte[] dest = new byte[src1.length + src2.length];
        System.arraycopy(src1, 0, dest, 0, src1.length);
        System.arraycopy(src2, 0, dest, src1.length, src2.length);
        return dest;
    }

}
