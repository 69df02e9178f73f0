package com.lanmerel.femv2.device.plugin.bean;

/**
 * 文件 上传
 */
public class BeanPluginUploadFile {
	/** Json的内部Bean */
	public static class Req{
		public String file = null;   //  文件名称，包含路径
		public String serverPath = null;	//  服务器路径
		public String type = null;   	// 类型
	}
}
