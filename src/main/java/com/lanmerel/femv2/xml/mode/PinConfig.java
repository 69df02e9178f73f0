/*
 * Describes one pin layout: a name, a voltage label, a stored voltage flag, a pin count, a list of
 * pins and a pair of help paths. getVoltageInt derives a code from the voltage label, while
 * getHelpPathWithVolFlag picks a help path from the separately stored voltageIntFlag, so a caller
 * must copy the code into that flag for the two to agree. The class and both nested classes
 * implement Serializable.
 */
package com.lanmerel.femv2.xml.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PinConfig implements Serializable {
    private String name;
    private String voltage;
    private int voltageIntFlag;
    /**
     * Stored as given; it is not compared with the size of pins.
     */
    private int pinTotal;
    private HelpPath helpPath;
    private List<Pin> pins;

    public static class Pin implements Serializable{
        private String pinNum;
        private String pinName;
        private String mark;
        private int pinClase;
        private int pinStatusOffset;

        public String getPinNum() {
            return pinNum;
        }

        public void setPinNum(String pinNum) {
            this.pinNum = pinNum;
        }

        public String getPinName() {
            return pinName;
        }

        public void setPinName(String pinName) {
            this.pinName = pinName;
        }

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public int getPinClase() {
            return pinClase;
        }

        public void setPinClase(int pinClase) {
            this.pinClase = pinClase;
        }

        public int getPinStatusOffset() {
            return pinStatusOffset;
        }

        public void setPinStatusOffset(int pinStatusOffset) {
            this.pinStatusOffset = pinStatusOffset;
        }
    }

    public static class HelpPath implements Serializable{
        private String obpPath;
        private String icpPath;

        public HelpPath(){

        }
        public HelpPath(String obpPath, String icpPath) {
            this.obpPath = obpPath;
            this.icpPath = icpPath;
        }

        public String getObpPath() {
            return obpPath;
        }

        public void setObpPath(String obpPath) {
            this.obpPath = obpPath;
        }

        public String getIcpPath() {
            return icpPath;
        }

        public void setIcpPath(String icpPath) {
            this.icpPath = icpPath;
        }
    }

    /**
     * Starts with an empty list so addPins can append at once; getPins returns this same list, so
     * changes made through it show here too.
     */
    public PinConfig(){
        pins = new ArrayList<>();
    }

    public HelpPath getHelpPath() {
        return helpPath;
    }

    public void setHelpPath(HelpPath helpPath) {
        this.helpPath = helpPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVoltage() {
        return voltage;
    }

    /**
     * Checks are ordered and substring-based: "3V3" gives 0, "5V0" gives 1, "ICP" gives 2, any
     * other text gives -2 and null gives -1. A label holding both "3V3" and "ICP" returns 0
     * because the first match wins.
     */
    public int getVoltageInt() {
        if(voltage != null) {
            if (voltage.contains("3V3")) {
                return 0;
            } else if (voltage.contains("5V0")) {
                return 1;
            } else if(voltage.contains("ICP")) {
                return 2;
            } else {
                //with err
                return -2;
            }
        } else {
            //without cfg
            return -1;
        }
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public int getVoltageIntFlag() {
        return voltageIntFlag;
    }

    public void setVoltageIntFlag(int voltageIntFlag) {
        this.voltageIntFlag = voltageIntFlag;
    }

    public int getPinTotal() {
        return pinTotal;
    }

    public void setPinTotal(int pinTotal) {
        this.pinTotal = pinTotal;
    }

    public List<Pin> getPins() {
        return pins;
    }

    public void addPins(Pin pin) {
        if(pins != null)
            this.pins.add(pin);
    }

    public String getHelpPathWithVolFlag() {
        if(helpPath == null) {
            return null;
        }

        // Flags 0 and 1, and also the negative codes -1 and -2, fall below 2 and choose obpPath;
        // only 2 or more chooses icpPath, so a voltage of "ICP" mapped to flag 2 yields
        // getIcpPath().
        if(voltageIntFlag <2) {
            return helpPath.getObpPath();
        } else {
            return helpPath.getIcpPath();
        }
    }
}
