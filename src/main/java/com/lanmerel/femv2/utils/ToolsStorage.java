/*
 * Finds a storage directory with at least a requested number of free bytes and keeps it in one
 * shared instance. checkStorageDir first tries the mounted external storage. If that fails, it
 * parses the output of the mount command. Each candidate goes through checkDir, which reads StatFs
 * and records why a check failed in lastErrorString. hasAvailableDirectory reuses the last result
 * until the checked flag is cleared by setMinBlockSize or by getClassStorageDirectory(true).
 */
package com.lanmerel.femv2.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 判断yanhua应用是否有可用的存储空间
 * 
 * 
 */
public class ToolsStorage {

	/**
	 * Created lazily under the class lock and shared by all callers.
	 */
	private static ToolsStorage classStorageDirectory = null;

	
	public static String ERROR_NONE = "no error";
	public static String ERROR_UNWRITABLE = "unwritable";
	public static String ERROR_UNENOUTHSPACE = "no space";
	public static String ERROR_NODIRECTORY = "directory not found";

	private boolean hasStorageDir = false;
	private String storageDir;
	/**
	 * While true, hasAvailableDirectory returns the cached hasStorageDir without rescanning.
	 */
	private boolean checked = false;
	/**
	 * Required free space in bytes.
	 */
	private long minBlockSize = 0;
	private String lastErrorString;

	public synchronized static ToolsStorage getClassStorageDirectory(
			boolean uncheck) {
		if (classStorageDirectory == null) {
			classStorageDirectory = new ToolsStorage();
		}

		// Passing true forces the next hasAvailableDirectory call to rescan.
		if (uncheck) {
			classStorageDirectory.checked = false;
		}

		return classStorageDirectory;
	}

	
	public synchronized String getLanmerelAvailableDir() {
		return storageDir + File.separator
				+ "lanmerel_acdp";
	}
 
	public String getStorageDir() {
		return storageDir;
	}


	public synchronized void setMinBlockSize(long minBlockSize) {
		this.minBlockSize = minBlockSize;
		checked = false;
	}

	public synchronized long getAvailableMemorySize() {
		StatFs stat = new StatFs(storageDir);
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public synchronized String getLastErrorString() {
		return lastErrorString;
	}

	public synchronized boolean hasAvailableDirectory() {
		if (!checked) {
			hasStorageDir = checkStorageDir(minBlockSize);
		}

		return hasStorageDir;
	}

	/**
	 * Returns the external storage path with a trailing separator, or null when it is not mounted;
	 * it does not touch the instance state.
	 */
	public static String getSdcRootDir() {
		String sdcDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sdcard是否存在
		if (sdcardExist) {
			sdcDir = Environment.getExternalStorageDirectory().getPath()
					+ File.separator;// 获取跟目录
		}
		return sdcDir;
	}

	
	/**
	 * 检测存储器必须达到的最小容量，单位字节
	 * @param minBlockSize
	 * @return
	 */
	public boolean checkStorageDir(long minBlockSize)
	{
		// State is reset first, so a failed scan leaves hasStorageDir false and the error as
		// directory not found unless checkDir sets another.
		this.minBlockSize = minBlockSize;
		lastErrorString = ERROR_NODIRECTORY;
		checked = true;
		hasStorageDir = false;

		String m = Environment.getExternalStorageState();
		log("getExternalStorageState:" + m);

		if (m.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			log("sdcardDir:" + sdcardDir.getPath());
		
			if (checkDir(sdcardDir.getPath(), this.minBlockSize)) {
				storageDir = sdcardDir.getPath();
				hasStorageDir = true;
				lastErrorString = ERROR_NONE;
				return true;
			}
		}

		InputStream in = null;
		InputStreamReader inReader = null;
		BufferedReader breader = null;

		try {
			java.lang.Process proc = Runtime.getRuntime().exec("mount");

			in = proc.getInputStream();
			inReader = new InputStreamReader(in);
			String mountDevs = new String();
			breader = new BufferedReader(inReader);
			while (true) {
				String line = breader.readLine();
				if (line == null) {
					break;
				}

				// Secure and asec mounts are skipped; only fat and fuse lines supply candidates,
				// and the second space-separated field is taken as the path.
				if (line.contains("secure") || line.contains("asec")) {
					continue;
				}

				if (line.contains("fat")) {
					String[] dirs = line.split(" ");
					if (dirs != null) {
						if (dirs.length > 1) {
							// Paths are collected joined by asterisks and split apart afterwards.
							mountDevs = mountDevs.concat(dirs[1] + "*");
						}
					}
				} else if (line.contains("fuse")) {
					String[] dirs = line.split(" ");
					if (dirs != null) {
						if (dirs.length > 1) {
							mountDevs = mountDevs.concat(dirs[1] + "*");
						}
					}
				}
			}
			
			String[] deves = mountDevs.split("\\*");
			
			if (deves == null || deves.length == 0) {
				lastErrorString = ERROR_NODIRECTORY;
				hasStorageDir = false;
			} else {
				for (int i = 0; i < deves.length; i++) {

					log("check dir:" + deves[i]);

					// until found available directory
					if (checkDir(deves[i], this.minBlockSize)) {
						storageDir = deves[i];
						hasStorageDir = true;
						break;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hasStorageDir = false;
		} catch (IOException e) {
			e.printStackTrace();
			hasStorageDir = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (inReader != null) {
					inReader.close();
				}
				if (breader != null) {
					breader.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return hasStorageDir;
	}

	private boolean checkDir(String dir, long minblocksize) {
		File path = new File(dir, "test.txt");
		try {			
			if (path.getParentFile() != null) {
				// A missing directory is only logged here; StatFs below decides the outcome.
				if (!path.getParentFile().exists()) {
					lastErrorString = ERROR_NODIRECTORY;
					log("目录不存在:" + dir);
				}
			}
			
			StatFs stat = new StatFs(dir);
			long blockSize = stat.getBlockSize();
			long blockCount = stat.getAvailableBlocks();
			
			// Small requests of at most 1024 bytes only need one free block of at least 1 KB.
			if (minblocksize <= 1024 && blockSize >= 1024 && blockCount >= 1) 
			{
				lastErrorString = ERROR_NONE;
				return true;
			} 			
			else if (blockSize / 1024 * blockCount >= minblocksize / 1024) 
			{
				// The branch above compares free kilobytes using integer division. For example,
				// 4096-byte blocks times 1000 give 4000 KB, which is below 5,000,000 bytes (4882
				// KB), so no space is reported instead.
				lastErrorString = ERROR_NONE;
				return true;
			}
			else 
			{
				lastErrorString = ERROR_UNENOUTHSPACE;
			}
		} catch (Exception e) {
			// Any exception, such as StatFs failing on the path, is reported as unwritable.
			lastErrorString = ERROR_UNWRITABLE;
			e.printStackTrace();
			log(e.getLocalizedMessage());
		}

		return false;
	}

	private void log(String msg) {
		Log.i("main", msg);
	}
}
