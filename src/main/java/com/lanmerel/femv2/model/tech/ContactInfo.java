package com.lanmerel.femv2.model.tech;

/**
 * One row of the contact list. type 0 is a friend, 1 a fixed entry such as the group chat entry
 * (its avatarUri then holds a resource id as text). firstChar is the sorting initial and
 * showTitle whether the row starts a new initial section.
 */
public class ContactInfo {
    private int id;
    private String name;
    private String avatarUri;
    private int type;
    private String account;
    private int count;
    private char firstChar = '#';
    private boolean showTitle;

    public ContactInfo(int id, String name, String avatarUri, int type) {
        this.id = id;
        this.name = name;
        this.avatarUri = avatarUri;
        this.type = type;
    }

    public ContactInfo(int id, String name, String avatarUri, int type, String account) {
        this(id, name, avatarUri, type);
        this.account = account;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public int getType() {
        return type;
    }

    public String getAccount() {
        return account;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public char getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(char firstChar) {
        this.firstChar = firstChar;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
