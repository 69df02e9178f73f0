/*
 * Serializable value object that bundles an action number, a request string and a callback id. The
 * constructor sets all three, and each has a getter and a setter.
 */
package com.lanmerel.femv2.device.mode;

import java.io.Serializable;

/**
 * Request2Js
 */
public class Request2Js implements Serializable {

    private int    action; // 消息编号
    private String mReq;     // 请求数据
    private String callbackId;

    public Request2Js(int action, String req, String callbackId) {
        this.action = action;
        mReq = req;
        this.callbackId = callbackId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getReq() {
        return mReq;
    }

    public void setReq(String req) {
        mReq = req;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
