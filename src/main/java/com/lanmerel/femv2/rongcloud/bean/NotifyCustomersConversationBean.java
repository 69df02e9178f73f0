package com.lanmerel.femv2.rongcloud.bean;

/**
 * EventBus event telling the customer's screens to switch to another seller's chat; data is that
 * seller's IM id.
 */
public class NotifyCustomersConversationBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
