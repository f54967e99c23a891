/*
 * Keeps the ad SDK's log files in the app's files/tad_log directory and reports on them to one
 * shared listener. startFileLog opens a new timestamped file that write appends to until
 * stopFileLog closes it, and SLog calls write for every line. dye turns on logcat output through
 * SLog, checkLogFiles reports the file count, uploadLogFiles posts each file's text from a new
 * thread, and clearLogFiles deletes the files. The writer is guarded by this instance's lock; dye
 * and uploadLogFiles each replace the listener field.
 */
package com.tencent.tad.service.log;

import com.tencent.ads.network.AdNetworkClient;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * The ad SDK's log files under files/tad_log: a file log that SLog lines go to while it is on,
 * "dyeing" (turning on the full log of this device) and the upload of the files to the ad server.
 */
public class LogManager {
    private static final LogManager instance = new LogManager();

    private LogStatusListener listener;
    /**
     * Writer of the current log file, or null while file logging is off; every method that touches
     * it is synchronized on this instance.
     */
    private FileWriter fileLog;

    public static LogManager getInstance() {
        return instance;
    }

    public void setListener(LogStatusListener listener) {
        this.listener = listener;
    }

    private File getLogDir() {
        File dir = new File(Utils.CONTEXT.getFilesDir(), "tad_log");
        // mkdirs returns false when the directory already exists; its result is ignored, so the
        // directory is simply made on first use.
        dir.mkdirs();
        return dir;
    }

    private File[] listLogFiles() {
        File[] files = getLogDir().listFiles();
        // listFiles gives null on an I/O error; an empty array lets callers count and loop without
        // null checks.
        return files == null ? new File[0] : files;
    }

    public void dye(LogStatusListener listener) {
        this.listener = listener;
        // Started and succeeded are both reported synchronously; this method never calls
        // onDyeingFailed.
        if (listener != null) {
            listener.onDyeingStarted();
        }
        SLog.setLogEnable(true);
        if (this.listener != null) {
            this.listener.onDyeingSucceeded();
        }
    }

    public void checkLogFiles() {
        // Reports nothing unless a listener was set by setListener, dye or uploadLogFiles.
        if (listener != null) {
            listener.onLogFileTotal(listLogFiles().length);
            listener.onCheckFinished();
        }
    }

    public synchronized void startFileLog() {
        // A second start while a file is open keeps writing to the current file.
        if (fileLog == null) {
            try {
                // The millisecond timestamp gives each session its own file, named
                // tad_<millis>.log, opened in append mode.
                fileLog = new FileWriter(new File(getLogDir(), "tad_" + System.currentTimeMillis() + ".log"), true);
            } catch (IOException e) {
                // On failure the file log stays off and write drops lines.
                fileLog = null;
            }
        }
    }

    public synchronized void stopFileLog() {
        if (fileLog != null) {
            try {
                fileLog.close();
            } catch (IOException e) {
            }
            // Cleared even when close failed, so the next start opens a fresh file.
            fileLog = null;
        }
    }

    /** Appends one line while the file log is on. */
    public synchronized void write(String tag, String msg) {
        if (fileLog != null) {
            try {
                fileLog.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
                // Flushed after every line so the file holds each line as soon as it is written.
                fileLog.flush();
            } catch (IOException e) {
            }
        }
    }

    /** Posts each log file to the monitor URL on a worker thread, telling the listener per file. */
    public void uploadLogFiles(final LogStatusListener listener) {
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listing is taken once on the worker thread; it includes a file still open
                // for logging, and files made later are left for another run.
                File[] files = listLogFiles();
                String base = ImpressionConfig.getInstance().getMonitorUrl();
                for (int i = 0; i < files.length; i++) {
                    String body = readFile(files[i]);
                    boolean sent = false;
                    // An unreadable file or a null or empty monitor URL makes the file count as
                    // skipped.
                    if (body != null && base != null && base.length() > 0) {
                        try {
                            // A base with a query string gets "&logfile=" appended, one without
                            // gets "?logfile=", followed by the URL-encoded file name, e.g.
                            // "?logfile=tad_5.log".
                            sent = AdNetworkClient.doPost(base + (base.contains("?") ? "&" : "?") + "logfile="
                                    + URLEncoder.encode(files[i].getName(), "UTF-8"), body);
                        } catch (IOException e) {
                            sent = false;
                        }
                    }
                    // Uses the listener passed in rather than the field, which a later call may
                    // replace; i is the file's position in the listing above.
                    if (listener != null) {
                        if (sent) {
                            listener.onLogFileProgress(i, files[i].getName());
                        } else {
                            listener.onLogFileSkipped(i, files[i].getName());
                        }
                    }
                }
            }
        }).start();
    }

    public synchronized void clearLogFiles() {
        for (File file : listLogFiles()) {
            // delete's result is ignored, so a file that cannot be removed stays without notice.
            file.delete();
        }
    }

    private static String readFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length at open time, and the cast assumes the file fits
            // in an int; bytes appended after that are not read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // Stops early at end of stream, so a file that shrank gives only the bytes
                // actually read.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
