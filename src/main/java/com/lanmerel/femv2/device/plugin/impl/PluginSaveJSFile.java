/*
 * Saves text from the page into a file the user names in the ISN folder. execute keeps the
 * callbackId, turns fileData into UTF-8 bytes and opens a save dialog preset with fileName. The
 * dialog later calls usrSavePath, which writes the bytes, shows the saved path or an error and
 * sends the outcome back through response. execute itself always returns null.
 */
package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.Plugin;
import com.lanmerel.femv2.device.plugin.PluginResult;
import com.lanmerel.femv2.ui.dlg.FileSaveDlg;
import com.lanmerel.femv2.ui.dlg.PromptDlg;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ToastUtil;

import org.json.JSONObject;

/**
 * JS提供的读写文件插件
 */
public class PluginSaveJSFile extends Plugin implements FileSaveDlg.FSDListener {

	/** 文件名 */
	private final static String MARK_FILE_NAME = "fileName";
	/** 文件数据 */
	private final static String MARK_FILE_DATA = "fileData";
	/** 保存数据的byte*/
	private byte[] saveData;
	/** 回调id*/
	private String mCallbackId;
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param callback
	 */
	public PluginSaveJSFile(Context context, IPluginCallback callback) {
		super(context, callback);
	}
	// -------------------------------------------------
	// 实现函数
	// -------------------------------------------------

	@Override
	public String execute(int actionID, String jsonString, String callbackId) {
		this.mCallbackId = callbackId;
		// A wrong action ID only shows a toast; no reply is sent to the page.
		if(actionID!=3034){
			ToastUtil.showTipMessage(mContext, mContext.getString(R.string.actionIdErr));
		}else{
			try {
				JSONObject json = new JSONObject(jsonString);
				String mfileName = null;
				if (!json.isNull(MARK_FILE_NAME)) {
					mfileName = json.getString(MARK_FILE_NAME);
				}
				String fileData = null;
				if (!json.isNull(MARK_FILE_DATA)) {
					fileData = json.getString(MARK_FILE_DATA);
				}
				// A missing fileData leaves it null, so this line throws and the catch below sends
				// a failure reply.
				this.saveData = fileData.getBytes("UTF-8");
				// 保存目录为ISN目录
				showFileSaveDlg(AppFolderDef.getPath("ISN"), mfileName);
			} catch (Exception e) {
				e.printStackTrace();
				this.response(PluginResult.json(PluginResult.STATUS_FAIL,
						AppContext.getInstance().getString(R.string.error)), mCallbackId);
			}
		}
		
		return null;
	}
	

	// -------------------------------------------------
	// 内部函数
	// -------------------------------------------------
	/**
	 * 
	 * 显示文件保存对话框
	 * 
	 */
	private void showFileSaveDlg(String filePath, String mfileName){
		FileSaveDlg fsd = new FileSaveDlg(mContext);
		fsd.setCurrentDir(filePath);
		fsd.setFileName(mfileName);
		fsd.setListener(this);
		fsd.show();
	}
	// 回包
	private void response(String sJson, String callbackId) {
		Bundle args = new Bundle();
		args.putString("stringJson", sJson);
		args.putString("callbackId", callbackId);

		sendCommandToUI(3035, args);
	}

	@Override
	public void usrSavePath(String filePath) {
		// Cancelling the dialog sends nothing back.
		if(filePath==null){
			return;
		}
		// saveData holds the bytes from the most recent execute, because each call overwrites the
		// field.
		boolean res = FileUtils.write(saveData, filePath);
		if(res){
			// On success the full path is shown in a non-cancelable dialog with copyable text,
			// which only its button closes.
			final PromptDlg mPromptDlg = new PromptDlg(mContext,R.style.CustomDialog);
			mPromptDlg.setCancelable(false);
			mPromptDlg.setTitle(mContext.getString(R.string.fileSavePath))
			.setMessage(filePath)
			.setLeftButton(mContext.getString(R.string.sure), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPromptDlg.dismiss();
				}
			})
			//把信息窗口提示信息的字体设置为可复制的，便于拷贝
			.setMessageCopyable(true)
			.show();
		}else{
			ToastUtil.showTipMessage(mContext, mContext.getString(R.string.writeFileErr));
		}
		String sJson;
		// The reply carries STATUS_OK with the OK text or STATUS_FAIL with the error text, under
		// the callbackId saved in execute.
		sJson = PluginResult
				.json((res) ? PluginResult.STATUS_OK
						: PluginResult.STATUS_FAIL,  (res) ? AppContext.getInstance().getString(R.string.OK)
								: AppContext.getInstance().getString(R.string.error));
		this.response(sJson, mCallbackId);
	}
}
