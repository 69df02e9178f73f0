/*
 * Connection settings for the HTTP client. checkArgs validates encoding and language and, when no
 * root path was set, builds one from protocol, host and port, which getRootPath later returns.
 */
package com.lanmerel.rong_yun_server;

import com.lanmerel.femv2.net.ServerConf;

public class RSHttpConnectParam  extends RSConnectParams {


	private String rootPath;
	/**
	 * Defaults to plain http; a root containing https passes checkArgs only with a cerPath.
	 */
	private String protocol = RSHttpConst.PROTOCOL_HTTP;
	private boolean isDbgServer = false;

	private String cerPath;


	public void setRootPath(String rootPath) {

		this.rootPath = rootPath;
	}

	/**
	 * The root every request URL starts with; the developer server's address replaces its host
	 * while the "dev_server" setting is set (ServerConf.toDevServer).
	 */
	public String getRootPath(){
		return ServerConf.toDevServer(this.rootPath);
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public boolean isDbgServer() {
		return isDbgServer;
	}

	public void setDbgServer(boolean isDbgServer) {
		this.isDbgServer = isDbgServer;
	}

	public String getCerPath() {
		return cerPath;
	}

	/**
	 * Returns this so calls can chain, unlike the other setters.
	 */
	public RSHttpConnectParam setCerPath(String cerPath) {
		this.cerPath = cerPath;
		return this;
	}

	@Override
	public void checkArgs() throws Exception {
		if (Utils.isEmpty(this.encoding)) {
			throw new Exception("Encoding argument can not be null or empty.");
		}

		if (Utils.isEmpty(this.language)) {
			throw new Exception("Language argument can not be null or empty.");
		}


		// An explicit root skips the protocol, host and port checks and ignores isDbgServer.
		if (Utils.isEmpty(this.rootPath)) {
			if (Utils.isEmpty(this.protocol)
					|| Utils.isEmpty(this.host)
					|| Utils.isEmpty(this.port))
			{
				throw new Exception("Argument(s) is invalidate when Make the server's root URL.");
			}

			this.rootPath = String.format("%s://%s:%s%s", this.protocol, this.host, this.port,
							this.isDbgServer ?  "/yh_tomcat_server_manager" : "/technician");
		}

		if (Utils.isEmpty(this.rootPath)) {
			throw new Exception("Root path cannot be null or empty.");
		}


		// Matches https anywhere in the root, not only as the scheme.
		if (this.rootPath.contains("https")) {
			if (Utils.isEmpty(this.cerPath)) {
				throw new Exception("Cer-path cannot be null or empty.");
			}
		}

	}



}
