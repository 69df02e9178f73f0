/*
 * Shared constants: protocol names, encodings, language codes, status words and the GMM_ group
 * member operation codes.
 */
package com.lanmerel.rong_yun_server;

public class RSHttpConst {

    public final static String PROTOCOL_HTTP = "http";
    public final static String PROTOCOL_HTTPS = "https";

    public final static String ENCODING_UTF8  = "utf-8";
    public final static String ENCODING_GBK   = "gbk";
    public final static String ENCODING_GB2312 = "gb2312";

    public final static String LANGUAGE_ZH = "cn";
    public final static String LANGUAGE_EN = "en";

    public final static String SUCCESS = "success";
    public final static String ERROR   = "error";
    public final static String OK   = "ok";

    /**
     * The tens digit picks the action family, and in the units digit 0 applies the action while 1
     * reverses it; for example 20 is ban and 21 is unban.
     */
    public final static int GMM_ADD = 10;
    public final static int GMM_DEL = 11;

    public final static int GMM_BAN = 20;
    public final static int GMM_UNBAN = 21;

    public final static int GMM_CONFINE = 30;
    public final static int GMM_UNCONFINE = 31;

    public final static int SUCCESS_STATUS = 200;

}
