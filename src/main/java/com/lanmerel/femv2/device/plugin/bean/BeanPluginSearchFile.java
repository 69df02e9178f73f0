/*
 * Request and response shapes for a file search: name, type and size go in, and matching paths
 * with size and modification time come out.
 */
package com.lanmerel.femv2.device.plugin.bean;

import java.util.ArrayList;

/**
 * 文件 搜索
 */
public class BeanPluginSearchFile {
	/** Json的内部Bean */
	public static class Req{
		public String fileName = "";   //  文件名称  
		public String fileType = "";	//  文件类型      
		public long fileSize = 0;   	// 文件大小 
	}
	
	public static class Rsp{
		public ArrayList<FileInfo> files = new ArrayList<FileInfo>();
	}
	public static class FileInfo{
		public String filePath = "";
		public long fileSize = 0;
		public long lastModifyTime = 0;
	}
	
}
