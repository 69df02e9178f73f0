package com.lanmerel.femv2.utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the entries of one directory for the file browsing dialogs.
 */
public class FileManageUtil {
    private static final String TAG = "FileManageUtil";

    /**
     * All files and folders directly under path, folders first, then by name. A missing or
     * unreadable directory gives an empty list, never null.
     */
    public static List<File> lists(String path) {
        return lists(path, null, true, true);
    }

    /**
     * Entries directly under path.
     *
     * @param path         directory to list
     * @param suffixList   file name endings to keep, with or without the dot ("bin" or ".bin"),
     *                     any case; null or empty keeps every file. Folders are never filtered by
     *                     it.
     * @param isContainDir whether folders are listed too
     * @param isSort       folders first, then files, each by name ignoring case; false keeps the
     *                     order the file system gives
     * @return the entries, empty when path is not a readable directory
     */
    public static List<File> lists(String path, List<String> suffixList, boolean isContainDir, boolean isSort) {
        List<File> result = new ArrayList<>();
        if (path == null) {
            return result;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            Log.d(TAG, "lists: not a readable directory: " + path);
            return result;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (isContainDir) {
                    result.add(file);
                }
            } else if (isSuffixMatch(file.getName(), suffixList)) {
                result.add(file);
            }
        }
        if (isSort) {
            Collections.sort(result, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.isDirectory() != f2.isDirectory()) {
                        return f1.isDirectory() ? -1 : 1;
                    }
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
        }
        return result;
    }

    private static boolean isSuffixMatch(String fileName, List<String> suffixList) {
        if (suffixList == null || suffixList.isEmpty()) {
            return true;
        }
        String lowerName = fileName.toLowerCase(Locale.ENGLISH);
        for (String suffix : suffixList) {
            if (suffix == null || suffix.isEmpty()) {
                continue;
            }
            String lowerSuffix = suffix.toLowerCase(Locale.ENGLISH);
            if (!lowerSuffix.startsWith(".")) {
                lowerSuffix = "." + lowerSuffix;
            }
            if (lowerName.endsWith(lowerSuffix)) {
                return true;
            }
        }
        return false;
    }
}
