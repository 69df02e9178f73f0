package com.lanmerel.femv2.rongcloud.bean;

/**
 * Reply to a customer's request for a sales consultant. code "NEED_SIWTCH_CONVERSATION" (the
 * server's spelling) means the customer must move to the seller in data.sellerId.
 */
public class SalesConsultantForReceptionResult {
    private String code;
    private DataBean data;

    /**
     * Never null: a reply without code gives "".
     */
    public String getCode() {
        return code == null ? "" : code;
    }

    /**
     * Never null, so data.sellerId can be read from a reply without data.
     */
    public DataBean getData() {
        if (data == null) {
            data = new DataBean();
        }
        return data;
    }

    public static class DataBean {
        private String sellerId;

        public String getSellerId() {
            return sellerId;
        }
    }
}
