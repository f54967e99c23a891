/*
 * Writes warning-level log lines: one with the available processor count, one with the calling
 * thread's name and the active thread count.
 */
package com.tencent.mediaplayer;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

/**
 * Logs the CPU and thread situation when playback may lag.
 */
public class CpuInfoUtil {

    private static final String TAG = "CpuInfoUtil";

    public static void outputCpuHZToLog() {
        SDKLog.w(TAG, "processors = " + Runtime.getRuntime().availableProcessors());
    }

    public static void outputThreadInfoToLog() {
        SDKLog.w(TAG, "thread = " + Thread.currentThread().getName() + ", active threads = "
                + Thread.activeCount());
    }
}
