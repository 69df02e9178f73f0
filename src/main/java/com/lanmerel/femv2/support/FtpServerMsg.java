/*
 * A mutable message carrying an FTP server state code, a control command code, bind address and
 * port, root path and a fromServer flag.
 */
package com.lanmerel.femv2.support;

/**
 * 
 * FTP SERVER 之间传递的数据
 * 
 *
 */
public class FtpServerMsg {
    /**
     * State codes stored in serverStatus; STOPPED through RESUME use the same values, 0 to 3, as
     * the matching control codes.
     */
    public static final int FTP_SERVER_STATE_STOPPED = 0;
    public static final int FTP_SERVER_STATE_STARTED = 1;
    public static final int FTP_SERVER_STATE_SUSPEND = 2;
    public static final int FTP_SERVER_STATE_RESUME = 3;
    public static final int FTP_SERVER_STATE_INVALIDATE = -1;

    /**
     * Command codes stored in serverCtrl; GET_STATUS (4) has no matching state.
     */
    public static final int FTP_SERVER_CTRL_STOP = 0;
    public static final int FTP_SERVER_CTRL_START = 1;
    public static final int FTP_SERVER_CTRL_SUSPEND = 2;
    public static final int FTP_SERVER_CTRL_RESUME = 3;
    public static final int FTP_SERVER_CTRL_GET_STATUS = 4;

    private boolean fromServer;
    /**
     * serverStatus and serverCtrl are package-private, so classes in this package can read them
     * without the getters.
     */
    int serverStatus;
    int serverCtrl;
    /**
     * Port and address stay 0 and null until they are set.
     */
    private int bindPort;
    private String bindAddress;
    private String rootPath;

    public boolean isFromServer() {
	return fromServer;
    }

    public void setFromServer(boolean fromServer) {
	this.fromServer = fromServer;
    }

    public int getServerStatus() {
	return serverStatus;
    }

    public void setServerStatus(int serverStatus) {
	this.serverStatus = serverStatus;
    }

    public int getServerCtrl() {
	return serverCtrl;
    }

    public void setServerCtrl(int serverCtrl) {
	this.serverCtrl = serverCtrl;
    }

    public int getBindPort() {
	return bindPort;
    }

    public void setBindPort(int bindPort) {
	this.bindPort = bindPort;
    }

    public String getBindAddress() {
	return bindAddress;
    }

    public void setBindAddress(String bindAddress) {
	this.bindAddress = bindAddress;
    }

    public String getRootPath() {
	return rootPath;
    }

    public void setRootPath(String rootPath) {
	this.rootPath = rootPath;
    }
}
