/*
 * Plain holder for a message count, a version number and a Content payload, with accessors and a
 * toString that prints all three; it has no JSON or Parcel conversion of its own.
 */
package com.lanmerel.femv2.rongcloud.bean;

public class OnlineCustomerServiceBean {

    private int msgNum;
    private int version;
    private Content content;

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "OnlineCustomerServiceBean{" +
                "msgNum=" + msgNum +
                ", version=" + version +
                ", content=" + content +
                '}';
    }
}
