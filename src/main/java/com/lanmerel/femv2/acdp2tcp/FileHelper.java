/*
 * Appends timestamped lines to one text file per day and deletes old daily files on a background
 * thread. writeFile treats its path argument as a prefix. It creates the parent folder through
 * makeDirs and getFolderName, then appends to prefix + day + ".txt". deleteOneWeekBeforeLogs reads
 * those day names back from a directory's entries with the shared LOG_FILE_FORMAT and passes
 * expired entries to delete and deleteFile, which remove files and folders recursively. Cleanup
 * tasks run on one shared single-thread executor, one after another in the order they were
 * submitted.
 */
package com.lanmerel.femv2.acdp2tcp;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileHelper {
    private static String TAG = "FileHelper";
    // 创建单个线程池
    private static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Seven days in milliseconds: 604,800,000.
     */
    private static final long ONE_WEEK_TIME = 1000L * 60 * 60 * 24 * 7;
    /**
     * Only the tasks on the single executor thread use this format, so its parses never overlap.
     * Parsing stops at the end of the date, so a name such as "<day>.txt" parses to midnight of
     * that day in the default time zone.
     */
    private static final SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


    /**
     * Returns false without touching the disk when content is null or empty, and true after a line
     * was appended. I/O failures on open, write or close surface as RuntimeException, not as a
     * false return. Example: path "/logs/app_" creates "/logs" and appends "<date
     * time>:\t<content>\r\n" to "/logs/app_<day>.txt".
     */
    public static boolean writeFile(String path, String content) {
        if (isEmpty(content)) {
            return false;
        }

        FileWriter writer = null;
        try {
            long timeMillis = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            SimpleDateFormat simpleDateFormatS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            // The result is ignored; if the folder can't be made, opening the writer below fails
            // and becomes the RuntimeException.
            makeDirs(path);
            // Append mode, so every call on the same day adds to one file.
            writer = new FileWriter(path + simpleDateFormatDay.format(timeMillis) + ".txt", true);
            writer.write(simpleDateFormatS.format(timeMillis) + ":\t" + content + "\r\n");
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * 根据文件路径递归创建文件夹
     *
     * @param filePath 文件路径
     * @return 文件夹是否创建成功
     */
    public static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        // A path with no separator has no folder part, so this returns false.
        if (isEmpty(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        // True when the folder already exists as a directory or mkdirs created it along with any
        // missing parents; if a plain file has that name, mkdirs fails and this returns false.
        return folder.exists() && folder.isDirectory() || folder.mkdirs();
    }


    /**
     * 获取文件夹路径
     *
     * @param filePath 文件路径
     * @return 文件的路径
     */
    public static String getFolderName(String filePath) {
        if (isEmpty(filePath)) {
            return filePath;
        }
        int filePos = filePath.lastIndexOf(File.separator);
        // Example: "a/b/c.txt" gives "a/b" and "c.txt" gives ""; a null or empty path is returned
        // unchanged.
        return filePos == -1 ? "" : filePath.substring(0, filePos);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }


    /**
     * Returns at once; the scan runs later on the executor. Each entry whose name parses to a day
     * starting at or before now minus seven days is deleted, whether it is a file or a folder.
     * Example: a file named for seven days before today is removed, while one for six days before
     * is kept, because its midnight is still after the cutoff. Any exception, including a
     * ParseException for a name that does not begin with a date, silently ends the rest of the
     * scan.
     */
    public static void deleteOneWeekBeforeLogs(final String path) {
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long timeMillis = System.currentTimeMillis();
                    String filePath = path;
                    File f = new File(filePath);
                    if (f.exists() && f.isDirectory()) {
                        String[] paths = f.list();
                        if (paths != null && paths.length > 0) {
                            for (String value : paths) {
                                String childPath = filePath + File.separator + value;
                                long timeLong = LOG_FILE_FORMAT.parse(value).getTime();
                                if (timeLong <= (timeMillis - ONE_WEEK_TIME)) {
                                    delete(childPath);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public static void delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteFile(new File(path));

    }

    /**
     * Works depth first: it deletes a directory's files and subfolders before the directory
     * itself, because File.delete removes only empty directories. Failed deletes are not reported.
     */
    public static void deleteFile(File cacheFile) {
        try {
            // 先删除目录下的文件
            if (cacheFile != null && cacheFile.exists()) {
                if (cacheFile.isDirectory()) {
                    File[] files = cacheFile.listFiles();
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        } else if (file.isDirectory()) {
                            deleteFile(file);
                        }
                    }
                }
                cacheFile.delete();
            }
        } catch (Exception e) {
        }
    }
}
