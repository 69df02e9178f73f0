package com.lanmerel.femv2.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmerel.femv2.device.mode.HexMode;
import com.lanmerel.femv2.utils.HexParse;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Editing the rows: one hex digit at a time with its change mark, and fills over a range of
 * digit addresses (row * 32 + digit).
 */
@RunWith(RobolectricTestRunner.class)
public class HexAdapterTest {

    private static HexAdapter adapter(byte[] data) {
        HexAdapter adapter = new HexAdapter(RuntimeEnvironment.getApplication());
        adapter.setDatas(HexParse.parseFile(data));
        return adapter;
    }

    @Test
    public void digitEditsAreMarkedAgainstTheOriginalUntilApplied() {
        HexAdapter adapter = adapter(new byte[]{0x3A, 0x10, 0x20});
        HexMode row = adapter.getItem(0);
        Map<Integer, Integer> marks = row.getIsChange();

        adapter.updateData(0, 1, (byte) 5, false);
        assertEquals(0x35, row.getDataByte()[0]);
        assertEquals(Integer.valueOf(1), marks.get(1));
        assertTrue(adapter.hasModified());

        adapter.updateData(0, 1, (byte) 0xA, false);
        assertEquals(0x3A, row.getDataByte()[0]);
        assertEquals(Integer.valueOf(0), marks.get(1));
        assertTrue(!adapter.hasModified());

        adapter.updateData(0, 4, (byte) 0xF, false);
        assertEquals((byte) 0xF0, row.getDataByte()[2]);
        assertEquals(Integer.valueOf(1), marks.get(5));
        adapter.applyModify();
        assertTrue(marks.isEmpty());
        assertTrue(!adapter.hasModified());
        assertArrayEquals(new byte[]{0x3A, 0x10, (byte) 0xF0}, row.getOriginBytes());
    }

    @Test
    public void fillRepeatsAPatternOrTakesExactlyOneByteOfTheFilePerByte() {
        HexAdapter adapter = adapter(new byte[20]);
        adapter.replaceData(new byte[]{(byte) 0xAA, 0x55}, true, 28, 34);
        byte[] filled = HexParse.parseString(adapter.getDatas());
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, (byte) 0xAA, 0x55}, Arrays.copyOfRange(filled, 14, 18));
        assertEquals(0, filled[13]);
        assertEquals(0, filled[18]);

        adapter.replaceData(new byte[]{1, 2, 3}, false, 0, 6);
        assertEquals(0, HexParse.parseString(adapter.getDatas())[0]);
        adapter.replaceData(new byte[]{1, 2, 3, 4}, false, 0, 6);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 0}, Arrays.copyOfRange(HexParse.parseString(adapter.getDatas()), 0, 5));
    }
}
