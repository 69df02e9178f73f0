/*
 * Tests whether a path exists; ExistDir reuses ExistFile, since File.exists is true for files and
 * directories alike.
 */
package com.lanmerel.femv2.xml;

import java.io.File;

public class FileUtil {
	// 判断文件是否存在
	public static boolean ExistFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		}

		return false;
	}
	// 判断文件夹是否存在
	public static boolean ExistDir(String dirPath) {

		return ExistFile(dirPath);
	}
}
