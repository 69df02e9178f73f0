/*
 * Callback pair through which HTTP handlers report a result or an error message.
 */
package com.lanmerel.femv2.net.http;

public interface IResponseStub {

    /**
     * 获取服务器响应
     */
    void success(String message);

    /**
     * 获取服务器响应
     */
    void error(String message);
}
