/*
 * Appends timestamped lines to one text file per day. writeFile first creates the parent folder of
 * dir through getFolderName and makeDirs. It then opens a file named after today's date in append
 * mode and writes one "time:<tab>content" line ending in CRLF.
 */
package com.lanmerel.tcp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileHelper {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static String getFolderName(String filePath) {
        if (isEmpty(filePath)) return filePath;
        // The folder is everything before the last separator, e.g. "/data/log/" gives "/data/log";
        // a path with no separator gives "", so makeDirs returns false.
        int filePos = filePath.lastIndexOf(File.separator);
        return (filePos == -1) ? "" : filePath.substring(0, filePos);
    }

    public static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        if (isEmpty(folderName)) return false;
        File folder = new File(folderName);
        // && binds tighter than ||, so an existing directory returns true at once and mkdirs runs
        // only otherwise.
        return folder.exists() && folder.isDirectory() || folder.mkdirs();
    }

    public static boolean writeFile(String dir, String content) {
        // Empty or null content returns false without touching the disk.
        if (isEmpty(content)) return false;
        FileWriter fr = null;
        try {
            final long time = System.currentTimeMillis();
            final SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            // The result is ignored; if the folder can't be made, the FileWriter below throws
            // IOException, which is rethrown as RuntimeException.
            makeDirs(dir);
            // dir is joined by plain concatenation, so it needs a trailing separator: "/data/log/"
            // puts the yyyy-MM-dd.txt file inside /data/log, while "/data/log" would produce
            // "/data/log" followed directly by the date in /data.
            fr = new FileWriter(dir+sdf0.format(time) + ".txt", true);
            fr.write(sdf1.format(time) + ":\t" + content + "\r\n");
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return true;
    }
}
