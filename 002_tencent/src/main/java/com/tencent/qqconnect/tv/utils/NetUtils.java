package com.tencent.qqconnect.tv.utils;

/**
 * Fetches a text (for example a lyric file) on a worker thread. The listener runs on that
 * worker thread and gets null on failure.
 */
public class NetUtils {

    public interface GetStringDataListener {
        void onResult(String data);
    }

    public static void getStringData(final String url, final GetStringDataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = NetUtil.doGet(url, null);
                if (listener != null) {
                    listener.onResult(data);
                }
            }
        }, "NetUtils").start();
    }
}
