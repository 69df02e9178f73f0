/*
 * Holds three byte arrays and two strings with plain accessors. The arrays are stored and returned
 * as the same references, so changing an array after setting it, or one obtained from a getter,
 * changes the value held here.
 */
package com.lanmerel.femv2.xml.xml;

public   class XmlCarMode {

    private byte[] serIndex;
    private byte[] chipIndex;
    private byte[] memorySize;
    private String attr;
    private String n;

    public byte[] getSerIndex() {
        return serIndex;
    }

    public void setSerIndex(byte[] serIndex) {
        this.serIndex = serIndex;
    }

    public byte[] getChipIndex() {
        return chipIndex;
    }

    public void setChipIndex(byte[] chipIndex) {
        this.chipIndex = chipIndex;
    }

    public byte[] getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(byte[] memorySize) {
        this.memorySize = memorySize;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

}
