package com.lanmerel.femv2.utils;

import android.util.Log;

import com.lanmerel.femv2.device.mode.HexMode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits raw chip data into the editor's rows and joins them back.
 *
 * Each row is a HexMode of 16 bytes (only the last row may be shorter) whose address is the byte
 * offset of its first byte, so row r starts at r * 16. This is the layout HexAdapter and
 * HexMainFragment count on: 32 hex digits per row, nibble address = row * 32 + digit.
 */
public class HexParse {
    private static final String TAG = "HexParse";

    public static final int BYTES_PER_ROW = 16;

    /**
     * Rows of the whole file. Null when the file cannot be read.
     */
    public static List<HexMode> parseFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            Log.e(TAG, "file too big: " + file.getAbsolutePath());
            return null;
        }
        byte[] data = new byte[(int) length];
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
        } catch (IOException e) {
            Log.e(TAG, "read failed: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return parseFile(data);
    }

    /**
     * Rows of data, 16 bytes each, the last row holding the remainder. Each row keeps its own copy
     * as data bytes and a second copy as the original bytes, so edits can be compared. Null gives
     * null and an empty array gives an empty list.
     */
    public static List<HexMode> parseFile(byte[] data) {
        if (data == null) {
            return null;
        }
        List<HexMode> rows = new ArrayList<>((data.length + BYTES_PER_ROW - 1) / BYTES_PER_ROW);
        for (int offset = 0; offset < data.length; offset += BYTES_PER_ROW) {
            int size = Math.min(BYTES_PER_ROW, data.length - offset);
            byte[] row = new byte[size];
            System.arraycopy(data, offset, row, 0, size);

            HexMode mode = new HexMode();
            mode.setAddressInt(offset);
            mode.setAddress(String.format("%06X", offset));
            mode.setDataByte(row);
            // setOriginBytes copies, so the original stays apart from the edited bytes.
            mode.setOriginBytes(row);
            String hex = HexUtils.encodeHexStr(row, false);
            mode.setData(hex);
            mode.setAscii(convertHexToString(hex));
            rows.add(mode);
        }
        return rows;
    }

    /**
     * The current (edited) bytes of all rows joined in order. Null or an empty list gives null;
     * rows without data are skipped.
     */
    public static byte[] parseString(List<HexMode> rows) {
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        int total = 0;
        for (HexMode mode : rows) {
            if (mode != null && mode.getDataByte() != null) {
                total += mode.getDataByte().length;
            }
        }
        byte[] out = new byte[total];
        int pos = 0;
        for (HexMode mode : rows) {
            if (mode != null && mode.getDataByte() != null) {
                byte[] row = mode.getDataByte();
                System.arraycopy(row, 0, out, pos, row.length);
                pos += row.length;
            }
        }
        return out;
    }

    /**
     * One character per byte of the hex text: printable ASCII (0x20..0x7E) as itself, anything
     * else as '.'. "41004A7F" gives "A.J.". A digit pair that is not hex also gives '.', a lone
     * last digit is dropped, and null gives "".
     */
    public static String convertHexToString(String hex) {
        if (hex == null) {
            return "";
        }
        int count = hex.length() / 2;
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                sb.append('.');
                continue;
            }
            int value = (high << 4) | low;
            sb.append(value >= 0x20 && value <= 0x7E ? (char) value : '.');
        }
        return sb.toString();
    }
}
