/*
 * Finds a storage root and checks paths for free space and writability. root() fills ROOT once,
 * when the class loads. It prefers mounted external storage and otherwise scans the output of the
 * mount command for fat or fuse mount points, returning the first one with more than
 * MIN_BLOCK_SIZE megabytes free. available() measures free space with StatFs, and hasWriteAccess()
 * probes a directory by creating and deleting a file.
 */
package com.lanmerel.femv2.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Storage {

    public static String ROOT;
    /**
     * Minimum free space in megabytes; available() raises any smaller requirement to this value.
     */
    public final static int MIN_BLOCK_SIZE = 100;

    static {
        // Runs once, on first use of Storage, so ROOT does not follow later mount changes unless
        // reassigned.
        ROOT = root();
    }

    /**
     * 得到默认Root路径
     */
    public static String root() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            // 尝试使用其他方式查找磁盘路径
            String lines = null;
            InputStreamReader ir = null;
            BufferedReader br = null;
            try {
                // Each line of mount output is read as text, with the mount point expected in the
                // second space-separated column.
                Process proc = Runtime.getRuntime().exec("mount");
                ir = new InputStreamReader(proc.getInputStream());
                br = new BufferedReader(ir);
                String line;
                while ((line = br.readLine()) != null) {
                    // This test runs before the fat and fuse checks, so such mounts are never
                    // candidates even when they also contain "fat".
                    if (line.contains("secure") || line.contains("asec")) {
                        continue;
                    }
                    if (line.contains("fat")) {
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length > 1) {
                            // Candidates are joined with "*" as separator: the line "dev /mnt/ext
                            // vfat rw" adds "/mnt/ext*", because "vfat" contains "fat".
                            lines = lines == null ? columns[1] + "*" : lines.concat(columns[1] + "*");
                        }
                    } else if (line.contains("fuse")) {
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length > 1) {
                            lines = lines == null ? columns[1] + "*" : lines.concat(columns[1] + "*");
                        }
                    }
                }
                if (lines != null) {
                    String[] tmps = lines.split("\\*");
                    if (tmps != null) {

                        for (String tmp : tmps) {
                            try {
                                if (Storage.available(tmp, MIN_BLOCK_SIZE)) {
                                    return tmp;
                                }
                            } catch (IllegalArgumentException e) {
                                // StatFs rejected this path; try the next candidate.
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure falls through to "".
                e.printStackTrace();
            } finally {
                try {
                    if (ir != null) {
                        ir.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
        }
        // Reached when external storage is not mounted and no candidate passed, or when the scan
        // failed.
        return "";
    }

    /**
     * 是否启用SD卡
     */
    public static boolean hasSDCard() {
        // 判断sd卡是否存在
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 是否有写的权限
     */
    public static boolean hasWriteAccess(String storageDir) {
        File testFile = new File(storageDir, "test.txt");
        boolean result = false;
        //如果test.txt文件存在， 则先删除，然后创建
        try {
            // Any file named test.txt already in storageDir is deleted. If that delete fails,
            // createNewFile returns false and so does this method.
            if (testFile.exists()) {
                testFile.delete();
            }
            if (!testFile.createNewFile()) {
                return false;
            }
            //刪除
            result = testFile.delete();
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * 检测可用的存储空间
     */
    public static boolean available(String tmp, int miniMB) {
        // Raises the threshold to at least 100: available(p, 50) tests against 100, while
        // available(p, 500) tests against 500.
        miniMB = miniMB>MIN_BLOCK_SIZE?miniMB:MIN_BLOCK_SIZE;
        StatFs stat = new StatFs(tmp);
        // Free bytes become whole megabytes by truncating division: 4096-byte blocks × 51200 free
        // = 200 MB, which passes the default 100.
        long availSpace = (stat.getBlockSizeLong() * stat.getAvailableBlocksLong()) / 1024 / 1024;
        // Strictly greater, so exactly 100 MB free against a threshold of 100 returns false.
        if (availSpace > miniMB) {
            return true;
        }
        return false;
    }
}
