package com.lanmerel.rong_yun_server;

/**
 * Connection settings shared by every RongYunServer implementation. A subclass adds the
 * settings of its transport and validates all of them in checkArgs before the server is used.
 */
public abstract class RSConnectParams {

    /**
     * Text encoding of requests and replies; one of the RSHttpConst.ENCODING_* values.
     */
    protected String encoding = RSHttpConst.ENCODING_UTF8;

    /**
     * Language sent as "lang" with every request; one of the RSHttpConst.LANGUAGE_* values.
     */
    protected String language;

    protected String host;

    /**
     * Kept as text, since it is only ever formatted into the root URL.
     */
    protected String port;

    /**
     * Sent as "yhplatform" with every request.
     */
    protected String softVersionCode;

    public String getLanguage() {
        return language;
    }

    public String getSoftVersionCode() {
        return softVersionCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSoftVersionCode(String softVersionCode) {
        this.softVersionCode = softVersionCode;
    }

    /**
     * Validates the settings, and may complete derived ones.
     *
     * @throws Exception with a readable message when a setting is missing or invalid
     */
    public abstract void checkArgs() throws Exception;
}
