/*
 * Static helpers that turn a string into an uppercase hexadecimal MD5 digest: isEmpty guards the
 * input, MD5 hashes the string's bytes in the platform default charset, and byte2hexStr renders
 * the digest as two characters per byte.
 */
package com.lanmerel.rong_yun_server;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    /**
     * 判断字符串是否为空
     * @param string 需要判断的字符串
     * @return 是否为空字符串
     */
    static boolean isEmpty(String string) {
        return string == null || string.length() < 1;
    }

    /** 计算字符串的 MD5 摘要 */
    static byte[] MD5(String s) {
        // Null or "" gives null instead of a digest, and byte2hexStr then also returns null.
        if (isEmpty(s)) {
            return null;
        }
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(s.getBytes());
            return mdInst.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 字节数组转换成十六进制字符串 */
    static String byte2hexStr(byte[] bytes) {
        if (bytes == null || bytes.length < 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // %02X pads to two digits and prints a negative byte as unsigned, e.g. 10 becomes "0A"
            // and -1 becomes "FF", so a 16-byte digest yields 32 characters.
            sb.append(String.format("%02X", aByte));
        }
        return sb.toString();
    }
}
