package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the video player SDK's main-thread poster: runs a task on the main looper.
 */
public class MainThreadPoster {
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
