/*
 * Reads CPU, ABI and memory figures from the runtime, the cpufreq sysfs file, Build and
 * ActivityManager. It combines core count and memory into a three-step player level.
 * getMemorySize, and so getPlayerLevel, need Utils.CONTEXT set.
 */
package com.tencent.tads.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.ads.utility.Utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Hardware facts shown on the ad debug screen.
 */
public class HardwareUtils {
    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Max frequency of cpu0 in kHz, or 0 when the system does not tell. */
    public static long getCpuFreq() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            // A missing file, an empty file where readLine gives null, or text that is not a
            // number all land in the catch and give 0.
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String getCpuArch() {
        // The first ABI is the device's preferred one; an empty array gives the empty string.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** Total memory in bytes. */
    public static long getMemorySize() {
        ActivityManager am = (ActivityManager) Utils.CONTEXT.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** 1 low, 2 middle, 3 high, from cores and memory. */
    public static int getPlayerLevel() {
        int cores = getCpuCores();
        long memory = getMemorySize();
        // The long literal keeps 2 GiB (2147483648 bytes) from overflowing int. For example, 4
        // cores with 3 GiB give 3, 8 cores with 1.5 GiB give 2, and 1 core gives 1 whatever the
        // memory.
        if (cores >= 4 && memory >= 2L * 1024 * 1024 * 1024) {
            return 3;
        } else if (cores >= 2) {
            return 2;
        }
        return 1;
    }
}
