package com.tencent.httpdns;

import android.content.Context;

import java.util.Properties;

/**
 * Stand-in for the native HttpDNS SDK: keeps what it is given (context, hooks, logger, reporter,
 * supported hosts, BGP IP URL). No socket is hooked; {@link #reportError} plays the native side
 * reporting a resolve failure through the reporter.
 */
public class HttpDNS {
    private static Context sContext;
    private static boolean sConnectHook;
    private static boolean sStrcmpHook;
    private static Logger sLogger;
    private static Reporter sReporter;
    private static String[] sSupportedHosts = new String[0];
    private static String sBGPIPUrl;

    public interface Logger {
        void log(int level, String tag, String msg);
    }

    public interface Reporter {
        void report(int level, String tag, int errCode, String msg, String description, Properties properties);
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static boolean isInit() {
        return sContext != null;
    }

    public static void enableConnectHook() {
        sConnectHook = true;
    }

    public static boolean isConnectHookEnabled() {
        return sConnectHook;
    }

    public static void enableStrcmpHook() {
        sStrcmpHook = true;
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void setReporter(Reporter reporter) {
        sReporter = reporter;
    }

    public static void setSupportedHost(String[] hosts) {
        sSupportedHosts = hosts == null ? new String[0] : hosts.clone();
    }

    public static boolean isSupportedHost(String host) {
        for (String suffix : sSupportedHosts) {
            if (host != null && host.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static String makeBGPIPRequestUrl() {
        return sSupportedHosts.length == 0 ? "" : "http://bgpip" + sSupportedHosts[0] + "/get_ip";
    }

    public static void setBGPIPUrl(String url) {
        sBGPIPUrl = url;
    }

    /** Plays the native side: a resolve of host failed with errCode. */
    public static void reportError(String host, int errCode) {
        if (sLogger != null) {
            sLogger.log(android.util.Log.ERROR, "HttpDNS", "resolve failed: " + host);
        }
        if (sReporter != null) {
            Properties p = new Properties();
            p.setProperty("host", host);
            sReporter.report(android.util.Log.ERROR, "HttpDNS", errCode, "resolve failed", "host=" + host, p);
        }
    }
}
