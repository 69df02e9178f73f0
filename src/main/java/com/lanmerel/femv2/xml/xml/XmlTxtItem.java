/*
 * Holds a name, an attribute string and one more string, set and read through final accessors with
 * no checks; every field starts null.
 */
package com.lanmerel.femv2.xml.xml;

public class XmlTxtItem
{
    public final String getName() {
        return privateName;
    }

    public final void setName(String value) {
        privateName = value;
    }

    private String privateName;
    public final String getAttr() {
        return privateAttr;
    }

    public final void setAttr(String value) {
        privateAttr = value;
    }

    private String privateAttr;
    public final String getN() {
        return privateN;
    }

    public final void setN(String value) {
        privateN = value;
    }

    private String privateN;
}
