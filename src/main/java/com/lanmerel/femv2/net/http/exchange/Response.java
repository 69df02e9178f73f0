package com.lanmerel.femv2.net.http.exchange;

/**
 * One result entry of a CCDP2 server reply, i.e. one CodeType/CodeData pair of
 * {@code <Root><CodeType>..</CodeType><CodeData>..</CodeData></Root>}.
 */
public class Response {

    /**
     * CodeType of the entry: 0 means success, 1 means error, anything else is unknown.
     */
    public int type;

    /**
     * CodeData text exactly as sent (on success usually Base64), or null when the element is
     * missing.
     */
    public String data;
}
