/*
 * Static native entry points for starting, configuring, querying and shutting down a server
 * implemented in a native library.
 */
package com.lanmerel.localserver;

public class YHLocalServer {
	static {
		// Runs once at class initialization, so the library is loaded before any native call.
		System.loadLibrary("yhls-lib");
	}
	public native static void startServer(int listenPort);
	public native static String server(String serverName, String serverVersion, String serverUrl);
	public native static void setLogFilePath(String value);
	public native static void setDataFilePath(String value);
	public native static void setRemoteDataFilePath(String value);
	public native static String getRemoteFileUrl(String remoteUrl, String remoteAppId, String remoteVersion);
	public native static void shutdownServer();
}
