/*
 * Holds three lists of keys that LineReader uses to skip lines: lines equal to an entry, lines
 * starting with one, and lines containing one. The constructor starts each list empty, and the
 * setters keep the passed list itself, so later changes to that list take effect.
 */
package com.lanmerel.femv2.xml.reader;

import java.util.ArrayList;

public class ExcludeLineKey {

    private ArrayList<String> f_equal = null;
    private ArrayList<String> f_startwith = null;
    private ArrayList<String> f_contains = null;

    final public ArrayList<String> getSEquals() {
        return f_equal;
    }

    final public void setSEquals(ArrayList<String> keys) {
        f_equal = keys;
        return;
    }

    final public ArrayList<String> getStartwith() {
        return f_startwith;
    }

    final public void setStartwith(ArrayList<String> keys) {
        f_startwith = keys;
        return;
    }

    final public ArrayList<String> getContains() {
        return f_contains;
    }

    final public void setContains(ArrayList<String> keys) {
        f_contains = keys;
        return;
    }

    public ExcludeLineKey() {
        f_equal = new ArrayList<String>();
        f_startwith = new ArrayList<String>();
        f_contains = new ArrayList<String>();
    }
}
