package com.lanmerel.femv2.device.pkg;

import java.util.List;

/**
 * Argument and frame checks shared by the device protocol code.
 */
public class Validator {

    /**
     * True when [from, to) is a usable range of buffer: buffer not null and
     * 0 <= from <= to <= buffer.length. DevicePackageParser.checksum gives 0 for anything else.
     */
    public static boolean valid(byte[] buffer, int from, int to) {
        return buffer != null && from >= 0 && from <= to && to <= buffer.length;
    }

    /**
     * True when the list holds at least one frame and every frame is a whole A5 5A frame: head
     * A5 5A, total size = big-endian length field (bytes 5..6) + 8, and a last byte equal to
     * DevicePackageParser.checksum of the bytes before it. An empty or null list is rejected, so
     * callers only act when something complete was split off.
     */
    public static boolean valid(List<byte[]> frames) {
        if (frames == null || frames.isEmpty()) {
            return false;
        }
        for (byte[] frame : frames) {
            if (!isFrame(frame)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    private static boolean isFrame(byte[] frame) {
        if (frame == null || frame.length < 8) {
            return false;
        }
        if (!Memory.memcmp(frame, 0, Spliter.HEAD, 0, Spliter.SIZEOF_HEAD)) {
            return false;
        }
        int length = Memory.getShort(frame, 5) & 0x0FFFF;
        if (length + 8 != frame.length) {
            return false;
        }
        return DevicePackageParser.checksum(frame, 0, frame.length - 1) == frame[frame.length - 1];
    }
}
