package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.PluginResult;
import com.lanmerel.femv2.device.plugin.bean.BeanPluginSearchFile;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件 搜索
 * 在App根目录下递归查找符合名称、类型、大小条件的文件
 */
public class PluginSearchFile extends JsonRequestPlugin<BeanPluginSearchFile.Req> {
	private static final String TAG = PluginSearchFile.class.getSimpleName();

	/** 最大搜索深度，防止目录链接造成死循环 */
	private static final int MAX_DEPTH = 16;

	// -------------------------------------------------
	// 构造函数
	// -------------------------------------------------
	public PluginSearchFile(Context context, IPluginCallback callback) {
		super(context, callback, 3025, BeanPluginSearchFile.Req.class);
	}

	// -------------------------------------------------
	// 实现函数
	// -------------------------------------------------

	@Override
	String execute(final BeanPluginSearchFile.Req req, final String callbackId) {
		if (req == null) {
			return "F:Invalid request";
		}
		final String rootDir = AppFolderDef.getRootDir();
		if (TextUtils.isEmpty(rootDir)) {
			return "F:Storage not ready";
		}

		// 遍历目录可能较慢，放到线程中执行
		AppContext.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				String sJson;
				try {
					sJson = PluginResult.json(PluginResult.STATUS_OK,
							searchFiles(rootDir, req));
				} catch (Exception e) {
					Log.e(TAG, "search failed: " + e.getMessage());
					sJson = PluginResult.json(PluginResult.STATUS_FAIL,
							e.getMessage());
				}
				response(sJson, callbackId);
			}
		});

		return "OK";
	}

	// -------------------------------------------------
	// 内部函数
	// -------------------------------------------------
	// 搜索文件，按修改时间倒序
	private BeanPluginSearchFile.Rsp searchFiles(String rootDir, BeanPluginSearchFile.Req req) {
		BeanPluginSearchFile.Rsp rsp = new BeanPluginSearchFile.Rsp();
		walk(new File(rootDir), req, rsp, 0);
		Collections.sort(rsp.files, new Comparator<BeanPluginSearchFile.FileInfo>() {
			@Override
			public int compare(BeanPluginSearchFile.FileInfo file1, BeanPluginSearchFile.FileInfo file2) {
				if (file1.lastModifyTime != file2.lastModifyTime) {
					return file2.lastModifyTime > file1.lastModifyTime ? 1 : -1;
				}
				return file1.filePath.compareTo(file2.filePath);
			}
		});
		Log.d(TAG, "在" + rootDir + "下找到" + rsp.files.size() + "个文件");
		return rsp;
	}

	// 递归遍历目录，隐藏目录（如 .using 运行资源）不搜索
	private void walk(File dir, BeanPluginSearchFile.Req req, BeanPluginSearchFile.Rsp rsp, int depth) {
		File[] files = dir.listFiles();
		if (files == null || depth > MAX_DEPTH) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				walk(file, req, rsp, depth + 1);
			} else if (matches(file, req)) {
				BeanPluginSearchFile.FileInfo fileInfo = new BeanPluginSearchFile.FileInfo();
				fileInfo.filePath = file.getAbsolutePath();
				fileInfo.fileSize = file.length();
				fileInfo.lastModifyTime = file.lastModified();
				rsp.files.add(fileInfo);
			}
		}
	}

	/**
	 * 条件为空（或大小为0）时不限制：名称不区分大小写包含即可，类型为扩展名（可带点），大小须相等
	 */
	private static boolean matches(File file, BeanPluginSearchFile.Req req) {
		String name = file.getName().toLowerCase(Locale.US);
		if (!TextUtils.isEmpty(req.fileName)
				&& !name.contains(req.fileName.toLowerCase(Locale.US))) {
			return false;
		}
		if (!TextUtils.isEmpty(req.fileType)) {
			String ext = req.fileType.toLowerCase(Locale.US);
			if (!ext.startsWith(".")) {
				ext = "." + ext;
			}
			if (!name.endsWith(ext)) {
				return false;
			}
		}
		if (req.fileSize > 0 && file.length() != req.fileSize) {
			return false;
		}
		return true;
	}
}
