package com.lanmerel.femv2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmerel.femv2.device.mode.HexMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's rows: bytes split into addressed rows of 16 and joined back, the ASCII column,
 * and the mapping between positions in a row's spaced hex text and its digits.
 */
@RunWith(RobolectricTestRunner.class)
public class HexParseTest {

    @Test
    public void rowsOfSixteenBytesWithAShortLastRowJoinBackToTheSameBytes() {
        byte[] data = new byte[37];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        List<HexMode> rows = HexParse.parseFile(data);
        assertEquals(3, rows.size());
        assertEquals(16, rows.get(1).getDataByte().length);
        assertEquals(5, rows.get(2).getDataByte().length);
        assertEquals(0x20, rows.get(2).getaddressInt());
        assertEquals("000020", rows.get(2).getAddress());
        assertEquals("00070E151C", rows.get(0).getData().substring(0, 10));
        assertArrayEquals(data, HexParse.parseString(rows));

        rows.get(2).getDataByte()[4] = 0x41;
        assertTrue(rows.get(2).hasModified());
        assertEquals(0x41, HexParse.parseString(rows)[36]);
        assertEquals(0, HexParse.parseFile(new byte[0]).size());
        assertNull(HexParse.parseString(new ArrayList<HexMode>()));
    }

    @Test
    public void asciiColumnShowsPrintableBytesOnly() {
        assertEquals("A.J.", HexParse.convertHexToString("41004A7F"));
        assertEquals(" ~..", HexParse.convertHexToString("207E1F80"));
        assertEquals("A", HexParse.convertHexToString("414"));
        assertEquals("", HexParse.convertHexToString(null));
    }

    @Test
    public void positionsInTheSpacedHexTextMapToDigitsAndBack() {
        String text = "4845 5820 4544 4954 4F52 2054 4553 5421";
        String digits = text.replace(" ", "");
        for (int pos = 0; pos < text.length(); pos++) {
            int digit = Util.hexRawIndex2validateIndex(pos);
            if (text.charAt(pos) == ' ') {
                assertEquals(-1, digit);
            } else {
                assertEquals(text.charAt(pos), digits.charAt(digit));
                assertEquals(pos, Util.hexValidateIndex2RawIndex(digit));
                assertEquals(digit / 2, Util.hexIndex2pos(pos));
            }
        }
    }
}
