package com.lanmerel.femv2.model.tech;

/**
 * One customer service or support account as the server lists it (Gson keys unionId, displayName,
 * userAvatar). select is local: whether the row is the chosen one.
 */
public class ChangeCustomerBean {
    private String unionId;
    private String displayName;
    private String userAvatar;
    private boolean select;

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
