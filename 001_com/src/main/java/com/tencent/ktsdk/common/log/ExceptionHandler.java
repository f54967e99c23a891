/*
 * Serves as an uncaught-exception handler that first writes the thread name and the stack trace to
 * a new file in the crash folder. It then passes the same exception on to the handler that was the
 * default when this one was built.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception into the crash log folder, then hands it to the handler that was in
 * place before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String mCrashPath;
    private final String mTag;
    private final Thread.UncaughtExceptionHandler mPrevious;

    public ExceptionHandler(Context context, String crashPath, String tag) {
        mCrashPath = crashPath;
        mTag = tag;
        // Read at construction, so the handler called afterwards is whichever was the default
        // then; it may be null, and then nothing is chained.
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(mCrashPath);
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")));
            writer.println(mTag + " crash in thread " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e(mTag, "write crash log failed: " + e.toString());
        }
        // Runs even when the crash file could not be written, since a write failure is only
        // logged, so the usual crash handling is kept.
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }
}
