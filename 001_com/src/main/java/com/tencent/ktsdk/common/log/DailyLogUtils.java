package com.tencent.ktsdk.common.log;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its daily log and its crash logs.
 */
public class DailyLogUtils {
    public static String getDailyLogPath(Context context) {
        return new File(context.getFilesDir(), "unisdk" + File.separator + "log").getAbsolutePath();
    }

    public static String getCrashLogPath(Context context) {
        return new File(context.getFilesDir(), "unisdk" + File.separator + "crash").getAbsolutePath();
    }
}
