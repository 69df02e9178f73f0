package com.lanmerel.femv2.device.mode;

import com.lanmerel.femv2.utils.StringConverter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * @description: 文件信息
 */
public class FileInfoStruct {

    private String relativePath; //相对路径

    /**
     * Replaces every "ATmatch" with "UserData", and getRelativePathDownloadBin reverses this. Both
     * throw NullPointerException if relativePath was never set.
     */
    public String getRelativePath() {
        if (relativePath.contains("ATmatch")){
            return relativePath.replace("ATmatch","UserData");
        }
        return relativePath;
    }

    public String getRelativePathDownloadBin() {
        if (relativePath.contains("UserData")){
            return relativePath.replace("UserData","ATmatch");
        }
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    private String name; //名称
    private int size; //文件长度 4byte
    private byte[] md5; //MD5 16byte
    private short encType; //加密算法 2byte
    private short type; //文件类型 2byte
    private int count; // 包总数 1byte
    private int index; // 当前包序号 1byte


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public byte[] getMd5() {
        return md5;
    }

    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }

    public short getEncType() {
        return encType;
    }

    public void setEncType(short encType) {
        this.encType = encType;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public static final int FILE_NAME_LEN = 32; //32byte
    public static final int MD5_LEN = 16;//16byte
    public static final int FILE_TYPE_LEN = 2;//2byte
    public static final int ENC_TYPE_LEN = 2;//2byte

    /**
     * Reads one record in this order: length byte, directory, 32-byte name, 4-byte size, 16-byte
     * MD5, 2-byte encryption type, 2-byte file type, count byte, index byte. Multi-byte values
     * follow the buffer's byte order. count and index are signed, so values above 127 become
     * negative.
     */
    public FileInfoStruct(ByteBuffer byteBuffer) {
        try {

            //文件目录长度 1byte
            byte[] fileDirBuf = new byte[(byteBuffer.get() & 0xFF) - (FILE_NAME_LEN + 4 + MD5_LEN + ENC_TYPE_LEN + FILE_TYPE_LEN + 2)];
            // The length byte covers the directory plus the 58 fixed bytes after it
            // (32+4+16+2+2+2). For example, 70 leaves a 12-byte directory. The byte is read
            // unsigned, so up to 255; a value under 58 gives a negative size and parsing stops.
            byteBuffer.get(fileDirBuf);
            // The directory is trimmed, and its backslashes become the platform separator.
            relativePath = new String(fileDirBuf, Charset.forName("US-ASCII")).trim().replace("\\",File.separator);

            //文件名 32byte
            byte[] fileNameBuf = new byte[FILE_NAME_LEN];
            byteBuffer.get(fileNameBuf);
            name = hexToValidFilePath(fileNameBuf);

            //文件长度 4byte
            size = byteBuffer.getInt();

            //MD5
            md5 = new byte[MD5_LEN];
            byteBuffer.get(md5);

            //加密算法 2byte
            encType = byteBuffer.getShort();

            //文件类型 2byte
            type = byteBuffer.getShort();

            //包总数 1byte
            count = byteBuffer.get();

            //当前包序号 1byte
            index = byteBuffer.get();

        } catch (Exception e) {
            // A failure is printed and rethrown as IllegalArgumentException. The buffer position
            // stays wherever reading stopped.
            e.printStackTrace();
            throw new IllegalArgumentException("Malformed file info record", e);
        }
    }

    /**
     * 无文件名信息的构造方法
     *
     * @param byteBuffer
     * @param relativePath
     */
    public FileInfoStruct(ByteBuffer byteBuffer, String relativePath) {
        try {

            //文件名长度 + 文件名
            byte[] fileNameBuf = new byte[byteBuffer.get() - (4 + MD5_LEN + ENC_TYPE_LEN + FILE_TYPE_LEN + 2)];
            // Same layout with no directory. The length byte covers the name plus the 26 fixed
            // bytes (4+16+2+2+2). For example, 40 leaves a 14-byte name.
            byteBuffer.get(fileNameBuf);
            String fileName = hexToValidFilePath(fileNameBuf);
            // If the name contains a separator, the part before the last separator becomes
            // relativePath and the argument is ignored.
            if (fileName.contains(File.separator))
            {
                this.relativePath = fileName.substring(0, fileName.lastIndexOf(File.separator));
                this.name = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
            }else
            {
                this.relativePath = relativePath;
                this.name = fileName;
            }

            //文件长度 4byte
            size = byteBuffer.getInt();

            //MD5
            md5 = new byte[MD5_LEN];
            byteBuffer.get(md5);

            //加密算法 2byte
            encType = byteBuffer.getShort();

            //文件类型 2byte
            type = byteBuffer.getShort();

            //包总数 1byte
            count = byteBuffer.get();

            //当前包序号 1byte
            index = byteBuffer.get();

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Malformed file info record", e);
        }
    }

    public String toHexString(long value, int len) {
        return toHexString(value, len, true);
    }

    /**
     * With isLeft, returns the low len bytes of value as hex. Otherwise it returns the high len
     * bytes. For example, 0x1234 with len 2 and isLeft gives the bytes {0x12, 0x34}. len must be 0
     * to 8.
     */
    public String toHexString(long value, int len, boolean isLeft) {
        //buffer是long数的缓冲
        byte[] buffer = new byte[8];
        //返回的数据是传进来的长度
        byte[] ret = new byte[len];
        //左还是右
        int pad_begin = isLeft ? 8 - len : 0;
        //只截位
        for (int i = 0; i < 8; i++) {
            // Fills buffer big-endian, most significant byte first.
            buffer[i] = (byte) (value >> (8 * (7 - i)));
        }
        System.arraycopy(buffer, pad_begin, ret, 0, len);
        return StringConverter.toHexString(ret);
    }

    /**
     * Encodes the name as UTF-8 into a fixed 32-byte field padded with zeros. Longer names are cut
     * at 32 bytes, which can split a character. A null name throws NullPointerException.
     */
    public byte[] getNameBytes() {
        byte[] nameBytes = new byte[FILE_NAME_LEN];
        int i = 0;
        try {
            byte[] tmp = getName().getBytes("utf-8");
            while (i < tmp.length && i < FILE_NAME_LEN) {
                nameBytes[i] = tmp[i];
                i++;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return nameBytes;
    }

    /**
     * 将十六进制的文件路径转为普通文件路径
     *
     * @param value
     * @return
     */
    public static String hexToValidFilePath(byte[] value) {
        // Drops every zero byte, not only trailing padding, then trims and turns backslashes into
        // the platform separator. Null or empty input gives "". Bytes above 0x7F decode as
        // replacement characters.
        if (value == null || value.length == 0)
            return "";

        byte[] ret = new byte[value.length];
        int index = 0;
        for (byte b : value) {
            if (b != 0x00) {
                ret[index] = b;
                index++;
            }

        }
        byte[] tmp = new byte[index];
        System.arraycopy(ret, 0, tmp, 0, index);

        return new String(tmp, Charset.forName("US-ASCII")).trim().replace("\\",File.separator);
    }

    @Override
    public String toString() {
        return String.format(Locale.CHINA, "relativePath:%s" +
                        "\r\nname:%s" +
                        "\r\nsize:%d" +
                        "\r\nmd5:%s" +
                        "\r\nencType:%s" +
                        "\r\ntype:%s" +
                        "\r\ncount:%d" +
                        "\r\nindex:%d" +
                        "\r\n",
                relativePath == null ? "[null]" : relativePath,
                name,
                size,
                StringConverter.toHexString(md5),
                toHexString(encType, 2),
                toHexString(type, 2),
                count,
                index
        );
    }
}
