/*
 * Integer defaults for the TCP connect and receive timeouts and the send and receive buffer sizes;
 * the class holds constants only.
 */
package com.lanmerel.tcp;

public class ConstDefine {
    public final static int DEF_CONNECT_TIMEOUT = 10000;
    public final static int DEF_SEND_BUFFER_SIZE = 10240;
    public final static int DEF_RECV_BUFFER_SIZE = 10240;
    public final static int DEF_RECV_TIMEOUT_TCP = 3600000;
    public final static int DEF_RECV_TIMEOUT = 3000;
}
