/*
 * Callbacks a TCP client reports to: received bytes, send success or timeout by id, errors,
 * idleness, resend state and connection changes.
 */
package com.lanmerel.tcp;

public interface ISocketTcpClientCallback {

    void receive(byte[] buf, int len);

    void sendOk(long id);

    void timeout(long id);

    void error(int code, String msg);

    void idle();

    void resendcountnull(SendDataObject data);

    void tcpConnected();
    void tcpDisconnected();
}
