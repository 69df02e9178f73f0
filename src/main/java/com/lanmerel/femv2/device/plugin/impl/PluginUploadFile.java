package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.PluginResult;
import com.lanmerel.femv2.device.plugin.bean.BeanPluginUploadFile;
import com.lanmerel.femv2.oss.OSSFileUploader;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 文件中转 上传
 * 把本地文件上传到文件服务器的 serverPath 下，结果通过回调返回给JS
 */
public class PluginUploadFile extends JsonRequestPlugin<BeanPluginUploadFile.Req> {
	private static final String TAG = PluginUploadFile.class.getSimpleName();

	// -------------------------------------------------
	// 构造函数
	// -------------------------------------------------
	public PluginUploadFile(Context context, IPluginCallback callback) {
		super(context, callback, 3032, BeanPluginUploadFile.Req.class);
	}

	// -------------------------------------------------
	// 实现函数
	// -------------------------------------------------

	@Override
	String execute(BeanPluginUploadFile.Req req, final String callbackId) throws IOException {
		if (req == null || TextUtils.isEmpty(req.file)) {
			return "F:Invalid file name";
		}
		if (TextUtils.isEmpty(req.serverPath)) {
			return "F:Invalid server path";
		}

		// 本地文件：绝对路径须在App根目录内，相对路径相对于临时目录（与下载插件一致）
		String localPath;
		if (req.file.startsWith(File.separator)) {
			localPath = req.file;
			if (!isInsideDir(AppFolderDef.getRootDir(), localPath)) {
				return "F:Invalid file name";
			}
		} else {
			localPath = FileUtils.combinePath(new String[] {
					AppFolderDef.getPath("temp"), req.file });
			if (!isInsideDir(AppFolderDef.getPath("temp"), localPath)) {
				return "F:Invalid file name";
			}
		}
		if (!new File(localPath).isFile()) {
			return "F:File not found";
		}

		// 服务器路径以'/'结尾时视为目录，文件名沿用本地文件名
		String remoteFile = req.serverPath;
		while (remoteFile.startsWith("/")) {
			remoteFile = remoteFile.substring(1);
		}
		if (remoteFile.isEmpty() || remoteFile.endsWith("/")) {
			remoteFile += new File(localPath).getName();
		}

		Log.d(TAG, "上传 " + localPath + " -> " + remoteFile + ", type=" + req.type);
		OSSFileUploader.getInstance().asyncUploadUserFileList(remoteFile, localPath,
				new OSSFileUploader.OssUploadFileResult() {
					@Override
					public void callback(String type, String filePath) {
						String sJson;
						if ("ok".equals(type)) {
							sJson = PluginResult.json(PluginResult.STATUS_OK, filePath);
						} else {
							sJson = PluginResult.json(PluginResult.STATUS_FAIL, filePath);
						}
						response(sJson, callbackId);
					}
				});

		return "OK";
	}

	// -------------------------------------------------
	// 内部函数
	// -------------------------------------------------
	// 判断路径是否位于指定目录内
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		if (baseDir == null || path == null) {
			return false;
		}
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}
}
