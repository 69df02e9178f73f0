/*
 * Holds four strings and a list of XMLNode values, with plain accessors and no logic of its own.
 * The list starts empty rather than null. setMuens replaces that reference with the caller's list,
 * so later changes made through either reference are seen by both.
 */
package com.lanmerel.femv2.xml.xml;

import java.util.ArrayList;
import java.util.List;

public class XMLModeTemp {


    private String n;
    private String muen1;
    private String muen2;
    private String muen3;
    private List<XMLNode>  muens= new ArrayList<XMLNode> ();

    public String getMuen1() {
        return muen1;
    }

    public  String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setMuen1(String muen1) {
        this.muen1 = muen1;
    }

    public String getMuen3() {
        return muen3;
    }

    public void setMuen3(String muen3) {
        this.muen3 = muen3;
    }

    public String getMuen2() {
        return muen2;
    }

    public void setMuen2(String muen2) {
        this.muen2 = muen2;
    }

    public List<XMLNode> getMuens() {
        return muens;
    }

    public void setMuens(List<XMLNode> muens) {
        this.muens = muens;
    }
}
