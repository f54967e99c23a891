package com.tencent.stat;

/**
 * Stand-in for the MTA statistics SDK's StatConfig: keeps the debug switch.
 */
public class StatConfig {
    private static boolean sDebug = false;

    public static void setDebugEnable(boolean debug) {
        sDebug = debug;
    }
}
