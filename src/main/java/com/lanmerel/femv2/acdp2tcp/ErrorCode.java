/*
 * Integer error codes for setup, connection and TCP failures, and for send and receive errors.
 */
package com.lanmerel.femv2.acdp2tcp;

public class ErrorCode {

    public static final int INIT=1;
    public static final int CONN=2;
    public static final int TCP_CONN_FAIL=3;
    public static final int SEND_DATA=0x100;
    public static final int RECV_DATA=0x101;

}
