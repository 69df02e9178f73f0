package com.lanmerel.femv2.utils;

/**
 * byte 与 int类型互相转换的
 * byte[0]->最小字节   byte[3]->最高字节
 */
public class ToolsByteLH {
    /**
     * 字节数组 转 int
     *
     * @param data      为字节数组
     * @param nStartNum 从num 开始的位置转int
     * @return
     */
    public static int byteLHToInt(byte[] data, int nStartNum) {
        byte[] nData = new byte[20];
        System.arraycopy(data, nStartNum, nData, 0, 4);
        return byteLHToInt(nData);
    }

    /**
     * 字节数组 转 int
     *
     * @param data 为字节数组
     * @return
     */
    public static int byteLHToInt(byte[] data) {
        int targets = 0;
        for (int i = 0; i < data.length; i++) {
            if (i >= 4)
                break;

            int n = data[i] < 0 ? data[i] + 256 : data[i];
            targets += n << (i * 8);
        }

        return targets;
    }

    /**
     * int->byte
     *
     * @param int_value byte数组中32bit int值
     * @param to_byte   目标byte数组
     * @param targetBegin    从哪个位置写入
     * @return realTargetBegin Write byte[] to  which position;
     */
    public static int intToLH(int int_value, byte[] to_byte, int targetBegin) {
        byte[] int_byte = intToLH(int_value);
        System.arraycopy(int_byte, 0, to_byte, targetBegin, int_byte.length);
        return targetBegin + int_byte.length;
    }

    /**
     * int->byte[4]
     *
     * @param int_value Int value
     * @return byte[]
     */
    public static byte[] intToLH(int int_value) {
        byte[] int_byte = new byte[4];

        int_byte[0] = (byte) (int_value & 0xff);
        int_byte[1] = (byte) ((int_value >> 8) & 0xff);
        int_byte[2] = (byte) ((int_value >> 16) & 0xff);
        int_byte[3] = (byte) ((int_value >> 24) & 0xff);
        return int_byte;
    }

    /**
     * int -> byte[4]
     *
     * @param to_byte  Target byte[]
     * @param i_offset Target's offset
     * @param int_value
     * @return true success, else false
     */
    public static boolean intToLH(byte to_byte[], int i_offset, int int_value) {
        if (to_byte.length < i_offset + 4)
            return false;
        to_byte[i_offset] = (byte) (int_value & 0xff);
        to_byte[i_offset + 1] = (byte) ((int_value >> 8) & 0xff);
        to_byte[i_offset + 2] = (byte) ((int_value >> 16) & 0xff);
        to_byte[i_offset + 3] = (byte) ((int_value >> 24) & 0xff);
        return true;
    }

    /**
     * shortTo byte[2]
     *
     * @param to_byte
     * @param i_offset
     * @param short_value
     * @return bool
     */
    public static boolean shortToLH(byte[] to_byte, int i_offset, short short_value) {
        if (to_byte.length < i_offset + 2)
            return false;
        to_byte[i_offset] = (byte) (short_value & 0xff);
        to_byte[i_offset + 1] = (byte) ((short_value >> 8) & 0xff);
        return true;
    }

    /**
     * short->byte
     *
     * @param short_value  Short value
     * @param to_byte      Target byte[ ]
     * @param nStartNum Write from which pos
     * @return realTargetBegin Write to byte[] from which pos
     */
    public static int shortToLH(short short_value, byte[] to_byte, int nStartNum) {
        byte[] short_byte = shortToLH(short_value);
        System.arraycopy(short_byte, 0, to_byte, nStartNum, short_byte.length);
        return nStartNum + short_byte.length;
    }

    /**
     * Short->byte[2]
     *
     * @param short_value Short value
     * @return byte[ ]
     */
    public static byte[] shortToLH(short short_value) {
        byte[] short_byte = new byte[2];

        short_byte[0] = (byte) (short_value & 0xff);
        short_byte[1] = (byte) ((short_value >> 8) & 0xff);

        return short_byte;
    }


    /**
     * Byte[] -> Short
     *
     * @param data      数据
     * @param nStartNum 开始转short的位置
     * @return Short
     */
    public static short byteLHToShort(byte[] data, int nStartNum) {
        byte[] nData = new byte[20];
        System.arraycopy(data, nStartNum, nData, 0, 2);
        return byteLHToShort(nData);
    }


    /**
     * Byte[] -> Short
     *
     * @param bData Data
     * @return Short
     */
    public static short byteLHToShort(byte[] bData) {

        short sRet = (short) ((bData[0] < 0 ? bData[0] + 256 : bData[0]) & 0xFF);
        sRet |= ((short) ((bData[1] < 0 ? bData[1] + 256 : bData[1]) & 0xFF) << 8);

        return sRet;

    }

    /**
     * Byte[] -> Short，与 byteLHToShort(byte[], int) 相同
     * byte[0]->最小字节   byte[1]->最高字节
     *
     * @param data      数据
     * @param nStartNum 开始转short的位置
     * @return Short
     */
    public static short byteLHToShort_feng(byte[] data, int nStartNum) {
        return byteLHToShort(data, nStartNum);
    }

    /**
     * long->byte
     *
     * @param long_value long值，需要转成8字节的byte数组
     * @param to_byte    目标byte数组
     * @param nStartNum  目标数组的起始位置
     * @return 向后移动8个字节，最后位置
     */
    public static int longToLH(long long_value, byte[] to_byte, int nStartNum) {
        byte[] int_byte = longToLH(long_value);
        System.arraycopy(int_byte, 0, to_byte, nStartNum, int_byte.length);
        return nStartNum + int_byte.length;
    }

    /**
     * long->byte[8]
     *
     * @param long_value long值，需要转成8字节的byte数组
     * @return byte[8]
     */
    public static byte[] longToLH(long long_value) {
        byte[] b = new byte[8];
        for (int i = 0, offset = 7; i < 8 && offset >= 0; i++, offset--) {//每次取最低8位
            b[i] = (byte) (long_value & 0xff);
            long_value >>= 8;//每次右移8位
        }
        return b;
    }


    /**
     * byte[8] -> long  For C
     *
     * @param data      数据
     * @param nStartNum 开始转long的位置
     * @return long
     */
    public static long byteLHToLong(byte[] data, int nStartNum) {
        byte[] nData = new byte[20];
        System.arraycopy(data, nStartNum, nData, 0, 8);
        return byteLHToLong(nData);
    }

    /**
     * byte[8] -> long  For C
     *
     * @param bData bytes
     * @return long
     */
    public static long byteLHToLong(byte[] bData) {
        long nRet = 0x00L;
        nRet = (bData[7] < 0 ? (bData[0] + 256) : bData[0]) & 0xFF;//取最低8位
        nRet |= (((long) (bData[6] < 0 ? bData[1] + 256 : bData[1]) & 0xFF) << 8);
        nRet |= (((long) (bData[5] < 0 ? bData[2] + 256 : bData[2]) & 0xFF) << 16);
        nRet |= (((long) (bData[4] < 0 ? bData[3] + 256 : bData[3]) & 0xFF) << 24);
        nRet |= (((long) (bData[3] < 0 ? bData[4] + 256 : bData[4]) & 0xFF) << 32);
        nRet |= (((long) (bData[2] < 0 ? bData[5] + 256 : bData[5]) & 0xFF) << 40);
        nRet |= (((long) (bData[1] < 0 ? bData[6] + 256 : bData[6]) & 0xFF) << 48);
        nRet |= (((long) (bData[0] < 0 ? bData[7] + 256 : bData[7]) & 0xFF) << 56);//取最高8位,然后向左移动56位
        return nRet;
    }


}
