/*
 * File-system helpers for the SDK that mostly take plain path strings and treat a null path as
 * nothing to do. Moving a file and copying an asset both end in the private copy loop, which
 * streams 8 KB at a time into a new output file. Copying an asset also needs programStart to have
 * stored the application context first; without it the copy returns false.
 */
package com.tencent.qqmusicsdk.utils;

import android.content.Context;
import android.net.Uri;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the SDK.
 */
public class Util4File {

    private static final String TAG = "Util4File";
    private static Context sContext;

    public static void programStart(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isExists(String path) {
        // An empty path gives false without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static String addPathEndSeparator(String path) {
        if (path == null) {
            return null;
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static String delPathEndSeparator(String path) {
        if (path == null) {
            return null;
        }
        // At least one character is kept, so "/" stays "/", and "a//" loses one separator per pass
        // and becomes "a".
        while (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file, so a missing file and an empty file look the
        // same here.
        return path == null ? 0 : new File(path).length();
    }

    public static boolean mkDirs(String dir) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        // An existing directory counts as success; mkdirs alone returns false when the folder is
        // already there.
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * Deletes the files directly inside dir.
     */
    public static void clearFolderFile(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders and their contents are left alone, and the result of each delete is
            // ignored.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Moves srcPath to destDir/destName.
     */
    public static boolean cutGeneralFile(String srcPath, String destDir, String destName) throws IOException {
        mkDirs(destDir);
        File src = new File(srcPath);
        File dest = new File(addPathEndSeparator(destDir) + destName);
        // renameTo can fail, for example across file systems; the fallback copies the bytes to
        // dest and then deletes the source.
        if (src.renameTo(dest)) {
            return true;
        }
        java.io.FileInputStream in = new java.io.FileInputStream(src);
        try {
            copy(in, dest);
        } finally {
            in.close();
        }
        // The result is only whether the source was deleted; if that fails, the file exists both
        // at dest and at srcPath.
        return src.delete();
    }

    /**
     * The file type (extension) of the path of a URL, or "" if it has none.
     */
    public static String getUrlType(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash: "/a.b/c" gives slash 4 and dot 2, so "";
        // "/song.mp3" gives "mp3".
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /**
     * Copies the asset assetName to destDir/destFileName; false if the asset is missing.
     */
    public static boolean copyAssetLib(String assetName, String destFileName, String destDir) {
        if (sContext == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = sContext.getAssets().open(assetName);
            mkDirs(destDir);
            copy(in, new File(addPathEndSeparator(destDir) + destFileName));
            return true;
        } catch (IOException e) {
            // A missing asset and a failed write both end here and give false.
            SDKLog.e(TAG, "copyAssetLib " + assetName + ": " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SDKLog.e(TAG, e);
                }
            }
        }
    }

    private static void copy(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the stream; the loop also stops on a read of 0.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // The output is closed even when a read or write fails, and in that case dest may be
            // left partly written.
            out.close();
        }
    }
}
