package com.tencent.ads.utility;

import com.tencent.ads.data.CacheHit;

import java.io.File;

/**
 * The local ad video cache (cache/ad_video): where an ad video of a given definition is or would
 * be saved, and how many are there.
 */
public class FileUtils2 {
    private static int hitCount;

    private static File getCacheDir() {
        File dir = new File(Utils.CONTEXT.getCacheDir(), "ad_video");
        dir.mkdirs();
        return dir;
    }

    private static String fileName(String url, String fmt) {
        return Integer.toHexString(String.valueOf(url).hashCode()) + "_" + fmt + ".mp4";
    }

    public static String getSavePath(String url, String fmt) {
        return new File(getCacheDir(), fileName(url, fmt)).getAbsolutePath();
    }

    /** The saved file's path, or null when the video is not cached. */
    public static String getCachePath(String url, String fmt) {
        File file = new File(getCacheDir(), fileName(url, fmt));
        if (file.isFile() && file.length() > 0) {
            hitCount++;
            return file.getAbsolutePath();
        }
        return null;
    }

    /** Cache hits so far, as one entry of the cache report. */
    public static CacheHit getCacheHitCount() {
        return new CacheHit("total", "all", hitCount > 0);
    }

    public static int getTotalNumber() {
        File[] files = getCacheDir().listFiles();
        return files == null ? 0 : files.length;
    }
}
