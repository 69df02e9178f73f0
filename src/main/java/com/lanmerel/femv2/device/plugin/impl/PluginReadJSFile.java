/*
 * Lets the user pick a file in the ISN folder and returns its text to the page. execute keeps the
 * callbackId, opens a file picker and returns "" at once. The picker later calls usrSelectedPath,
 * which reads the file and sends the result under action 3035.
 */
package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.Plugin;
import com.lanmerel.femv2.device.plugin.PluginResult;
import com.lanmerel.femv2.ui.dlg.FileSelectDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ToastUtil;

import java.io.File;

/**
 * JS提供的读写文件插件
 */
public class PluginReadJSFile extends Plugin implements FileSelectDlg.FSDListener {

	/** 临时回调ID */
	String callbackId;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param callback
	 */
	public PluginReadJSFile(Context context, IPluginCallback callback) {
		super(context, callback);
	}

	// -------------------------------------------------
	// 实现函数
	// -------------------------------------------------

	@Override
	public String execute(int actionID, String jsonString, String callbackId) {
		// 单文件读取的目录为ISN目录
		this.callbackId = callbackId;

		// callbackId is kept in a field because the answer is sent from the picker's listener, not
		// from execute.
		FileSelectDlg fsd = new FileSelectDlg(mContext);
		fsd.setCurrentDir(AppFolderDef.getPath("ISN"));
		fsd.setListener(this);
		fsd.show();

		return "";
	}

	// -------------------------------------------------
	// 内部函数
	// -------------------------------------------------
	// 回包
	private void response(String sJson, String callbackId) {
		Bundle args = new Bundle();
		args.putString("stringJson", sJson);
		args.putString("callbackId", callbackId);

		sendCommandToUI(3035, args);
	}

	@Override
	public void usrSelectedPath(String filePath) {
		// On cancel only a toast is shown; the page gets no reply.
		if (filePath == null) {
			ToastUtil.showTipMessage(mContext, "用户取消操作");
			return;
		}

		String sJsonData = null;
		try {
			byte[] data = FileUtils.getFileByte(new File(filePath));
			sJsonData = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A file that fails to read leaves sJsonData null, and an empty file gives ""; both are
		// reported as STATUS_FAIL.
		String sJson;
		sJson = PluginResult
				.json(!TextUtils.isEmpty(sJsonData) ? PluginResult.STATUS_OK
						: PluginResult.STATUS_FAIL, sJsonData);
		this.response(sJson, callbackId);
	}
}
