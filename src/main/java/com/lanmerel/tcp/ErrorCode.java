/*
 * Integer error codes, with setup codes in the low range and data-transfer codes from 0x0100
 * upward.
 */
package com.lanmerel.tcp;

public class ErrorCode {
    public final static int INIT = 0x0001;
    public final static int CONN = 0x0002;

    public final static int SEND_DATA = 0x0100;
    public final static int RECV_DATA = 0x0101;
}
