package com.lanmerel.femv2.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of text. The IM server API signs each request with the SHA-1 of
 * appSecret + nonce + timestamp, hex-encoded by the caller.
 */
public class Hash {

    /**
     * SHA-1 of the UTF-8 bytes of str (20 bytes).
     */
    public static byte[] sha1(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return digest.digest(str.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
