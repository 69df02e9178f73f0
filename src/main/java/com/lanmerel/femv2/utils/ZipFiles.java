/*
 * Extracts a zip archive, read with the Apache Ant zip classes, into a directory and reports
 * progress, failure and completion through an optional ZipCallback. unZip first walks the entries
 * once to count them, then walks a fresh enumeration to create directories and copy each file
 * through the instance's byte buffer. An entry whose canonical path falls outside the destination
 * stops extraction with an IOException. The open archive, the buffer and the last reported
 * progress values are instance fields shared by successive calls. Each failure path closes the
 * archive, calls error when a callback is set, and returns false.
 */
package com.lanmerel.femv2.utils;

import android.util.Log;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.log.FLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipFiles {
	public static final String TAG = "ZipFiles";
	/**
	 * Static, so each constructor call resets it for all instances, while each instance keeps the
	 * buffer allocated at its own construction.
	 */
	private static int bufSize;// size of bytes
	private byte[] buf;
	private int readBytes;
	private ZipOutputStream zipOut;
	private ZipFile zipFile;
	private ZipEntry zipEntry;
	/**
	 * totalCount, percentage and currentIndex hold the last values sent to status and persist
	 * across unZip calls on the same instance.
	 */
	private int totalCount;
	private int percentage;
	private int currentIndex;
	private ZipCallback mCallback;

	/**
	 * Every callback runs synchronously on the thread that called unZip.
	 */
	public interface ZipCallback {
		void error(String msg, String file);

		void status(int percentage, int currentIndex, int totalCount,
				String srcSource);

		void success(String file);
	}

	private AtomicInteger unZipCount;

	public ZipFiles() {
		this(512);
	}

	/**
	 * @param size
	 *            bufSize in bytes
	 */
	public ZipFiles(int size) {
		ZipFiles.bufSize = size;
		this.buf = new byte[bufSize];
		unZipCount = new AtomicInteger(0);
	}

	public void setCallback(ZipCallback callback) {
		mCallback = callback;
	}

	/**
	 * Each output path is destFilePath plus the entry name joined without a separator, so
	 * "/x/out/" and "a.txt" give "/x/out/a.txt". The method returns true only after every entry is
	 * written and success has been called.
	 */
	public boolean unZip(String zipSourceFullPath, String destFilePath) {
		File filePath = null;
		ZipCallback tmpCallback;
		try {
			File destDir = new File(destFilePath);
			if (!destDir.exists() && !destDir.mkdirs()) {
				tmpCallback = this.mCallback;
				if (tmpCallback != null) {
					tmpCallback.error(AppContext
							.getInstance().getString(
									R.string.createDirFailure), destDir.getAbsolutePath());
				}
				return false;
			}
			String destCanonical = destDir.getCanonicalPath();
			String destPrefix = destCanonical;
			// When destFilePath ends with a separator, the canonical prefix gets one too, so a
			// sibling such as "/x/outside" fails the startsWith check against "/x/out/". An entry
			// "../evil" under "/x/out/" resolves to "/x/evil" and is rejected.
			if ((destFilePath.endsWith(File.separator) || destFilePath.endsWith("/"))
					&& !destPrefix.endsWith(File.separator)) {
				destPrefix = destPrefix + File.separator;
			}
			zipFile = new ZipFile(zipSourceFullPath);
			// Counts every entry, directories included, and consumes that enumeration, which is
			// why the loop below fetches a new one.
			int zipFileCount = getTotalFileCount(zipFile.getEntries());
			Log.e(TAG, String.format("Total files: %d", zipFileCount));
			long startTime = System.currentTimeMillis();
			int processingCount = 0;// the processing file index of zip
									// package(1-zipFileCount)
			Enumeration<?> entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				zipEntry = (ZipEntry) entries.nextElement();
				processingCount++;
				filePath = new File(destFilePath + zipEntry.getName());
				String entryCanonical = filePath.getCanonicalPath();
				if (!entryCanonical.startsWith(destPrefix)
						&& !entryCanonical.equals(destCanonical)) {
					throw new IOException("Zip entry is outside of the target directory: "
							+ zipEntry.getName());
				}
				FLog.log(TAG, "解压后存放文件：" + filePath.getAbsolutePath());
				if (zipEntry.isDirectory()) {
					if (!filePath.exists() && !filePath.mkdirs()) {
						zipFile.close();
						tmpCallback = this.mCallback;
						if (tmpCallback != null) {
							tmpCallback.error(AppContext.getInstance().getString(
									R.string.createDirFailure), filePath.getAbsolutePath());
						}
						return false;
					}
				} else {
					File fileParent = filePath.getParentFile();
					if (!fileParent.exists() && !fileParent.mkdirs()) {
						zipFile.close();
						tmpCallback = this.mCallback;
						if (tmpCallback != null) {
							tmpCallback.error(AppContext.getInstance().getString(
									R.string.createDirFailure), fileParent.getAbsolutePath());
						}
						return false;
					}
					// An existing file is deleted first and the entry is rewritten from scratch.
					// Failing to delete it aborts the whole extraction.
					if (filePath.exists() && !filePath.delete()) {
						zipFile.close();
						tmpCallback = this.mCallback;
						if (tmpCallback != null) {
							tmpCallback.error(AppContext.getInstance().getString(
									R.string.deleteFileFailure), filePath.getAbsolutePath());
						}
						return false;
					}
					InputStream is = zipFile.getInputStream(zipEntry);

					FileOutputStream fos;
					try {
						fos = new FileOutputStream(filePath);
					} catch (FileNotFoundException exc) {
						exc.printStackTrace();
						is.close();
						try {
							zipFile.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						tmpCallback = this.mCallback;
						if (tmpCallback != null) {
							tmpCallback.error(exc.getMessage(),
									filePath.getAbsolutePath());
						}
						return false;
					}

					// Copies in bufSize chunks. The nested finally closes the input stream even
					// when closing the output throws.
					try {
						while ((readBytes = is.read(buf)) > 0) {
							fos.write(buf, 0, readBytes);
						}
					} finally {
						try {
							fos.close();
						} finally {
							is.close();
						}
					}
					// Rounds to the nearest whole percent of entries processed: entry 2 of 3 gives
					// 66.67 + 0.5, truncated to 67. Directory entries advance the count but send
					// no status of their own.
					int tmpPercentage = (int) (((processingCount * 1.0)
							/ zipFileCount * 100) + 0.5);
					tmpCallback = this.mCallback;
					if (tmpCallback != null) {
						// A status call is skipped only when all three values equal the last
						// report. Because the index grows within one run, that can happen only
						// against values left by an earlier unZip call.
						if (this.percentage != tmpPercentage
								|| this.currentIndex != processingCount
								|| this.totalCount != zipFileCount) {
							tmpCallback.status(tmpPercentage, processingCount,
									zipFileCount, zipSourceFullPath);
							this.percentage = tmpPercentage;
							this.currentIndex = processingCount;
							this.totalCount = zipFileCount;
						}
					}

				}
			}
			zipFile.close();
			long endTime = System.currentTimeMillis();
			Log.e(TAG,
					String.format(
							"used time(ms):%d\r\nSeconds:%d",
							(endTime - startTime),
							(int) (((endTime - startTime) / 1000.0) + 0.5)));
			tmpCallback = this.mCallback;
			if (tmpCallback != null) {
				tmpCallback.success(zipSourceFullPath);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			try {
				// the archive may have failed to open
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			tmpCallback = this.mCallback;
			if (tmpCallback != null) {
				// filePath is still null when the failure came before the first entry, such as an
				// unreadable archive, so the callback receives a fixed text instead of a path.
				tmpCallback.error(
						ioe.getMessage(),
						filePath != null ? filePath.getAbsolutePath()
								: "FilePath is null.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 for a null enumeration. zipFileCount is used as a divisor only inside the entry
	 * loop, which never runs for an empty archive.
	 */
	private int getTotalFileCount(Enumeration<?> entries) {
		int rst = 0;
		if (entries == null) {
			return rst;
		}
		while (entries.hasMoreElements()) {
			rst++;
			entries.nextElement();
		}
		return rst;
	}
}
