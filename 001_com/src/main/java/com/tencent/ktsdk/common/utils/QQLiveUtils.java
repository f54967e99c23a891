package com.tencent.ktsdk.common.utils;

/**
 * Helpers for the CGI answers.
 */
public class QQLiveUtils {
    private static final String QZ_OUTPUT_PREFIX = "QZOutputJson=";

    /** The JSON inside a "QZOutputJson=...;" answer; any other answer as it is. */
    public static String escapeQZOutputJson(String response) {
        if (response == null) {
            return null;
        }
        String s = response.trim();
        if (s.startsWith(QZ_OUTPUT_PREFIX)) {
            s = s.substring(QZ_OUTPUT_PREFIX.length());
            if (s.endsWith(";")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }
}
