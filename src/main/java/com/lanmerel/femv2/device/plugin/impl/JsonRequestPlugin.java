package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.Plugin;

/**
 * 单一动作插件的公共部分（PluginSearchFile、PluginUploadFile）：
 * 校验actionID，用Gson把JSONString解析为请求类型，异常返回"F:"+原因，回包带上callbackId
 */
abstract class JsonRequestPlugin<Req> extends Plugin {
	private final int mActionID;
	private final Class<Req> mReqClass;

	JsonRequestPlugin(Context context, IPluginCallback callback, int actionID, Class<Req> reqClass) {
		super(context, callback);
		mActionID = actionID;
		mReqClass = reqClass;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String execute(int actionID, String jsonString, String callbackId) {
		if (actionID != mActionID) {
			return "F:Invalid action";
		}
		// 解析JSONString
		try {
			return execute(mReqClass.cast(bean(jsonString)), callbackId);
		} catch (Exception ex) {
			return "F:" + ex.getMessage();
		}
	}

	/**
	 * 处理解析出的请求（可能为null），返回值同execute
	 */
	abstract String execute(Req req, String callbackId) throws Exception;

	@Override
	public Object bean(String jsonString) {
		return new Gson().fromJson(jsonString, mReqClass);
	}

	// 回包
	void response(String sJson, String callbackId) {
		Bundle args = new Bundle();
		args.putString("stringJson", sJson);
		args.putString("callbackId", callbackId);

		sendCommandToUI(mActionID, args);
	}
}
