/*
 * Appends timestamped lines to a text file that changes each day, creating the parent folder
 * first. writeFile relies on makeDirs, which relies on getFolderName to cut the path at its last
 * separator.
 */
package com.lanmerel.http;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * FileHelper工具<br/>
 */
public class FileHelper {

    /**
     * Appends one line of the form "yyyy-MM-dd HH:mm:ss:" plus a tab and the content to a file
     * named path + current day + language + ".txt". For path "/logs/app_" and language "en", that
     * is /logs/app_ followed by the day and en.txt. Returns false for null or empty content, when
     * the path has no separator, or when the folder cannot be made or the write fails.
     */
    public static boolean writeFile(String path, String content, String language) {
        if(isEmpty(content)) return false;
        FileWriter fw = null;
        boolean res = false;
        try {
            long sysTime = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            if (makeDirs(path)) {
                fw = new FileWriter(path + dateFormat.format(sysTime) + language + ".txt", true);
                String cc = timeFormat.format(sysTime) +":\t"+ content + "\r\n";
                fw.write(cc);
                fw.close();
                res = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fw!=null)
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 创建文件所在的文件夹<br/>
     * @param filePath 文件路径
     * @return true 文件夹已存在或创建成功，否则 false
     */
    public static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        if (isEmpty(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
    }

    /**
     * Returns null or empty input unchanged, and "" when there is no separator. Example: "/a/b/c"
     * gives "/a/b".
     */
    public static String getFolderName(String filePath) {
        if(isEmpty(filePath)) {
            return filePath;
        }
        int filePos = filePath.lastIndexOf(File.separator);
        return (filePos == -1) ? "" : filePath.substring(0, filePos);
    }

    /**
     * 检查字符串是否为null或""
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
