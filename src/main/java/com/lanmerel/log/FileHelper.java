/*
 * Appends timestamped lines to a per-day text file. writeFile first has makeDirs create the
 * folder, which uses getFolderName to find the directory part of the path.
 */
package com.lanmerel.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileHelper {

    public static boolean writeFile(String path, String value) {
        if (isEmpty(value)) {
            return false;
        }

        FileWriter fileWriter = null;

        try {
            long cu = System.currentTimeMillis();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE);

            boolean isSucc = makeDirs(path);
            if (isSucc) {
                // The path is a prefix, not a folder: for "/logs/app_" the file name is that
                // prefix, the day as yyyy-MM-dd, then ".txt", opened in append mode.
                String filePath = path + df.format(cu) + ".txt";
                fileWriter = new FileWriter(filePath, true);
                // Each entry is the time to the millisecond, a colon, a tab, the value and CRLF.
                fileWriter.write(dtf.format(cu) + ":\t" + value + "\r\n");
                fileWriter.close();
                return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public static boolean makeDirs(String path) {
        String folderName = getFolderName(path);
        if (isEmpty(folderName)) {
            return false;
        }

        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
    }

    public static String getFolderName(String filePath) {
        if (isEmpty(filePath)) {
            return filePath;
        }

        int filePosi = filePath.lastIndexOf(File.separator);
        // Keeps everything before the last separator, so "/logs/app_" gives "/logs". A path with
        // no separator gives "", which makes makeDirs and writeFile return false.
        return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
