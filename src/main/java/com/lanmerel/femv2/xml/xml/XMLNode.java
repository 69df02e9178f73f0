/*
 * Tree node for the menu tree that XMLReader builds. Each node keeps a link to its parent, a list
 * of children, a level number, a dotted mark, an attribute string, a value and a flag, all read
 * and written through final accessors.
 */
package com.lanmerel.femv2.xml.xml;

import java.util.ArrayList;

public class XMLNode {
    /**
     * These defaults describe a root-like node: no parent, an empty child list, level -1 and empty
     * strings. XMLReader.up treats level -1 as the root, and mark building starts from the empty
     * mark.
     */
    public XMLNode()
    {
        setParent(null);
        setChild(new ArrayList<XMLNode> ());
        setNumber(-1);
        setMark("");
        setAttr("");
        setValue("");
        setN(false);
    }
    public final XMLNode getParent() {
        return privateParent;
    }

    public final void setParent(XMLNode value) {
        privateParent = value;
    }

    private XMLNode privateParent;
    public final ArrayList<XMLNode> getChild() {
        return privateChild;
    }

    public final void setChild(ArrayList<XMLNode> value) {
        privateChild = value;
    }

    private ArrayList<XMLNode> privateChild;

    public final int getNumber() {
        return privateNumber;
    }

    public final void setNumber(int value) {
        privateNumber = value;
    }

    private int privateNumber;
    public final String getMark() {
        return privateMark;
    }

    public final void setMark(String value) {
        privateMark = value;
    }

    private String privateMark;
    public final String getAttr() {
        return privateAttr;
    }

    public final void setAttr(String value) {
        privateAttr = value;
    }

    private String privateAttr;
    public final String getValue() {
        return privateValue;
    }

    public final void setValue(String value) {
        privateValue = value;
    }

    private String privateValue;
    public final boolean getN() {
        return privateN;
    }

    public final void setN(boolean value) {
        privateN = value;
    }

    private boolean privateN;


}
