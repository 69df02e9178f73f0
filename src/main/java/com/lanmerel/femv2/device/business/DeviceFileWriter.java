/*
 * Reads a local file in chunks at given offsets so it can be sent, and reports progress. prepare
 * opens an existing file read-only and records its size, or returns false if the file is absent or
 * cannot be opened. Each read call seeks, fills the caller's buffer, counts the call and updates
 * percent. finish closes the file. fileMD5 hashes the file at mFilePath with ToolsMD5 on its own,
 * separate from the open file.
 */
package com.lanmerel.femv2.device.business;

import com.lanmerel.femv2.utils.ToolsMD5;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class DeviceFileWriter {

    public String mFilePath = null;
    public long mFileSize = 0;
    public int mReadCount = 0;
    public byte[] md5;
    public byte[] bFileName;
    public ByteBuffer bFileData;
    public float percent;
    public boolean showPercent;
    private RandomAccessFile mFile = null;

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

    public boolean prepare() {
        boolean ret = true;
        RandomAccessFile file;
        try {
            File f = new File(mFilePath);
            if (f.exists()) {
                file = new RandomAccessFile(f, "r");
                mFile = file;
                mFileSize = file.length();
            } else {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public int read(int offset, byte[] bytes, int len) {
        if (mFile != null) {
            // Counts every call made while a file is open, including calls that then fail.
            mReadCount++;
            try {
                mFile.seek(offset);
                if (mFileSize > 0) {
                    // Uses the requested len, not the number of bytes actually read: offset 1024,
                    // len 1024 and size 1500 give 2048*100/1500 = 136.
                    percent = (offset + len) * 100 / mFileSize;
                }
                // Returns the number of bytes read, or -1 at end of file. Both no open file and an
                // IOException return 0.
                return mFile.read(bytes, 0, len);
            } catch (IOException e) {
            }
        }
        return 0;
    }

    public void finish() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFile = null;
        }
    }

    public byte[] fileMD5() {
        return ToolsMD5.md5(mFilePath);
    }
}
