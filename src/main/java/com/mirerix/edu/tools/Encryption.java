package com.mirerix.edu.tools;

public class Encryption {

    /**
     * Lower-case hex MD5 of text, as MD5Util.digest computes it.
     */
    public static String encrypByMD5(String text) {
        return MD5Util.digest(text);
    }
}
