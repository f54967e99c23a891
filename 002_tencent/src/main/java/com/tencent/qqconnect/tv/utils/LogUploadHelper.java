/*
 * Starts one logcat child process limited to this process and a daemon thread that copies each of
 * its lines into an appending file under the app's files/log folder. The writer is a static shared
 * between that thread and flush(), and the class lock guards both. Lines reach the file only when
 * the buffer fills or flush() is called, so callers flush before they read or collect the file.
 */
package com.tencent.qqconnect.tv.utils;

import android.content.Context;
import android.os.Process;

import com.tencent.device.QLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes this process's log (logcat) to files/log/&lt;date&gt;_&lt;pid&gt;.log, so that it can be
 * collected later. flush() pushes what is buffered to the file.
 */
public class LogUploadHelper {

    private static final String TAG = "LogUploadHelper";

    /**
     * Set once by initWriteLogToFile. It is written by the reader thread and flushed by flush(),
     * always under the class lock.
     */
    private static BufferedWriter sWriter;
    private static Thread sThread;

    public static synchronized void initWriteLogToFile(Context context) {
        // Only one capture runs per process. If an exception stops setup before sThread is
        // assigned, a later call tries again.
        if (sThread != null || context == null) {
            return;
        }
        try {
            // "-v time" prefixes each line with its timestamp. "--pid" keeps only this process's
            // lines.
            final java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid()});
            File dir = new File(context.getFilesDir(), "log");
            dir.mkdirs();
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + Process.myPid() + ".log";
            // Append mode, so reopening a file with the same name adds to it instead of truncating
            // it.
            sWriter = new BufferedWriter(new FileWriter(new File(dir, name), true));
            sThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Same lock as the synchronized static methods, so flush() never runs
                            // in the middle of a line and its newline.
                            synchronized (LogUploadHelper.class) {
                                sWriter.write(line);
                                sWriter.newLine();
                            }
                        }
                    } catch (Exception e) {
                        QLog.e(TAG, 2, "log reader: " + e);
                    }
                }
            }, "LogUploadHelper");
            // A daemon thread does not keep the process alive. The loop ends when logcat closes
            // its output.
            sThread.setDaemon(true);
            sThread.start();
        } catch (Exception e) {
            QLog.e(TAG, 2, "initWriteLogToFile: " + e);
        }
    }

    public static synchronized void flush() {
        if (sWriter != null) {
            try {
                sWriter.flush();
            } catch (Exception e) {
                QLog.e(TAG, 2, "flush: " + e);
            }
        }
    }
}
