/*
 * Routes the SDK's log calls either to the native pilog logging module (vspi.Log) or to
 * android.util.Log. A static threshold, sLogLevel, filters every call: a message goes out only
 * when sLogLevel is at least the call's own level. Before a successful initLog, or whenever
 * logClose is set, messages go to logcat instead of the native module. initLog builds an ITable
 * configuration with a console sink in debug mode and a rotating file sink, then marks the module
 * initialized. setRelease and setLevel change the filter later.
 */
package com.tencent.ktsdk.common.log;

import android.util.Log;

import java.io.File;

import vspi.ITable;

public final class TVCommonLog {
    /**
     * Returned when a message is filtered out or only went to logcat because logClose is set; 0
     * means it took the normal path.
     */
    private static final int NOT_SUPPORT = -1;

    public static String GLOABLE_TAG = "UniSDKLog";// sdk 中统一的log tag
    
    /**
     * Set only by a successful initLog; until then messages go to logcat even if the native
     * library loaded.
     */
    private static boolean isLogInitialize = false;
    private static int fileDebugMaxSize = 10 * 1024 * 1024;//默认文件大小 10M
    private static int fileReleaseMaxSize = 2 * 1024 * 1024;//默认文件大小 2M
    private static int memoryMaxSize = 2 * 1024 * 1024;//默认mem大小 2M
    private static int releasefileCount = 2;//默认文件的数量 2个
    /**
     * When true, every logging call writes to logcat and returns NOT_SUPPORT; set by the static
     * block or initLog when pilog cannot be loaded, or by setLogClose.
     */
    private static boolean logClose = false;
    /**
     * Levels grow with verbosity, so with the default INFO (40) d (50) and v (60) are dropped
     * while i (40), w (20) and e (10) pass.
     */
    private static int LOG_DISABLED = 0;
    private static int LOG_ERROR = 10;
    private static int LOG_WARNING = 20;
    private static int LOG_SYSTEM = 30;
    private static int LOG_INFO = 40;
    private static int LOG_DEBUG = 50;
    private static int LOG_VERBOSE = 60;
    private static boolean m_release = true;   // 是否安全过滤(release),默认true.
    private static int sLogLevel = LOG_INFO;//默认是info
    
    private TVCommonLog() {
        
    }

    /**
     * initLog reads fileReleaseMaxSize as file_size and memoryMaxSize as memory_limit, so new
     * sizes only apply if this runs before initLog.
     */
    public static void resetDefaultSize(int filedbg, int filesmall, int memsize) {
        fileDebugMaxSize = filedbg;
        fileReleaseMaxSize = filesmall;
        memoryMaxSize = memsize;
    }

    public static boolean isInit() {
        return isLogInitialize;
    }

    public static String getTag() {
        return GLOABLE_TAG;
    }

    // 设置是对内测试状态, 还是对外发布状态. true 表示对外发布, false表示对内测试状态
    public static void setRelease(boolean release) {
        m_release = release;
        
        // In debug mode the native module is configured again with just a console sink at DEBUG;
        // this does not set isLogInitialize. In release mode only the Java-side filter drops to
        // INFO.
        if (isDebug()) {
            ITable table = ITable.create();
            ITable subtable = ITable.create();
            subtable.setI32("level", LOG_DEBUG);
            table.setTable("Console", subtable);
            vspi.Log.initLogMod(table, 2097152, 0);
            sLogLevel = LOG_DEBUG;
        } else {
            sLogLevel = LOG_INFO;
        }
    }
    
    public static boolean isDebug() {
        return !m_release;
    }

    public static int stopLog() {
        return NOT_SUPPORT;
    }


    /**
     * debug调试信息
     */
    public static int d(String tag, String msg) {
        // The level check comes first, so at the default INFO level a d call returns NOT_SUPPORT
        // before logClose or initialization is consulted.
        if (sLogLevel >= LOG_DEBUG) {
        	if (logClose) {
                android.util.Log.d(tag, msg);
                return NOT_SUPPORT;
            }
        	
            if (isLogInitialize) {
            	vspi.Log.printMessage(null, 0, LOG_DEBUG, tag, msg);
            } else {
                android.util.Log.d(tag, msg);
            }
            return 0;
        }
        return NOT_SUPPORT;
    }

    public static int e(String tag, String msg) {
        if (sLogLevel >= LOG_ERROR) {
            if (logClose) {
                android.util.Log.e(tag, msg);
                return NOT_SUPPORT;
            }
            if (isLogInitialize) {
            	vspi.Log.printMessage(null, 0, LOG_ERROR, tag, msg);
            } else {
                android.util.Log.e(tag, msg);
            }
            return 0;
        }
        return NOT_SUPPORT;
    }

    /**
     * The trace is turned into text and sent through e(tag, msg), so the same routing applies; a
     * null throwable logs nothing and returns NOT_SUPPORT.
     */
    public static int e(String tag, Throwable tr) {
        if (sLogLevel >= LOG_ERROR && tr != null) {
            return e(tag, android.util.Log.getStackTraceString(tr));
        }
        return NOT_SUPPORT;
    }

