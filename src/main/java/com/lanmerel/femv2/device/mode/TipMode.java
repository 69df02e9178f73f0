package com.lanmerel.femv2.device.mode;

/**
 * One tip entry from a tip text file or the device's tip JSON: index, display name, supid (the
 * hex key tips are looked up by), pid, and for help files a desc (a text or image file name).
 */
public class TipMode {
    private String index;
    private String name;
    private String supid;
    private String pid;
    private String desc;

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSupid() {
        return supid;
    }

    public void setSupid(String supid) {
        this.supid = supid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
