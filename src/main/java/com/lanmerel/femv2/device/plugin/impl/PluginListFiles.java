/*
 * Lists a folder for the page's file browser. execute parses the request with Gson and falls back
 * to the parent of the upload folder when no folder is given. listFiles moves up one level for ope
 * 1, and init reads the folder, keeps subfolders plus .bin files and sorts them. The result is
 * sent at once through response under action 3029, and then "OK" is returned.
 */
package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.Plugin;
import com.lanmerel.femv2.device.plugin.PluginResult;
import com.lanmerel.femv2.device.plugin.bean.BeanPluginListFiles;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

/**
 * 文件 列表管理
 */
public class PluginListFiles extends Plugin {
	private static final String TAG = PluginListFiles.class.getSimpleName();

	// -------------------------------------------------
	// 构造函数
	// -------------------------------------------------
	public PluginListFiles(Context context, IPluginCallback callback) {
		super(context, callback);

	}

	// -------------------------------------------------
	// 实现函数
	// -------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String execute(int actionID, String jsonString,
			final String callbackId) {
		if (actionID != 3029) {
			return "F:Invalid action";
		}
		// 解析JSONString
		try {

			BeanPluginListFiles.Req req = (BeanPluginListFiles.Req) bean(jsonString);

			String rootDir = AppFolderDef
					.getPath("upload");
			// Drops the last path segment, so "/sdcard/app/upload" becomes "/sdcard/app".
			rootDir = rootDir.substring(0, rootDir.lastIndexOf("/"));
			String curdir = (!TextUtils.isEmpty(req.curdir)) ? req.curdir
					: rootDir;

			int ope = req.ope;

			// 执行操作
			String sJson;

			sJson = PluginResult.json(PluginResult.STATUS_OK,
					listFiles(curdir, ope));
			// The reply is sent synchronously, before "OK" is returned.
			this.response(sJson, callbackId);

			return "OK";

		} catch (Exception ex) {
			return "F:" + ex.getMessage();
		}
	}

	/**
	 * A folder that listFiles cannot read (missing, not a folder, or not accessible) yields an Rsp
	 * with a null curdir, hasparent 0 and no files.
	 */
	public BeanPluginListFiles.Rsp init(File curFile) {
		BeanPluginListFiles.Rsp rsp = new BeanPluginListFiles.Rsp();

		File[] files = curFile.listFiles();
		if (files != null) {

			rsp.curdir = curFile.getPath();// 当前目录
			// 如果当前路劲不是根目录 ，hasparent＝1：显示返回目录项
			if (rsp.curdir.startsWith(AppFolderDef.getRootDir())
					&& !rsp.curdir.equals(AppFolderDef.getRootDir())) {
				// hasparent is 1 only strictly below the app root dir; the root itself and paths
				// outside it get 0.
				rsp.hasparent = 1;
			} else {
				rsp.hasparent = 0;
			}

			Log.d(TAG, "当前目录为：" + rsp.curdir);
			for (int i = 0; i < files.length; i++) {
				BeanPluginListFiles.FileInfo fileInfo = new BeanPluginListFiles.FileInfo();
				fileInfo.file = files[i].getName();
				fileInfo.lastModified = files[i].lastModified();
				// Only files whose names end in .bin, matched without regard to case, are kept;
				// every subfolder is kept.
				if (files[i].isFile()) {
					fileInfo.isdir = 0;
					fileInfo.filesize = FileUtils.sizeOf(files[i]);
					// 只列出 .bin 文件
					if (fileInfo.file.toLowerCase().endsWith(".bin")) {
					    rsp.files.add(fileInfo);
					}
				} else {
					fileInfo.isdir = 1;
					rsp.files.add(fileInfo);
				}

			}
			// 按修改时间倒序，时间相同按文件名倒序
			Collections.sort(rsp.files, new Comparator<BeanPluginListFiles.FileInfo>() {
				@Override
				public int compare(BeanPluginListFiles.FileInfo file1, BeanPluginListFiles.FileInfo file2) {
					// Newest first; equal times fall back to descending name order, so "b.bin"
					// comes before "a.bin".
					long diff = file2.lastModified - file1.lastModified;

					if (diff == 0)
						diff = file2.file.compareTo(file1.file);

					if (diff > 0) {
						return 1;
					} else {
						return -1;
					}
				}
			});
		}
		return rsp;
	}

	// -------------------------------------------------
	// 内部函数
	// -------------------------------------------------
	// 回包
	private void response(String sJson, String callbackId) {
		Bundle args = new Bundle();
		args.putString("stringJson", sJson);
		args.putString("callbackId", callbackId);

		sendCommandToUI(3029, args);
	}

	// 列出文件列表
	private BeanPluginListFiles.Rsp listFiles(String curdir, int ope) {
		// ope 1 means go up one level; any other value lists curdir itself.
		BeanPluginListFiles.Rsp rsp = null;
		if (ope == 1) {
			// 判断是否最后一个字符是目录分割符：根目录不是
			if (curdir.charAt(curdir.length() - 1) == '/') {
				// The trailing slash is removed first, so "/a/b/" goes up to "/a" rather than to
				// "/a/b".
				curdir = curdir.substring(0, curdir.length() - 1);// 去除尾部'/'
			}

			curdir = curdir.substring(0, curdir.lastIndexOf("/"));
		}

		File rootFile = new File(curdir);

		rsp = init(rootFile);

		return rsp;
	}
	
	 /**
	  * Returns null for empty input, which then makes execute return an "F:" string.
	  */
	 @Override
     public Object bean(String jsonString) {
     	Gson gson = new Gson();
             Type type = new TypeToken<BeanPluginListFiles.Req>() {}.getType();
     	return gson.fromJson(jsonString, type);
     }
}
