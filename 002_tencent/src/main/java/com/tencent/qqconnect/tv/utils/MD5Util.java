package com.tencent.qqconnect.tv.utils;

import java.security.MessageDigest;

/**
 * MD5 of a string, as 32 lower-case hex digits (used as a cache file name).
 */
public class MD5Util {

    public static String getMD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