    public static int e(String tag, String msg, Throwable tr) {
        // A null throwable drops msg as well; otherwise message and trace are joined by a newline.
        if (sLogLevel >= LOG_ERROR && tr != null) {
            return e(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
        return NOT_SUPPORT;
    }
    
    /**
     * verbose Logging
     */
    public static int v(String tag, String msg) {
        if (sLogLevel >= LOG_VERBOSE) {
            if (logClose) {
                android.util.Log.v(tag, msg);
                return NOT_SUPPORT;
            }
            if (isLogInitialize) {
            	vspi.Log.printMessage(null, 0, LOG_VERBOSE, tag, msg);
            } else {
                android.util.Log.v(tag, msg);
            }
            return 0;
        }
        return NOT_SUPPORT;
    }

    /**
     * Information Logging: 普通的信息
     */
    public static int i(String tag, String msg) {
        if (sLogLevel >= LOG_INFO) {
        	
            if (logClose) {
                android.util.Log.i(tag, msg);
                return NOT_SUPPORT;
            }
            
            if (isLogInitialize) {
            	vspi.Log.printMessage(null, 0, LOG_INFO, tag, msg);
            } else {
                android.util.Log.i(tag, msg);
            }
            return 0;
        }
        return NOT_SUPPORT;
    }

    /**
     * warning Logging
     */
    public static int w(String tag, String msg) {
        if (sLogLevel >= LOG_WARNING) {
            if (logClose) {
                android.util.Log.w(tag, msg);
                return NOT_SUPPORT;
            }
            if (isLogInitialize) {
            	vspi.Log.printMessage(null, 0, LOG_WARNING, tag, msg);
            } else {
                android.util.Log.w(tag, msg);
            }
            return 0;
        }
        return NOT_SUPPORT;
    }
    
    // 动态设置日志输出的级别
    public static int setLevel(int level) {
    	// Before a successful initLog the level is left unchanged, yet 0 is still returned.
    	if(isLogInitialize) {
    	    sLogLevel = level;
    		vspi.Log.setLevel(level);  
    	}
    	return 0;
    }
    
    public static native int setLevelNative(int level);

    static {
        // Runs on first use of the class, before any logging call; the link error is caught so the
        // class still loads and falls back to logcat.
        try {
            System.loadLibrary("pilog");
            logClose = false;
        } catch (UnsatisfiedLinkError e) {
            logClose = true;
            android.util.Log.e(GLOABLE_TAG, "load pilog so failed.");
        }
    }
    
    public static void setLogClose(boolean close) {
        TVCommonLog.logClose = close;
        // Goes through i(), so with close true the confirmation itself lands in logcat.
        i("TVCommonLog", "setLogClose, isClose: " + close);
    }
    
    public static void initLog(String path, String tag,  boolean isDebugVersion) {
        // Tag and release mode are set outside the try, so they hold even if native setup fails.
        TVCommonLog.GLOABLE_TAG = tag;
        TVCommonLog.m_release = !isDebugVersion;
        try {
        	   ITable table = ITable.create();
            // The native side is opened at DEBUG, but sLogLevel filters first, so in release mode
            // debug messages never reach it.
            table.setI32("global_level", LOG_DEBUG);// 全局默认输出调试级别
            table.setI64("memory_limit", memoryMaxSize);
            table.setI32("port", 10002);		
            // Only debug mode gets a console sink and raises sLogLevel to DEBUG; in release
            // sLogLevel keeps its current value.
            if(isDebug()) {
            	ITable subtable=ITable.create();
            	subtable.setI32("level", LOG_DEBUG);
            	table.setTable("Console", subtable);
            	sLogLevel = LOG_DEBUG;
            }
            ITable subtable=ITable.create();
            // The file sink logs at DEBUG or INFO, keeps up to releasefileCount files (default 2)
            // of fileReleaseMaxSize bytes each, under the directory below.
            if (isDebug()) {
            	subtable.setI32("level", LOG_DEBUG);
            } else {
            	subtable.setI32("level", LOG_INFO);
            }
            subtable.setI64("file_size", fileReleaseMaxSize);
           
            File file = new File(path);
            if(!file.exists()) {
                file.mkdirs(); // 创建路径
            }
           
            // 保证所有的权限都可读写
            file.setReadable(true, false);
            // With ownerOnly false, these three calls and the setReadable call above grant the
            // permission to all users, not just the owner.
            file.setWritable(true, false);
            file.setExecutable(true, false);
            String localPath = file.getAbsolutePath();
            subtable.setString("path", localPath);
            subtable.setI32("file_count", releasefileCount);
            table.setTable("RobinFile", subtable);
            android.util.Log.i(GLOABLE_TAG, "initialize log moduel. path = " + localPath);
            boolean success = vspi.Log.initLogMod(table, 2097152, 0);
            // On failure isLogInitialize stays false, so later messages keep going to logcat.
            if (!success) {
            	android.util.Log.i(GLOABLE_TAG, "unable to initialize log moduel. isLogInitialize = " + isLogInitialize);
            } else {
                isLogInitialize = true;
                android.util.Log.i(GLOABLE_TAG, "initialize log moduel. isLogInitialize = " + isLogInitialize);
            }
        } catch (UnsatisfiedLinkError e) {
            // From here on every call goes to logcat until setLogClose(false) is called.
            logClose = true;
            android.util.Log.e(GLOABLE_TAG, "load pilog so failed, print log to logcat only.");
        }
    }
}
