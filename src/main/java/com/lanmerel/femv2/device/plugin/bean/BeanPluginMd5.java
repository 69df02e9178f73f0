/*
 * Request and response shapes for MD5 hashing of one item and of a batch; each result echoes its
 * Data and Type.
 */
package com.lanmerel.femv2.device.plugin.bean;

import java.util.ArrayList;

/**
 * 批量MD5计算
 */
public class BeanPluginMd5 {
	/** Json的内部Bean */
	public static class Req{
		public String Data = null;   		   //  数据
		public String Type = null;			   //  数据类型，file为文件路径，string为字符串      
		public ArrayList<Md5Info> arrays = new ArrayList<Md5Info>();//  批量计算的数据列表
	}
	
	public static class Rsp{
		public ArrayList<Md5Info> md5s = new ArrayList<Md5Info>();
	}
	
	public static class Md5Info{
		/**
		 * Left null when Data or Type is empty.
		 */
		public String md5 = null;
		public String Data = null;
		public String Type = null;
	}
	
}
