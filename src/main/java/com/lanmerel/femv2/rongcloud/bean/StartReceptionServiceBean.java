/*
 * Plain holder, with getters and setters, for a MsgItem list, a seller id string and a YhUser;
 * toString prints all three.
 */
package com.lanmerel.femv2.rongcloud.bean;

import java.util.List;

public class StartReceptionServiceBean {

    private List<MsgItem> msgs;

    private String sellerId;
    /**
     * Public as well as reachable through setYhUser, so it can be assigned directly.
     */
    public YhUser yhUser;

    public List<MsgItem> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<MsgItem> msgs) {
        this.msgs = msgs;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public YhUser getYhUser() {
        return yhUser;
    }

    public void setYhUser(YhUser yhUser) {
        this.yhUser = yhUser;
    }

    @Override
    public String toString() {
        return "StartReceptionServiceBean{" +
                "msgs=" + msgs +
                ", sellerId='" + sellerId + '\'' +
                ", yhUser=" + yhUser +
                '}';
    }
}
