package com.lanmerel.femv2.rongcloud.bean;

/**
 * One member of a group as the server lists it (Gson keys id, name, noteName, portraitUri). id is
 * the member's IM user id.
 */
public class GroupNumberBean {
    private String id;
    private String name;
    private String noteName;
    private String portraitUri;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNoteName() {
        return noteName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
