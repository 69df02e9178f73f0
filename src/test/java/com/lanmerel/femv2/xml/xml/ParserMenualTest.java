package com.lanmerel.femv2.xml.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanmerel.femv2.device.mode.TipMode;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.JsonUtil;
import com.lanmerel.femv2.xml.XmlManager;
import com.lanmerel.femv2.xml.mode.Menual;
import com.lanmerel.femv2.xml.mode.PinConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The downloadable menus and chip files as the readers parse them: the business menu, the chip
 * tree, a chip file with its tip and pin files.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserMenualTest {

    private static String data(String path) {
        return new File("stubs/resource-server/CCDP_Web/en/" + path).getPath();
    }

    @Test
    public void businessMenuBecomesATreeWithItsNodeFieldsOnEachItem() throws Exception {
        Menual root = ParserMenual.parserMenual(data("Business/Demo/menual.xml"));
        assertEquals(0, root.getId());
        assertEquals("image-text", JsonUtil.getString(root.getAttrObj(), "class"));
        assertEquals("Demo", JsonUtil.getString(root.getAttrObj(), "dir"));
        assertEquals(2, root.getItemArrayObj().length());
        Menual keys = (Menual) root.getItemArrayObj().get(0);
        Menual keyA = (Menual) keys.getItemArrayObj().get(0);
        Menual keyB = (Menual) keys.getItemArrayObj().get(1);
        assertEquals(1, keys.getId());
        assertEquals(3, keyB.getId());
        assertEquals(4, ((Menual) root.getItemArrayObj().get(1)).getId());
        assertEquals("help.txt", JsonUtil.getString(keyA.getAttrObj(), "help"));
        assertEquals("UserData/Demo/KeyA", JsonUtil.getString(keyA.getNodeObj(), "ecu"));
        assertNull(JsonUtil.getString(keyA.getAttrObj(), "ecu"));
        assertNull(JsonUtil.getString(keyA.getNodeObj(), "hdp"));
        assertEquals("UserData/Demo/KeyB2", JsonUtil.getString(keyB.getNodeObj(), "hdp"));
        assertEquals("L0002", JsonUtil.getString(keyB.getNodeObj(), "lic"));
    }

    @Test
    public void chipTreeChipFileTipsAndPinsAreRead() throws Exception {
        JSONObject tree = XML.toJSONObject(FileUtils.readTxtFile(data("ICProg/menual.xml")));
        JSONArray groups = tree.getJSONObject("root").getJSONObject("menu").getJSONArray("item");
        JSONObject chip = groups.getJSONObject(1).getJSONArray("item").getJSONObject(0);
        assertEquals("24C02", chip.getString("name"));
        assertEquals("ICProg/Eeprom/24C02.xml", chip.getJSONObject("node").getJSONObject("ecu").getString("content"));
        assertEquals("0201", chip.getJSONObject("node").getString("address"));

        XmlManager.clearRootNode();
        XmlCarMode car = XmlManager.readCarXml(data("ICProg/Eeprom/93C46.xml"));
        assertEquals("0000-0080-0001-0046, tip.txt, pub.txt, pin.xml", car.getN());
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 0x80}, car.getMemorySize());
        assertArrayEquals(new byte[]{0, 1}, car.getSerIndex());
        assertArrayEquals(new byte[]{0, 0x46}, car.getChipIndex());

        Map<String, TipMode> tips = new HashMap<>();
        XmlManager.readTxt(data("ICProg/Eeprom/tip.txt"), tips);
        XmlManager.readTxt(data("ICProg/Eeprom/pub.txt"), tips);
        assertEquals(4, tips.size());
        assertEquals("Writing the chip", tips.get("00000002").getName());
        assertEquals("Cancel", tips.get("00000011").getName());

        PinConfig pins = XmlManager.parserXml(new File(data("ICProg/Eeprom/pin.xml")));
        assertEquals("SOIC8", pins.getName());
        assertEquals(1, pins.getVoltageInt());
        assertEquals(8, pins.getPins().size());
        assertEquals("+", pins.getPins().get(7).getMark());
        assertEquals("VCC", pins.getPins().get(7).getPinName());
        assertEquals("ICProg/Eeprom/conn.txt", pins.getHelpPath().getObpPath());
    }
}
