/*
 * Hashes a string with MD5 and returns 32 lowercase hex digits, or an empty string for null or
 * empty input or when no MD5 digest can be obtained.
 */
package com.mirerix.edu.tools;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * md5摘要加密 该方法不可逆
     *
     * @param key 需要加密的字符串
     * @return 摘要字符串
     */
    public static String digest(String key) {
        if (key == null || "".equals(key)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to one byte, which keeps only its low eight bits; no charset encoding
        // is applied.
        char keys[] = key.toCharArray();
        byte[] tmp = new byte[keys.length];
        for (int i = 0; i < keys.length; i++) {
            tmp[i] = (byte) keys[i];
        }
        byte[] output = md5.digest(tmp);
        StringBuilder hs = new StringBuilder();
        for (int i = 0; i < output.length; i++) {
            int v = output[i] & 0xFF;
            // Pads with a leading zero so each byte gives exactly two hex digits, e.g. 0x0A
            // becomes "0a".
            if (v < 16) {
                hs.append("0");
            }
            hs.append(Integer.toHexString(v));
        }
        return hs.toString();

    }
}
