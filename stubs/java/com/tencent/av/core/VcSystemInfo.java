package com.tencent.av.core;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stands in for the audio/video engine's system info helper: device and CPU names sent with the
 * engine's init.
 */
public class VcSystemInfo {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** The "Hardware" (or "model name") line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCPUName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (IOException e) {
            // no cpuinfo on this host
        }
        return Build.HARDWARE;
    }
}
