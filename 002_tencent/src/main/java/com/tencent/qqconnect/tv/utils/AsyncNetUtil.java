/*
 * Runs a blocking NetUtil GET or POST on a new background thread and hands the response string
 * back to the thread that made the call, through a Handler created there. Each call makes its own
 * Handler and Thread. The Callback fires only for a non-null response, so a failed request
 * produces no callback at all.
 */
package com.tencent.qqconnect.tv.utils;

import android.os.Handler;

/**
 * 异步网络接口
 * <p>
 */

public class AsyncNetUtil {

    /**
     * 异步get
     *
     * @param url
     * @param content
     * @param callback
     */
    public static void get(final String url, final String content, final Callback callback) {
        // The Handler binds to the calling thread's Looper, so get and post must be called from a
        // thread that has one, such as the main thread; the callback then runs on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = NetUtil.doGet(url, content);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            callback.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 异步post
     *
     * @param url
     * @param content
     * @param callback
     */
    public static void post(final String url, final String content, final Callback callback) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = NetUtil.doPost(url, content);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            callback.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }

    public interface Callback {
        void onResponse(String response);
    }

}
