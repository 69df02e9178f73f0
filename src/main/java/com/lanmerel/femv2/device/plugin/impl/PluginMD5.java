/*
 * Computes MD5 hex digests for a single item and for a batch in one request. execute clears the
 * result list, hashes the top-level Data first and then each array entry in order through
 * CalculateMD5. It sends the whole list at once under action 3028 and then returns "OK". The
 * manager keeps one instance per action, so this list field is reused across calls.
 */
package com.lanmerel.femv2.device.plugin.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerel.femv2.device.plugin.IPluginCallback;
import com.lanmerel.femv2.device.plugin.Plugin;
import com.lanmerel.femv2.device.plugin.PluginResult;
import com.lanmerel.femv2.device.plugin.bean.BeanPluginMd5;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.femv2.utils.ToolsMD5;

import java.lang.reflect.Type;

/**
 * 批量MD5计算
 */
public class PluginMD5 extends Plugin {

	/**
	 * Shared across calls; only the clear at the start of execute keeps old results out.
	 */
	private BeanPluginMd5.Rsp rsp = new BeanPluginMd5.Rsp();

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param callback
	 */
	public PluginMD5(Context context, IPluginCallback callback) {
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
		if (actionID != 3028) {
			return "F:Invalid action";
		}
		// 解析JSONString
		try {
			rsp.md5s.clear();

			BeanPluginMd5.Req req = (BeanPluginMd5.Req) bean(jsonString);

			String data = req.Data;// 数据
			String type = req.Type;// file为文件路径，string为字符串
			// An empty top-level Data adds no entry, unlike an empty item inside arrays.
			if (!TextUtils.isEmpty(data)) {
				CalculateMD5(data, type);
			}
			if(req.arrays!=null&&req.arrays.size()>0){
				// For example, a top-level item plus two array items yields three md5s entries,
				// with the top-level item first.
				for (int i = 0; i < req.arrays.size(); i++) {
					CalculateMD5(req.arrays.get(i).Data, req.arrays.get(i).Type);
				}
			}

			// 执行操作
			String sJson;

			sJson = PluginResult.json(PluginResult.STATUS_OK, rsp);
			this.response(sJson, callbackId);

			return "OK";

		} catch (Exception ex) {
			return "F:" + ex.getMessage();
		}
	}

	// -------------------------------------------------
	// 内部函数
	// -------------------------------------------------
	// 回包
	private void response(String sJson, String callbackId) {
		Bundle args = new Bundle();
		args.putString("stringJson", sJson);
		args.putString("callbackId", callbackId);

		sendCommandToUI(3028, args);
	}

	@Override
	public Object bean(String jsonString) {
		Gson gson = new Gson();
		Type type = new TypeToken<BeanPluginMd5.Req>() {
		}.getType();
		return gson.fromJson(jsonString, type);
	}

	public void CalculateMD5(String Data, String Type) throws Exception {
		BeanPluginMd5.Md5Info md5Info = new BeanPluginMd5.Md5Info();
				md5Info.Data = Data;
				md5Info.Type = Type;
				// An empty Data or Type still adds an entry, with md5 left null, so there is one
				// result per array item.
				if (TextUtils.isEmpty(Data) || TextUtils.isEmpty(Type)) {
					rsp.md5s.add(md5Info);

				} else {
					byte[] md5Bytes = null;
					// Type "file" hands the path to ToolsMD5.md5; "string" hashes the string's
					// bytes in the default charset.
					if (Type.equals("file")) {// 文件路径
						md5Bytes = ToolsMD5.md5(Data);
					} else if (Type.equals("string")) {// 字符串
						md5Bytes = ToolsMD5.md5(Data.getBytes());
					}
					md5Info.md5 = ToolsHexString.byteArrayToHexString(md5Bytes);
					rsp.md5s.add(md5Info);
				}
	}
}
