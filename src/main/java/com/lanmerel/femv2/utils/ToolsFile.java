/*
 * Trims a directory to a given number of entries by deleting the files whose names sort first,
 * creates an empty file together with its missing parent directories, and reads a whole file into
 * a byte array. Failures are logged or printed and turned into a null or an early return rather
 * than thrown.
 */
package com.lanmerel.femv2.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class ToolsFile {
    public static final String TAG = ToolsFile.class.getSimpleName();

    /**
     * 清理mPath目录，只保留nFileCount个文件，按文件名顺序从最前面开始删除
     *
     * @param mPath
     * @param nFileCount
     */
    public static void clearDirectory(String mPath, int nFileCount) {
        File file = new File(mPath);
        if (!file.exists()) {
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be listed, which ends
        // the method.
        File[] lstFile = file.listFiles();
        int nPosition = 0;
        if (lstFile == null) {
            return;
        }
        final int len = lstFile.length;
        if (len > nFileCount) {
            // TreeMap orders names by String.compareTo, case-sensitive and character by character,
            // so "log10" sorts before "log2".
            TreeMap<String, File> mapFiles = new TreeMap<String, File>();
            for (int i = 0; i < len; ++i) {
                File f = lstFile[i];
                if (f == null) {
                    continue;
                }
                mapFiles.put(f.getName(), lstFile[i]);
            }

            // Example: 5 entries with nFileCount 3 gives nClearCount 2, so the two smallest names
            // are deleted.
            int nClearCount = len - nFileCount;

            int count = mapFiles.size();

            nPosition = 0;
            for (int i = 0; i < len; ++i) {
                // i < count keeps firstEntry non-null, since one map entry is removed per pass.
                // Directories leave the map without being deleted or counted, so they count toward
                // len but are never removed from disk.
                if (i < len && nPosition < nClearCount && i < count) {
                    Map.Entry<String, File> f = mapFiles.firstEntry();
                    file = f.getValue();
                    if (file != null && file.exists() && file.isFile()) {
                        nPosition++;
                        file.delete();
                    }
                    mapFiles.remove(f.getKey());
                }

            }
        }
    }


    /**
     * 创建文件
     * 创建文件的父目录
     *
     * @param PathAndName 文件路径+文件名
     * @return
     */
    public static File openFile(String PathAndName) {
        File fp = new File(PathAndName);
        boolean result;

        try {
            if (!fp.getParentFile().exists()) {
                //如果父目录不存在，则创建.
                if (!fp.getParentFile().mkdirs()) {
                    Log.e("Log", "创建目录失败:" + fp.getParentFile());
                }
            }
            // When the file already exists, createNewFile returns false and the file is deleted
            // and recreated, so any existing content is lost.
            result = fp.createNewFile();
            if (!result) {
                fp.delete();
                result = fp.createNewFile();
            }
            fp.canWrite();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fp;
    }


    /**
     * 读取文件内容到byte[]
     *
     * @param fp
     * @return byte[]
     */
    public static byte[] getFileToByte(File fp) {
        if (!fp.exists()) {
            Log.d(TAG, "要打开的文件不存在(" + fp.getName() + ")");
            return null;
        }

        byte[] Byte = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fp);

            // The buffer is sized from available() and filled with one read call.
            Byte = new byte[fin.available()];
            fin.read(Byte);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "找不到文件(" + fp.getName() + ")");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IO异常(" + fp.getName() + ")");
            Byte = null;
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "FileTools:" + e.toString());
            }
        }
        return Byte;
    }
}
