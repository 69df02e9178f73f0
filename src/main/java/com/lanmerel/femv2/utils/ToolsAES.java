/*
 * Encrypts and decrypts byte arrays with AES and a caller-supplied key, using the provider's
 * default mode and padding for the bare "AES" name. decrypt adds one special case for input whose
 * length is a whole number of 16-byte blocks.
 */
package com.lanmerel.femv2.utils;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES对称式加密解密。
 */
public class ToolsAES {
    private static final String ALGORITHM = "AES";  //加密算法。

    private static byte[] Complement = new byte[]{0x50, 0x53, (byte) 0xAA, (byte) 0x9E, 0x37, (byte) 0x8F, (byte) 0xF5, 0x5C, 0x25, 0x20, 0x07, (byte) 0xA8, (byte) 0x89, 0x79, 0x58, 0x59,};

    /**
     * 加密
     *
     * @param content
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] encrypt(byte[] content, byte[] key) throws Exception {
        // 创建密钥
        SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
        // 根据指定算法ALGORITHM自成密码器
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // 初始化
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // 加密
        byte[] encrypted = cipher.doFinal(content);

        return encrypted;
    }

    /**
     * 解密
     * 数据长度为16的整数倍时，先在末尾补上Complement块再解密。
     *
     * @param content
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decrypt(byte[] content, byte[] key) throws Exception {
        // 创建密钥
        SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
        // 根据指定算法ALGORITHM自成密码器
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // 初始化
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        byte[] decrypted = null;

        // When the length is a multiple of 16, the fixed 16-byte Complement block is appended so
        // the cipher sees one more block; other lengths go to the cipher unchanged.
        if ((content.length % 16) == 0) {
            // Allocating exactly content.length + 16 means the two puts fill the buffer and
            // array() returns it with no spare bytes.
            ByteBuffer buffer = ByteBuffer.allocate(content.length + 16);
            buffer.put(content);
            buffer.put(Complement);
            decrypted = cipher.doFinal(buffer.array());
        } else {
            // 解密
            decrypted = cipher.doFinal(content);
        }


        // Cipher exceptions, including those for key lengths AES rejects, propagate to the caller.
        return decrypted;
    }


}
