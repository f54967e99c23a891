/*
 * Builds one upload body from the files in the daily log folder and then the crash log folder,
 * POSTs it to the log path on the host ConfigDataMng gives, and reports the result to the
 * listener. reportLogByManual runs upload on a new thread, and upload calls collect once per
 * folder. The whole body sits in memory before the connection opens. Success means an HTTP 200
 * answer whose JSON has result.ret equal to 0.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Uploads the daily log and the crash logs to the log server, on a thread of its own, and tells
 * the listener whether the server took them.
 */
public class DailyLogUpload {
    private static final String TAG = "DailyLogUpload";
    private final TvTencentSdk.OnLogUploadListener mListener;

    public DailyLogUpload(TvTencentSdk.OnLogUploadListener listener) {
        mListener = listener;
    }

    /**
     * Each call starts a new thread, so the network work stays off the caller's thread; the
     * listener is then called on that worker thread, not on the caller's.
     */
    public void reportLogByManual() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = upload();
                TVCommonLog.i(TAG, "reportLogByManual, success: " + ok);
                if (mListener != null) {
                    mListener.onLogUpload(ok);
                }
            }
        }).start();
    }

    private boolean upload() {
        // Without a context neither log folder can be found, so the upload fails at once with
        // false and no request is sent.
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return false;
        }
        String host = ConfigDataMng.getInstance().getHost();
        HttpURLConnection http = null;
        BufferedReader reader = null;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Daily logs go in before crash logs; a folder that does not exist adds nothing, so an
            // empty body can still be sent.
            collect(new File(DailyLogUtils.getDailyLogPath(context)), body);
            collect(new File(DailyLogUtils.getCrashLogPath(context)), body);
            String url = "https://" + host + "/pivos-tvbin/log/upload_log?format=json&guid="
                    + TvTencentSdk.getmInstance().getGuid() + "&Q-UA=" + MtaSdkUtils.genSelfMtaQUA(context, true, "");
            http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = http.getOutputStream();
            body.writeTo(out);
            out.close();
            // Any status other than 200 counts as failure without the body being read.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            http.disconnect();
            // A body such as {"result":{"ret":0}} gives true and any other ret gives false; a
            // missing key or text that is not JSON throws, ends in the catch, and gives false.
            return new JSONObject(sb.toString()).getJSONObject("result").getInt("ret") == 0;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "upload, ex: " + e.toString());
            return false;
        } finally {
            // The reader and the connection are released on every exit, including the early false
            // for a non-200 status and the catch.
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ignored) {
                }
            }
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * Appends each plain file of dir as a line "== name" followed by its raw bytes; for example,
     * a.log holding x adds "== a.log\nx". Subfolders are skipped, and files come in whatever order
     * listFiles returns.
     */
    private static void collect(File dir, ByteArrayOutputStream body) throws java.io.IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            body.write(("== " + file.getName() + "\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
        }
    }
}
