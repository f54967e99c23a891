/*
 * Keeps an estimate of the server clock in seconds. getServerTimeInfo sends a HEAD request to the
 * config host on a new thread and records the Date header with the local time it was read.
 * getServerTime adds the local time passed since that reading. Until a reading succeeds
 * getServerTime returns 0, so callers must treat 0 as unknown. Both fields are set and read under
 * the instance lock, so a reader never pairs a server time with the wrong local time.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Server time, taken from the Date header of the config server, and the span between
 * foreground-app reports.
 */
public class ServerTimeHelper {
    private static final String TAG = "ServerTimeHelper";
    private static final int REPORT_SPAN_MINUTES = 30;
    private static ServerTimeHelper mInstance = null;
    private long mServerTime = 0;   // seconds at mLocalTime
    /**
     * Local time in milliseconds at which mServerTime was recorded.
     */
    private long mLocalTime = 0;

    public static synchronized ServerTimeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ServerTimeHelper();
        }
        return mInstance;
    }

    public int getSpanTime() {
        return REPORT_SPAN_MINUTES;
    }

    public synchronized long getServerTime() {
        if (mServerTime == 0) {
            return 0;
        }
        // With mServerTime 1000000 and 90500 ms passed, this gives 1000000 + 90 = 1000090; integer
        // division drops the 500 ms.
        return mServerTime + (System.currentTimeMillis() - mLocalTime) / 1000;
    }

    public void getServerTimeInfo() {
        final String host = ConfigDataMng.getInstance().getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only headers are needed, so HEAD avoids a body; getResponseCode makes the
                    // request happen before getDate reads the header.
                    HttpURLConnection http = (HttpURLConnection) new URL("https://" + host + "/").openConnection();
                    http.setConnectTimeout(10000);
                    http.setReadTimeout(10000);
                    http.setRequestMethod("HEAD");
                    http.getResponseCode();
                    long date = http.getDate();
                    http.disconnect();
                    // getDate gives 0 when the answer has no Date header, and then the previous
                    // reading is kept.
                    if (date > 0) {
                        synchronized (ServerTimeHelper.this) {
                            mServerTime = date / 1000;
                            mLocalTime = System.currentTimeMillis();
                        }
                    }
                } catch (Exception e) {
                    TVCommonLog.e(TAG, "getServerTimeInfo, ex: " + e.toString());
                }
            }
        }).start();
    }
}
