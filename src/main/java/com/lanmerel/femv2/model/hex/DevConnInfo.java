/*
 * Serializable device connection description made of a name and a pin configuration resolved at
 * construction from an IC program string. Whitespace is stripped from that string, and the text
 * from "Eeprom" onward names an XML file in the ICProg folder. That file's first record holds a
 * comma list whose fourth entry names a second XML file, relative to the first, which is parsed
 * into the PinConfig. The split list is kept as args2.
 */
package com.lanmerel.femv2.model.hex;

import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.xml.XmlManager;
import com.lanmerel.femv2.xml.mode.PinConfig;
import com.lanmerel.femv2.xml.xml.XMLModeTemp;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DevConnInfo implements Serializable {
    private String name;
    private PinConfig config;
    private String[] args2;

    public DevConnInfo(String setName, String IcProg) {
        name = setName;
        config = getHelpConfig(IcProg);
    }

    public void setArgs2(String[] args) {
        args2 = args;
    }

    public String[] getArgs2() {
        return args2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PinConfig getConfig() {
        return config;
    }

    public void setConfig(PinConfig config) {
        this.config = config;
    }

    /**
     * Any failure (no "Eeprom" in the string, an empty record list, fewer than four entries, or a
     * parse error) is printed and yields a null config. In that case args2 may already have been
     * set.
     */
    private PinConfig getHelpConfig(String IcProg) {
        PinConfig pinConfig = null;
        try {
            String regexIcprog = IcProg.replaceAll("\\s+", "");
            String eeprom;
            String path = AppFolderDef.getPath("ICProg");
            String Ic = regexIcprog.substring(regexIcprog.indexOf("Eeprom"));
            String xmlname = FileUtils.combinePath(new String[]{path, Ic});
            List<XMLModeTemp> dataList = new ArrayList<>();
            // Resets XmlManager's shared root node before each read.
            XmlManager.clearRootNode();
            XmlManager.readXML(xmlname, dataList);
            XMLModeTemp xmlModeTemp = dataList.get(0);
            String n = xmlModeTemp.getN();
            eeprom = n.replaceAll("\\s+", "");
            // With n = "a, b, c, pins.xml", whitespace removal gives "a,b,c,pins.xml" and args2[3]
            // is "pins.xml". Any later setArgs2 call overwrites this list.
            args2 = eeprom.split(",");
            String eePath = args2[3];
            String absolutePath = FileUtils.getFolderName(xmlname);
            String eename = FileUtils.combinePath(new String[]{absolutePath, eePath});
            pinConfig = XmlManager.parserXml(new File(eename));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinConfig;
    }
}
