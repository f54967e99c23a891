package com.tencent.ktsdk.report;

/**
 * Report parameters shared by the report classes.
 */
public class ConstUtils {
    public static boolean isInitReport = false;
    public static String deviceBD = "";
    public static String deviceMD = "";
    public static String mtaAppKey = "";
}
