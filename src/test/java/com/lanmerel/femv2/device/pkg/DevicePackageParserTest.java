package com.lanmerel.femv2.device.pkg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import buffer.IoBuffer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The device frame: A5 head, sequence, command, length, body, checksum.
 */
public class DevicePackageParserTest {

    private static int sum(byte[] frame) {
        int sum = 0;
        for (byte b : frame) {
            sum += b & 0xFF;
        }
        return sum & 0xFF;
    }

    private static IoBuffer buffer(byte[]... chunks) {
        IoBuffer buffer = IoBuffer.allocate(16).setAutoExpand(true);
        for (byte[] chunk : chunks) {
            buffer.put(chunk);
        }
        return buffer;
    }

    @Test
    public void packedFramesParseBackAndSumToZero() {
        byte[] body = {(byte) 0x9B, 0x01, 0x02};
        byte[] frame = DevicePackageParser.pack((byte) 0xA0, body);
        assertEquals(11, frame.length);
        DevicePackage pkg = DevicePackageParser.parse(frame);
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A}, pkg.head);
        assertEquals((byte) 0xA0, pkg.command);
        assertEquals(3, pkg.length);
        assertArrayEquals(body, pkg.buffer);
        assertEquals(0, sum(frame));
        assertEquals((short) (pkg.fns + 1), DevicePackageParser.parse(DevicePackageParser.pack((byte) 0xA0, body)).fns);

        // Serial copies: D1 frames go out with head 6A (summed as sent), 6004 frames with 7A
        // (summed as 5A).
        byte[] serial = DevicePackageParser.serialport_6003_pack(new byte[]{(byte) 0xD1, 0x00, 0x01, 0x01});
        assertEquals(0x6A, serial[1]);
        assertEquals(0, sum(serial));
        byte[] data = DevicePackageParser.pack_serialport6004((byte) 0xC0, body);
        assertEquals(0x7A, data[1]);
        data[1] = 0x5A;
        assertEquals(0, sum(data));

        assertNull(DevicePackageParser.parse(Arrays.copyOf(frame, 9)));
        assertEquals(0, DevicePackageParser.checksum(frame, 4, 2));
    }

    @Test
    public void splitSeparatesStuckFramesAndKeepsThePartialOneForLater() {
        byte[] a = DevicePackageParser.pack((byte) 0xD1, new byte[]{0x01});
        byte[] b = DevicePackageParser.pack((byte) 0xC0, new byte[]{0x00, 0x07, 0x41});
        byte[] c = DevicePackageParser.pack((byte) 0xC0, new byte[]{0x00, 0x09, 0x01});
        byte[] bad = DevicePackageParser.pack((byte) 0xC0, new byte[]{0x11});
        bad[bad.length - 1]++;
        byte[] noise = {0x00, (byte) 0xA5, 0x13};

        IoBuffer received = buffer(noise, a, bad, b, Arrays.copyOf(c, 5));
        List<byte[]> frames = DevicePackageParser._split(received);
        assertEquals(2, frames.size());
        assertArrayEquals(a, frames.get(0));
        assertArrayEquals(b, frames.get(1));
        received.put(Arrays.copyOfRange(c, 5, c.length));
        frames = DevicePackageParser._split(received);
        assertEquals(1, frames.size());
        assertArrayEquals(c, frames.get(0));

        IoBuffer stuck = buffer(a, b, Arrays.copyOf(c, 9));
        stuck.flip();
        frames = DevicePackageParser.split(stuck);
        assertEquals(2, frames.size());
        assertArrayEquals(b, frames.get(1));
        // The 9 bytes of the partial frame are kept at the front for the next read.
        assertEquals(9, stuck.position());
    }

    @Test
    public void validatorAcceptsOnlyListsOfWholeCheckedFrames() {
        byte[] frame = DevicePackageParser.pack((byte) 0xC0, new byte[]{0x00, 0x06, 0x00});
        assertTrue(Validator.valid(Collections.singletonList(frame)));
        assertFalse(Validator.valid(Collections.<byte[]>emptyList()));
        assertFalse(Validator.valid((List<byte[]>) null));

        byte[] badSum = frame.clone();
        badSum[8]++;
        byte[] badLength = Arrays.copyOf(frame, frame.length + 1);
        byte[] badHead = frame.clone();
        badHead[1] = 0x6A;
        for (byte[] wrong : new byte[][]{badSum, badLength, badHead, new byte[7]}) {
            assertFalse(Validator.valid(Arrays.asList(frame, wrong)));
        }

        assertTrue(Validator.valid(frame, 0, frame.length));
        assertFalse(Validator.valid(frame, 3, 2));
        assertFalse(Validator.valid(frame, 0, frame.length + 1));
        assertFalse(Validator.valid(null, 0, 0));
    }
}
