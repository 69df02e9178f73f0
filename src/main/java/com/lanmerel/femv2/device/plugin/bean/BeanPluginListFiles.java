/*
 * Request and response shapes for folder browsing: a folder and an operation go in, and the
 * folder's entries come out.
 */
package com.lanmerel.femv2.device.plugin.bean;

import java.util.ArrayList;

/**
 * 文件 列表管理
 */
public class BeanPluginListFiles {
	/** Json的内部Bean */
	public static class Req{
		public String curdir = null;   //  文件路径
		public int ope = 0;			   //  文件操作码  0为列出当前目录，1为返回上层目录      
	}
	
	public static class Rsp{
		public String curdir = null;
		/**
		 * Set to 1 only when curdir is below the app root but is not the root itself.
		 */
		public int hasparent = 0;
		public ArrayList<FileInfo> files = new ArrayList<FileInfo>();
	}
	public static class FileInfo{
		public String file = null;
		public int isdir = 0;
		public long filesize = 0;
		public long lastModified = 0;
	}
	
}
