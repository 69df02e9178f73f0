package com.lanmerel.femv2.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

//（1）需要以下参数进行v3版本签名：
//        q：待翻译文本（与 sign 的计算相关）；
//        appKey：应用ID；
//        salt：UUID；
//        curtime：当前时间戳（秒，与 sign 的计算相关）；
//        signType：签名版本（v3）；
//        sign：签名。
//
//        （2）其中，待翻译文本 q：待翻译文本为 srcText，如果 srcText 的长度大于 20，则 q 等于 srcText 的前10个字符 + srcText 的长度 + srcText 的后10个字符；如果srcText 的长度小于等于 20，则 q 等于 srcText。
//
//        （3）签名的计算算法如下：
//
//        sign=sha256(appKey+q+salt+curtime+密钥)

public class AuthV3Util {
    /**
     * 添加API统一鉴权相关参数
     * @param appKey 应用ID
     * @param appSecret 应用密钥
     * @param params 请求参数（不包括鉴权相关参数），例如{"q":"apple", "from", "EN"}
     */
    public static void addAuthParams(String appKey, String appSecret, Map<String, String[]> params) throws NoSuchAlgorithmException {
        // The signed text comes from "q", or from "img" when "q" is absent. All values under that
        // key are concatenated in order.
        String[] q = params.get("q");
        if (q == null) {
            q = params.get("img");
        }
        StringBuilder inputQ = new StringBuilder();
        for (String e : q) {
            inputQ.append(e);
        }
        String salt = UUID.randomUUID().toString();

        // Seconds, not milliseconds, as the signing rule above requires.
        String curtime = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = calculateSign(appKey, appSecret, inputQ.toString(), salt, curtime);
        // These fields are added after signing, so they never feed into sign. Existing entries
        // with the same keys are replaced.
        params.put("appKey", new String[]{appKey});
        params.put("salt", new String[]{salt});
        params.put("curtime", new String[]{curtime});
        params.put("signType",new String[]{"v3"});
        params.put("sign", new String[]{sign});
    }

    /**
     * 计算API统一鉴权方法
     * @param appKey 您的应用ID
     * @param appSecret 您的应用密钥
     * @param q 请求内容
     * @param salt 随机值
     * @param curtime 当前时间戳（秒）
     * @return 签名
     */
    public static String calculateSign(String appKey, String appSecret, String q, String salt, String curtime) throws NoSuchAlgorithmException {
        String strSrc = appKey + getInput(q) + salt + curtime + appSecret;
        return encrypt(strSrc);
    }

    private static String encrypt(String strSrc) throws NoSuchAlgorithmException {
        // Bytes are taken in the platform default charset.
        byte[] bt = strSrc.getBytes();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(bt);
        // to HexString
        StringBuilder des = new StringBuilder();
        for (byte b : md.digest()) {
            String tmp = Integer.toHexString(b & 0xFF);
            // Single-digit bytes are padded, e.g. 0x0A becomes "0a", so the hex string is always
            // 64 characters.
            if (tmp.length() == 1) {
                des.append("0");
            }
            des.append(tmp);
        }
        return des.toString();
    }

    private static String getInput(String q) {
        if (q == null) {
            return null;
        }

        int len = q.length();
        // Example: a 26-character text becomes its first 10 characters, then "26", then its last
        // 10. Length counts UTF-16 units.
        return len <= 20 ? q : (q.substring(0, 10) + len + q.substring(len - 10, len));
    }
}
