/*
 * Status strings whose values equal their constant names, spelling included, so compare with these
 * constants rather than retyped text.
 */
package com.lanmerel.rong_yun_server;

public class RSResultStatus {

    static public final String SELLER_RESIGNED =  "SELLER_RESIGNED";
    static public final String NEED_SIWTCH_CONVERSATION =  "NEED_SIWTCH_CONVERSATION";
    static public final String SMS_NOT_AVAILABLE =  "SMS_NOT_AVAILABLE";
    static public final String SYS_NEED_RECHECK_ACCOUNT =  "SYS_NEED_RECHECK_ACCOUNT";
}
