/*
 * Receives an asynchronous request's outcome: a result object or an error message.
 */
package com.lanmerel.rong_yun_server;

public interface IRSHttpReqCallback {
    public void onResult(Object rslt);
    public void onError(String errMsg);
}
