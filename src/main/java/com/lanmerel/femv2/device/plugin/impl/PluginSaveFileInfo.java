/*
 * Stores file entries sent by the page so they can be looked up by index. Each entry with pathType
 * 1 has its relative path resolved under the temp folder and checked to stay inside it. Every
 * accepted entry is put into SaveUserFileMap keyed by its index as text. The only result is the
 * returned string; no callback is sent.
 */
package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.Plugin;
import com.lanmerel.femv2.device.plugin.bean.BeanPluginSaveFileInfo;
import com.lanmerel.femv2.net.http.SaveUserFileMap;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 保存文件挂载信息插件类
 */
public class PluginSaveFileInfo extends Plugin {

	// -------------------------------------------------
	// 构造函数
	// -------------------------------------------------
	public PluginSaveFileInfo(Context context, IPluginCallback callback) {
		super(context, callback);
	}

	// -------------------------------------------------
	// 实现函数
	// -------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String execute(int actionID, String jsonString, String callbackId) {
		if (actionID != 3026) {
			return "F:Invalid action";
		}
		// 解析JSONString
		try {

			BeanPluginSaveFileInfo.Req req = (BeanPluginSaveFileInfo.Req) bean(jsonString);
			// Gson yields null for empty input; then nothing is stored, but "OK" is still
			// returned.
			if (req != null) {
				for (BeanPluginSaveFileInfo.SaveFileInfo arry : req.arrays) {
					if(arry.pathType==1){
						String saveDir = FileUtils.combinePath(new String[] {
								AppFolderDef.getPath("temp"),
								arry.filePath });
						if (!isInsideDir(AppFolderDef.getPath("temp"), saveDir)) {
							// Entries before the rejected one are already stored, and later ones
							// are skipped.
							return "F:Invalid file path";
						}
						arry.filePath = saveDir;
					}
					// The key is the index as a string, so index 3 is stored under "3"; an entry
					// without an index keeps the default -1.
					SaveUserFileMap.wrap().put(Integer.toString(arry.index), arry);
				}
			}

			return "OK";

		} catch (Exception ex) {
			return "F:" + ex.getMessage();
		}
	}
	
	 @Override
     public Object bean(String jsonString) {
     	Gson gson = new Gson();
             Type type = new TypeToken<BeanPluginSaveFileInfo.Req>() {}.getType();
     	return gson.fromJson(jsonString, type);
     }

	// 判断路径是否位于指定目录内
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The appended separator stops a sibling such as "temp2" from being taken as inside
		// "temp".
		return target.equals(base) || target.startsWith(base + File.separator);
	}

}
