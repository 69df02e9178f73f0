package com.lanmerel.femv2.rongcloud.bean;

/**
 * EventBus event posted when a seller has taken over a customer from the reception hall; data is
 * the customer's IM id, whose chat is then opened.
 */
public class SaleReceptionSuccessfulSessionBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
