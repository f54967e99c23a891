/*
 * Offers a process-wide instance whose deletes and copies are queued on one worker thread and run
 * in the order submitted, so a copy queued after a delete sees its effect. Each task works on its
 * own copy of the name list, does the file work off the main thread, and posts results to the
 * callback through a main-looper handler. The remaining methods are synchronous helpers for names,
 * lists and storage state.
 */
package com.tencent.qqconnect.tv.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.tencent.device.QLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件工具. Deletes and copies run one after another on a worker thread; their callbacks run on
 * the main thread.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Created lazily on the first getInstance, which is synchronized on the class so two threads
     * cannot create two instances, and with them two worker threads.
     */
    private static FileUtils sInstance;

    /**
     * A single thread, so tasks never overlap, and a slow copy delays every task queued after it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface ReadCB {
        void onResult(String content);
    }

    public interface CopyCompleteListener {
        void onCopyComplete(String file);

        void onCopyFail(String file);
    }

    public static synchronized FileUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FileUtils();
        }
        return sInstance;
    }

    /**
     * Copies the list so that changes the caller makes after queuing do not reach the running
     * task; null gives an empty list.
     */
    public ArrayList<String> cloneList(ArrayList<String> list) {
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /**
     * The name after the last "/".
     */
    public String getOnlyFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no "/", the index is -1 and the whole string is returned: "a/b.txt" gives "b.txt",
        // "b.txt" stays as it is, and "a/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as readable but not writable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes dir/name; cb (may be null) gets the deleted path, or "" if nothing was deleted.
     */
    public void asynDelete(final String dir, final String name, final ReadCB cb) {
        ArrayList<String> names = new ArrayList<>();
        names.add(name);
        asynDelete(dir, names, cb);
    }

    /**
     * Deletes each dir/name; cb (may be null) gets the deleted paths joined by ",".
     */
    public void asynDelete(final String dir, final ArrayList<String> names, final ReadCB cb) {
        final ArrayList<String> list = cloneList(names);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder deleted = new StringBuilder();
                for (String name : list) {
                    File file = new File(dir, name);
                    // Only regular files that were actually removed are reported; directories and
                    // missing names are skipped silently. With names x and y where only y exists,
                    // the result is y's absolute path with no comma.
                    if (file.isFile() && file.delete()) {
                        if (deleted.length() > 0) {
                            deleted.append(',');
                        }
                        deleted.append(file.getAbsolutePath());
                    }
                }
                QLog.d(TAG, 2, "deleted: " + deleted);
                if (cb != null) {
                    // Built on the worker thread and handed to the main thread as an immutable
                    // string.
                    final String result = deleted.toString();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies each srcDir/name to dstDir/name; the listener hears of each file by its name.
     */
    public void asynCopyFiles(final String srcDir, final ArrayList<String> names, final String dstDir,
                              final CopyCompleteListener listener) {
        final ArrayList<String> list = cloneList(names);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (final String name : list) {
                    // A null dstDir fails every name without touching any file; ok is fixed here,
                    // so the posted callback needs no file access.
                    final boolean ok = dstDir != null && copyFile(new File(srcDir, name), new File(dstDir, name));
                    if (listener != null) {
                        // One callback per name, posted in list order.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    listener.onCopyComplete(name);
                                } else {
                                    listener.onCopyFail(name);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private boolean copyFile(File src, File dst) {
        // A missing source, or one that is a directory, fails before any destination folder is
        // created.
        if (!src.isFile()) {
            QLog.e(TAG, 2, "copy: no file " + src);
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing destination, so a copy overwrites it.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            QLog.e(TAG, 2, "copy " + src + " -> " + dst + ": " + e);
            // A half-written destination is removed so that no partial copy is left under the
            // name.
            dst.delete();
            return false;
        } finally {
            // Each stream is closed in its own try, so a failing close of the input still lets the
            // output close.
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
