package com.lanmerel.femv2.utils;

import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers: the device's MAC address and list joining.
 */
public class ToolUtils {
    private static final String TAG = "ToolUtils";
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * MAC address as upper-case "AA:BB:CC:DD:EE:FF". Taken from wlan0 when present, otherwise from
     * the first non-loopback interface with a 6-byte hardware address. Gives "02:00:00:00:00:00"
     * (the value Android reports when the address is hidden) when none can be read; never null.
     */
    public static String getMacAddress() {
        try {
            byte[] fallback = null;
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hw = ni.getHardwareAddress();
                if (hw == null || hw.length != 6 || ni.isLoopback()) {
                    continue;
                }
                if ("wlan0".equalsIgnoreCase(ni.getName())) {
                    return formatMac(hw);
                }
                if (fallback == null) {
                    fallback = hw;
                }
            }
            if (fallback != null) {
                return formatMac(fallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress: " + e.getMessage());
        }
        return DEFAULT_MAC;
    }

    /**
     * Items joined with separator, e.g. [".yh", ".bin"] and ", " give ".yh, .bin". Null or empty
     * gives "".
     */
    public static String list2String(List<String> list, String separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    private static String formatMac(byte[] hw) {
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < hw.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", hw[i] & 0xFF));
        }
        return sb.toString();
    }
}
