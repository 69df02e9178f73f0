/*
 * Base for plugins. It stores the context and the UI callback, reads the server base URL once at
 * construction and forwards results to the callback. bean returns null unless a subclass overrides
 * it.
 */
package com.lanmerel.femv2.device.plugin;

import android.content.Context;

import com.lanmerel.femv2.net.ServerConf;

/**
 * 插件抽象类
 */
public abstract class Plugin implements IPlugin {
	protected String mURL;

	protected Context mContext;
	protected IPluginCallback mCallback;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param callback
	 */
	public Plugin(Context context, IPluginCallback callback) {
		this.mContext = context;
		this.mCallback = callback;
		// Read once here, so an existing instance keeps the URL it saw at construction.
		mURL = ServerConf.getServerBaseUrl();
	}

	public void sendCommandToUI(int i, Object obj) {
		mCallback.sendToUI(i, obj);
	}
	public void sendCommandToUI(String i, Object obj) {
		mCallback.sendToUI(i, obj);
	}
	
	public Object bean(String jsonString){
		return null;
	}

	// 必须重写
	public abstract String execute(int actionID, String jsonString,
			String callbackId);
}
