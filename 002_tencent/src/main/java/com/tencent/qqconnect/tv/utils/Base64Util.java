/*
 * Wraps Android Base64 for Strings and returns null for null input. encode strips the newlines
 * that DEFAULT inserts, so its output is one line; bytes use the platform default charset.
 */
package com.tencent.qqconnect.tv.utils;

import android.util.Base64;

/**
 * Base64工具类
 */

public class Base64Util {

    /**
     * base64均一化调用（防止直接崩溃）
     *
     * @param msg
     * @return
     */
    public static String encode(String msg) {
        if (msg == null) {
            return null;
        }
        String data = Base64.encodeToString(msg.getBytes(), Base64.DEFAULT).replaceAll("\n","");
        return data;
    }

    /**
     * base64均一化调用（防止直接崩溃）
     *
     * @param data
     * @return
     */
    public static String decode(String data) {
        if (data == null) {
            return null;
        }
        String msg = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
        return msg;
    }

}
