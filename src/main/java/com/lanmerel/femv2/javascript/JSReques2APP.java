/*
 * Serializable event that carries a web page's call into the app: an action code, a request string
 * and the callback id the page supplied. JavaScriptInterface.SendToApp builds one per call and
 * posts it on the default EventBus for subscribers to handle.
 */
package com.lanmerel.femv2.javascript;

import java.io.Serializable;

public class JSReques2APP implements Serializable {
    private int action = 0;
    private String mReq = null;
    private String callbackId = null;

    public JSReques2APP(int action, String message, String callbackId) {
        this.action = action;
        this.mReq = message;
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

    public void setReq(String message) {
        this.mReq = message;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
