/*
 * Routes a page request by action ID to the plugin that handles it. exec turns single quotes into
 * double quotes in the JSON text, gets the plugin through getPlugin and returns whatever that
 * plugin's execute returns. Many plugins also send their real result later through the shared
 * callback. getPlugin builds each plugin on first use and keeps it in the map, so one instance per
 * ID, with the same context and callback, serves every later call.
 */
package com.lanmerel.femv2.device.plugin;

import android.content.Context;

import com.lanmerel.femv2.device.plugin.impl.PluginDownloadFile;
import com.lanmerel.femv2.device.plugin.impl.PluginListFiles;
import com.lanmerel.femv2.device.plugin.impl.PluginMD5;
import com.lanmerel.femv2.device.plugin.impl.PluginReadJSFile;
import com.lanmerel.femv2.device.plugin.impl.PluginSaveFileInfo;
import com.lanmerel.femv2.device.plugin.impl.PluginSaveJSFile;
import com.lanmerel.femv2.device.plugin.impl.PluginSearchFile;
import com.lanmerel.femv2.device.plugin.impl.PluginUploadFile;

import java.util.HashMap;

public final class PluginManager {
	private static final String TAG = "PluginManager";

	// 上下文
	private final Context mContext;

	// 回调接口
	private final IPluginCallback mCallback;

	// 集合
	private HashMap<Integer, IPlugin> plugins = new HashMap<Integer, IPlugin>();

	public PluginManager(Context context, IPluginCallback callback) {
		this.mContext = context;
		this.mCallback = callback;
	}

	/**
	 * Returns null for an unknown ID or when anything throws, including on a null jsonString.
	 */
	public String exec(int actionID, String jsonString, String callbackId) {
		try {
			// 修正JSON字符串，防止单引号引起的异常
			String fixedString = jsonString.replace("\'", "\"").replace("\'",
					"\"");

			IPlugin plugin = getPlugin(actionID);
			if (plugin == null) {
				return null;
			}

			return plugin.execute(actionID, fixedString, callbackId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private IPlugin getPlugin(int actionID) {
		if (plugins.containsKey(actionID)) {
			return plugins.get(actionID);
		} else {
			IPlugin plugin = null;
			switch (actionID) {
			case 3001://文件中转  下载
				plugin = new PluginDownloadFile(mContext, mCallback);
				break;
			case 3032://文件中转 上传
				plugin = new PluginUploadFile(mContext, mCallback);
				break;
			case 3025://文件搜索
				plugin = new PluginSearchFile(mContext, mCallback);
				break;
			case 3029://查找文件
				plugin = new PluginListFiles(mContext, mCallback);
				break;
			case 3028://批量MD5计算  ISN
				plugin = new PluginMD5(mContext, mCallback);
				break;
			case 3026://得到文件信息列表
				plugin = new PluginSaveFileInfo(mContext, mCallback);
				break;
			case 3035://API插件的读写本地文件操作   读取文件  ISN
				plugin = new PluginReadJSFile(mContext, mCallback);
				break;
			case 3034://API插件 读写本地文件        保存文件  ISN
				plugin = new PluginSaveJSFile(mContext, mCallback);
				break;
			default:
				break;
			}

			// Unknown IDs are cached as null too, so later calls with them return null straight
			// from the map.
			plugins.put(actionID, plugin);

			return plugin;
		}
	}
}
