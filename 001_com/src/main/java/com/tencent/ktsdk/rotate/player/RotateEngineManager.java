/*
 * Runs every request passed to get on one shared worker thread, so requests run one at a time in
 * the order they were submitted. Each request opens an HTTP connection to the request's URL. A 200
 * answer is read fully and decoded as UTF-8 text. Any other status becomes a RespErrorData with
 * that status, and any exception becomes one with code -1. Exactly one callback per request is
 * then posted to the main looper. The manager is a lazily created process-wide singleton holding
 * one AppEngine, so all callers share that single worker queue.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.rotate.util.RespErrorData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the carousel's requests on one worker thread and hands each answer to its handler on the
 * main thread. An HTTP status other than 200 or a failed connection is a failure with that
 * status (or -1) as the code.
 */
public class RotateEngineManager {
    private static final String TAG = "RotateEngineManager";
    /**
     * Applied to both connecting and reading. A stalled server ends in a timeout exception, which
     * the catch below reports as code -1, instead of holding the queue.
     */
    private static final int TIMEOUT_MS = 10000;
    private static RotateEngineManager sInstance;

    private final AppEngine mAppEngine = new AppEngine();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized RotateEngineManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RotateEngineManager();
        }
        return sInstance;
    }

    public AppEngine getAppEngine() {
        return mAppEngine;
    }

    public static class AppEngine {
        /**
         * With a single thread, a slow request delays every later one. The daemon flag keeps the
         * worker from holding the process open.
         */
        private final ExecutorService mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "RotateEngine");
                t.setDaemon(true);
                return t;
            }
        });

        /**
         * Returns at once. Later, the handler gets either onSuccess(body, false) or onFailure on
         * the main thread, never both.
         */
        public void get(final RotateDataStringRequest request, final RotateAppResponseHandler<String> handler) {
            mWorker.execute(new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    RespErrorData error = null;
                    HttpURLConnection http = null;
                    try {
                        http = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                        http.setConnectTimeout(TIMEOUT_MS);
                        http.setReadTimeout(TIMEOUT_MS);
                        // This call performs the request. A connection failure throws here and
                        // ends in the catch with code -1.
                        int code = http.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            // Every status except 200 is a failure, including other 2xx such as
                            // 204. In that case the body is never read.
                            error = new RespErrorData(code, http.getResponseMessage());
                        } else {
                            InputStream in = http.getInputStream();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                            in.close();
                            // The bytes are decoded only after all chunks are collected, so a
                            // multi-byte UTF-8 character split across two 4096-byte reads still
                            // decodes whole.
                            body = out.toString("UTF-8");
                        }
                    } catch (Exception e) {
                        TVCommonLog.e(TAG, "get " + request.getUrl() + " failed: " + e);
                        // String.valueOf turns a null exception message into the text "null", so
                        // the failure always carries a message.
                        error = new RespErrorData(-1, String.valueOf(e.getMessage()));
                    } finally {
                        if (http != null) {
                            // Runs whether the read succeeded or threw, so every opened connection
                            // is released.
                            http.disconnect();
                        }
                    }
                    // Copied into final locals so the main-thread Runnable can capture the
                    // outcome.
                    final String result = body;
                    final RespErrorData failure = error;
                    // Posting to the main looper puts every handler callback on the UI thread, in
                    // the order the requests finished.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                handler.onFailure(failure);
                            } else {
                                handler.onSuccess(result, false);
                            }
                        }
                    });
                }
            });
        }
    }
}
