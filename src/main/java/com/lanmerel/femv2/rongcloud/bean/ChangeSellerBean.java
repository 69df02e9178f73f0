/*
 * Holds one change type string, exposed both as a public field and through accessors.
 */
package com.lanmerel.femv2.rongcloud.bean;

public class ChangeSellerBean {

    public String change; //类型

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

}
