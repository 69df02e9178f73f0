/*
 * Downloads a file into the app's temp folder in two HTTP steps. execute checks the name, posts
 * the name and size to the transfer server and returns "OK" at once. The server's Base64 reply is
 * decoded into a relative path, appended to the base URL and fetched into the temp file. The
 * outcome, either the saved file's absolute path or an error message, reaches the page later
 * through response under action 3001 with the caller's callbackId.
 */
package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.Plugin;
import com.lanmerel.femv2.device.plugin.PluginResult;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.BinaryResponse;
import com.lanmerel.femv2.net.http.FileResponse;
import com.lanmerel.femv2.net.http.HTTPClient;
import com.lanmerel.femv2.net.http.IFileResponseStub;
import com.lanmerel.femv2.net.http.IResponseStub;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * JS提供的操作文件插件
 */
public class PluginDownloadFile extends Plugin {

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param callback
	 */
	public PluginDownloadFile(Context context, IPluginCallback callback) {
		super(context, callback);
	}

	// -------------------------------------------------
	// 参数
	// -------------------------------------------------
	private final static String MARK_FILE_NAME = "fileName";
	private final static String MARK_FILE_SIZE = "fileSize";

	// -------------------------------------------------
	// 实现函数
	// -------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String execute(int actionID, String jsonString,
			final String callbackId) {
		// Only action 3001 is served; other IDs get an "F:" string and no callback.
		if (actionID != 3001) {
			return "F:Invalid action";
		}
		// 解析JSONString
		try {
			final JSONObject json = new JSONObject(jsonString);

			String fileNameTmp = null;
			if (!json.isNull(MARK_FILE_NAME)) {
				fileNameTmp = json.getString(MARK_FILE_NAME);
			}
			final String fileName = fileNameTmp;
			// 文件存的本地路径
			final String savePath = FileUtils.combinePath(new String[] {
					AppFolderDef.getPath("temp"),
					fileName });
			// Canonical paths reject names such as "../x" that would escape the temp folder.
			if (!isInsideDir(AppFolderDef.getPath("temp"), savePath)) {
				return "F:Invalid file name";
			}
			int fileSizeTmp = 0;
			if (!json.isNull(MARK_FILE_SIZE)) {
				fileSizeTmp = json.getInt(MARK_FILE_SIZE);
			}
			final int fileSize = fileSizeTmp;
			// For example, fileName "a.bin" with fileSize 2048 gives "a.bin|2048", which is sent
			// Base64-encoded as DataPack.
			String data = fileName + "|" + fileSize;//  拼接为string
			RequestParams params = new RequestParams();
			
			params.put("DataType", "0");
			params.put("ServerType", "8");
			params.put("DataPack", Base64.encodeToString(data.getBytes(), Base64.DEFAULT));
			params.setHttpEntityIsRepeatable(true);
			String requestURL = ServerConf.getCCDP2server();
			
			// 设置超时时间
			HTTPClient.getClient().setTimeout(1000 * 60 * 5);

			// The result reaches the page only through the callbacks below, not through execute's
			// return value. The shared client timeout, raised to 1000*60*5 just before this call,
			// is set back to TIMEOUT_10 in file and in both error callbacks.
			HTTPClient.post(requestURL, params, new BinaryResponse(
					new IResponseStub() {
						@Override
						public void success(String stringJson) {
							// The first reply is Base64 text of a path relative to mURL; a decoded
							// "files/a.bin" becomes mURL + "files/a.bin".
							byte[] bstr = Base64.decode(stringJson, Base64.DEFAULT);
							String str = new String(bstr);
							String host = mURL + str;

							File saveFile = new File(savePath);
							// The second request saves the body to savePath, and file reports the
							// finished file.
							HTTPClient.get(host, new FileResponse(
									new IFileResponseStub() {
										@Override
										public void progress(long current,
												long total) {
										}

										@Override
										public void success(String data) {
										}

										@Override
										public void file(File f) {
											String sJson;
											// On success the page gets the local absolute path,
											// not the URL.
											sJson = PluginResult.json(
													PluginResult.STATUS_OK,
													f.getAbsolutePath());
											PluginDownloadFile.this.response(
													sJson, callbackId);
											// 重置超时时间
											HTTPClient.getClient().setTimeout(
													HTTPClient.TIMEOUT_10);
										}

										@Override
										public void error(String message) {
											String sJson = PluginResult.json(
													PluginResult.STATUS_FAIL,
													message);
											PluginDownloadFile.this.response(
													sJson, callbackId);
											// 重置超时时间
											HTTPClient.getClient().setTimeout(
													HTTPClient.TIMEOUT_10);
										}
									}, saveFile, new Object[] { callbackId }));
						}

						// A failure of the first request also ends the transfer, so the timeout is
						// restored here as well.
						@Override
						public void error(String message) {
							String sJson = PluginResult.json(
									PluginResult.STATUS_FAIL, message);
							PluginDownloadFile.this.response(sJson, callbackId);
							// 重置超时时间
							HTTPClient.getClient().setTimeout(HTTPClient.TIMEOUT_10);
						}
					}, callbackId, fileName));
			return "OK";
		} catch (Exception ex) {
			// Parse errors come back as "F:" plus the exception text, for example "F:null" when
			// the exception has no message.
			return "F:" + ex.getMessage();
		}
	}

	// -------------------------------------------------
	// 内部函数
	// -------------------------------------------------
	// 判断路径是否位于指定目录内
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		// Appending the separator keeps a sibling such as "/data/temp2" from passing as inside
		// "/data/temp"; the base folder itself also counts as inside.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	// 回包
	private void response(String sJson, String callbackId) {
		// Packs the JSON and the callbackId under the keys stringJson and callbackId for the UI
		// callback.
		Bundle args = new Bundle();
		args.putString("stringJson", sJson);
		args.putString("callbackId", callbackId);

		sendCommandToUI(3001, args);
	}
}
