/*
 * Request shape carrying a list of file entries, each with an index, a path, a suffix and a size.
 */
package com.lanmerel.femv2.device.plugin.bean;

import java.util.ArrayList;

/**
 * 保存文件挂载信息
 */
public class BeanPluginSaveFileInfo {
	/** Json的内部Bean */
	public static class Req{
		public ArrayList<SaveFileInfo> arrays = new ArrayList<SaveFileInfo>();//  挂载信息的列表
	}
	public static class SaveFileInfo{
		public int index = -1;         // 索引  
		/**
		 * With 1, filePath is resolved under the temp folder before it is stored.
		 */
		public int pathType = 0;	   // 0 服务器路径，1 临时目录下的相对路径
		public String filePath = "";   // 文件路径 
		public String fileType = "";   // 文件后缀
		public long fileSize = 0;      // 文件大小
	}
	
}
