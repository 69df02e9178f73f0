/*
 * Extracts bundled assets onto the file system. copyFile writes one asset to a target path, and
 * unZip streams a zip asset entry by entry into a directory. Both print an IOException and return
 * false instead of throwing, so callers only learn success or failure.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetCopyer {
    private static final String TAG = "AssetCopyer";

    public AssetCopyer() {
    }

    public static boolean copyFile(Context context, String filePath, String toPtah) {
        try {
            // Commons IO writes the whole asset stream to the target file and closes that stream,
            // so no handle is left open here.
            org.apache.commons.io.FileUtils.copyInputStreamToFile(context.getAssets().open(filePath), new File(toPtah));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean unZip(Context context, String zipFilePah, String extractedPath) {
        long start = System.currentTimeMillis();
        File file = null;
        ZipInputStream zipInputStream = null;

        try {
            file = new File(extractedPath);
            // The root is created first so that top-level entries have an existing parent.
            if (!file.exists()) {
                file.mkdirs();
            }
            InputStream inputStream = context.getAssets().open(zipFilePah);
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            byte[] buffer = new byte[1024];
            while (zipEntry != null) {
                // A directory entry gets a single-level mkdir, so it needs its parent extracted
                // earlier in the archive. A failed mkdir is only printed and does not make unZip
                // return false.
                if (zipEntry.isDirectory()) {
                    file = new File(extractedPath + File.separator + zipEntry.getName());
                    //文件夹
                    if (file.mkdir()) {
                        System.out.println("创建" + file.getAbsolutePath() + "成功");
                    } else {
                        System.out.println("创建" + file.getAbsolutePath() + "失败");
                    }
                } else {
                    //文件
                    file = new File(extractedPath + File.separator + zipEntry.getName());
                    // FileOutputStream truncates any existing file at this path, so re-running the
                    // extraction overwrites earlier output.
                    file.createNewFile();
                    //获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        //读取（字节）字节到缓冲区
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            //从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                }
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // This close also runs when an IOException leaves the loop early, so the asset stream
            // is released on failure too.
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        long time = System.currentTimeMillis();
        // Elapsed milliseconds are logged only when extraction got this far without an
        // IOException.
        Log.d(TAG, "初始化解压耗时：" + (time - start));
        return true;
    }
}
