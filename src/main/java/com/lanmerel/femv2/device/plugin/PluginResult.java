/*
 * Wraps a status code and a payload into the JSON string sent back to the page. Gson serializes an
 * inner Bean whose field names become the JSON keys.
 */
package com.lanmerel.femv2.device.plugin;

import com.google.gson.Gson;

/**
 * 
 * 插件返回给JS页面的参数Json封装
 * 
 */
public class PluginResult {
	public static final String STATUS_OK = "0";
	public static final String STATUS_FAIL = "1";

	private Bean bean = null;

	public PluginResult(String codeType, Object codeData) {
		bean = new Bean();
		bean.setCodeType(codeType);
		bean.setCodeData(codeData);
	}

	public class Bean {//  状态：返回 0为 OK，返回 1为 错误
		private String CODETYPE = null;//状态码
		private Object CODEDATA = null;//返回的结果

		public String getCodeType() {
			return CODETYPE;
		}

		public void setCodeType(String codeType) {
			CODETYPE = codeType;
		}

		public Object getCodeData() {
			return CODEDATA;
		}

		public void setCodeData(Object codeData) {
			CODEDATA = codeData;
		}
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(bean);
	}

	/**
	 * 
	 * 生成返回给页面的json
	 * 
	 * @param pluginResult
	 *            状态码，{@link PluginResult#STATUS_OK} 或 {@link PluginResult#STATUS_FAIL}
	 * @param message
	 *            返回的数据或错误信息描述
	 * @return 返回生成的json
	 */
	public static String json(String pluginResult, Object message) {
		// For example, json(STATUS_OK, "/a.bin") gives {"CODETYPE":"0","CODEDATA":"/a.bin"}. Gson
		// drops null fields by default, so json(STATUS_FAIL, null) gives only {"CODETYPE":"1"}.
		return new PluginResult(pluginResult, message).toString();
	}
}
