/*
 * Saves file data that arrives in chunks to a local file, then later deletes it or renames it as a
 * failed copy. The caller sets mFilePath and mFileName first. write creates the file on the first
 * chunk at offset 0, places each chunk at its given offset and updates percent. finish closes the
 * file. count and index are only stored here, for the caller to track blocks. The file is opened
 * and written under the app root folder when mFilePath lacks it, but getFilePath, deleteFile and
 * saveFile use mFilePath as given.
 */
package com.lanmerel.femv2.device.business;

import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.log.FLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeviceFileReader {

    public final static int LENGTH_FILE_NAME = 32;
    public final static int LENGTH_FILE_TYPE = 2;
    public final static int LENGTH_ENCRYPT_TYPE = 2;
    public final static int LENGTH_FILE_SIZE = 4;
    public final static int LENGTH_FILE_MD5 = 16;
    public static final String TAG = "DeviceFileReader";
    public String mFilePath;
    public String mFileName;
    public short mFileType;
    public short mEncryptType;
    public int mFileSize;
    public byte[] md5;
    public byte[] bFileName;
    private RandomAccessFile fileWriter;
    public byte[] bFileData;

    public int getCount() {
        return count;
    }

    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    private int index;

    public int getIndex() {
        return index;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public float percent;
    public boolean showPercent;

    public boolean prepare() {
        RandomAccessFile file;
        try {
            String path = mFilePath;
            // The root folder is added only when the path does not already contain it. mFilePath
            // must end with a separator, since mFileName is appended straight after it.
            if (!path.contains(AppFolderDef.getRootDir())) {
                path = AppFolderDef.getRootDir() + path;
            }
            File p = new File(path);
            if (!p.exists()) {
                p.mkdirs();
            }
            File f = new File(path + mFileName);
            // Any old file is deleted, so every prepare starts from an empty file. Mode "rwd"
            // writes each change to the file's content through to storage.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            file = new RandomAccessFile(f, "rwd");
            file.setLength(0);

            fileWriter = file;
            return true;
        } catch (Exception e) {
            FLog.log(TAG, "prepare 78 e " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    public boolean write(int offset, byte[] bytes, int off, int len) {
        // Rejects a null array, negative off or len, or a range running past the end of bytes, so
        // the write below stays in bounds.
        if (bytes == null || off < 0 || len < 0 || (off + len) > bytes.length) {
            FLog.log(TAG, " write null return: offset" + off + ",len " + len + ", " + (bytes == null || (off + len) > bytes.length));
            return false;
        }
        try {
            // The file is created only by a chunk at offset 0. If the first chunk has a nonzero
            // offset, or prepare fails, fileWriter stays null and write returns false.
            if (fileWriter == null && offset == 0) {
                prepare();
            }
            if (fileWriter != null) {

                // Seeking to the chunk's offset lets chunks arrive in any order; writing past the
                // current end makes the file longer.
                fileWriter.seek(offset);
                fileWriter.write(bytes, off, len);
                // This uses integer arithmetic: offset 1024, len 512 and mFileSize 4096 give
                // 1536*100/4096 = 37. An empty file (mFileSize 0) counts as complete.
                percent = mFileSize > 0 ? (offset + len) * 100 / mFileSize : 100;
                return true;
            }
        } catch (IOException e) {
            FLog.log(TAG, "write 100 e: " + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * fileWriter is set to null only when close succeeds, so write cannot use a closed file.
     */
    public void finish() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
                fileWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * String.replace swaps every "ATmatch" in the path for "UserData", not just the first.
     */
    public String getFilePath() {
        String path = mFilePath + mFileName;
        if (path.contains("ATmatch")) {
            path = path.replace("ATmatch", "UserData");
        }
        return path;
    }

    public void deleteFile() {
        try {
            File file = new File(mFilePath + mFileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            FLog.log(TAG, "deleteFile e: " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * 保存文件
     */
    public void saveFile() {
        // 1 获取文件
        try {
            // Renames the file to end in .ERR. For /d/x.bin the suffix is ".bin", giving /d/x.ERR.
            // replace swaps every copy of that suffix in the path. A path with no dot throws
            // inside substring, and only the log line is written.
            File file = new File(mFilePath + mFileName);
            String oldSuffix = file.getPath().substring(file.getPath().lastIndexOf("."));
            String newPath = file.getPath().replace(oldSuffix, ".ERR");
            File newFile = new File(newPath);
            file.renameTo(newFile);
        } catch (Exception e) {
            FLog.log(TAG, "保存文件失败");
        }
    }
}
