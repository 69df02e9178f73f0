package com.lanmerel.femv2.device.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * The request bodies the flow sends the device: a class and command header, then big-endian
 * fields and the caller's bytes.
 */
public class CmdTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void requestsAreTheirHeaderThenBigEndianFields() {
        assertArrayEquals(bytes(0xA0, 0x9B), Cmd.getSCInfo());
        assertArrayEquals(bytes(0xC0, 0x9B), Cmd.getDevInfo());
        assertArrayEquals(bytes(0xC0, 0x2E, 0x00, 0x03, 0x00, 0x00, 0x04, 0x00, 1, 2, 3),
                Cmd.getExeLoadDevFile(0x400, bytes(1, 2, 3)));
        assertArrayEquals(bytes(0xC0, 0x31, 0x00, 0x00, 0x09, 0xC4),
                Arrays.copyOf(Cmd.getCheckLoadDevFile(2500, 0), 6));
        assertArrayEquals(bytes(0xC0, 0x11, 0, 0, 0, 0), Cmd.getRunProgram(0));
        assertArrayEquals(bytes(0xC0, 0x85, 0, 0, 1, 2, 3, 4, 9), Cmd.getReqLoadDevFile(0x01020304, bytes(9)));
        assertArrayEquals(bytes(0xA0, 0x86, 0x00, 0x02), Cmd.getFixDeductPoint(null));
        assertArrayEquals(bytes(0xA0, 0x86, 0x00, 0x02, 7), Cmd.getFixDeductPoint(bytes(7)));
        // A missing part makes no request at all.
        assertNull(Cmd.getReqLoadDevFile(1, null));
        assertNull(Cmd.getConnect2OBD(bytes(1), null, bytes(2)));
    }
}
