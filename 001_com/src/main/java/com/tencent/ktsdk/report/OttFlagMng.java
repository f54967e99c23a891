/*
 * Asks the config server for this box's OTT flag and for the span to wait before asking again,
 * then hands both to GuidDataMng.fetchOttFlag. The flag starts from the value kept under
 * box_ott_flag (1 when none is kept) and the span from RETRY_SPAN. Only an answer that parses and
 * has ret 0 replaces them. The request runs on the calling thread and can block up to both
 * 10-second timeouts, so it must not be called on the main thread.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches the box's OTT flag from the config server and hands it to GuidDataMng, which keeps it
 * and schedules the next fetch. Without an answer the kept flag is handed on and the next fetch is
 * an hour later.
 */
public class OttFlagMng {
    private static final String TAG = "OttFlagMng";
    /**
     * Also the span used when an answer with ret 0 carries no span field.
     */
    private static final int RETRY_SPAN = 3600;

    public void getOttFlag(Context context) {
        int flag = MtaSdkUtils.getIntForKey(context, "box_ott_flag", 1);
        int span = RETRY_SPAN;
        String host = ConfigDataMng.getInstance().getHost();
        // With no config host nothing is requested, but the kept flag and the default span are
        // still handed on below.
        if (!TextUtils.isEmpty(host)) {
            try {
                // The QUA is URL-encoded as a whole so its '&' and '=' do not split the query
                // string; the guid goes in as it is.
                String url = "https://" + host + "/pivos-tvbin/auth/get_ott_flag?format=json&guid="
                        + GuidDataMng.getBoxGuid() + "&Q-UA=" + MtaSdkUtils.genSelfMtaQUA(context, true, "");
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                try {
                    http.setConnectTimeout(10000);
                    http.setReadTimeout(10000);
                    if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } finally {
                            reader.close();
                        }
                        JSONObject json = new JSONObject(sb.toString());
                        // Missing result, ret, data or ott_flag fields throw, land in the catch
                        // and keep the defaults; a nonzero ret keeps them too.
                        if (json.getJSONObject("result").getInt("ret") == 0) {
                            JSONObject data = json.getJSONObject("data");
                            flag = data.getInt("ott_flag");
                            span = data.optInt("span", RETRY_SPAN);
                        }
                    }
                } finally {
                    // disconnect runs in finally, so the connection is released even when reading
                    // or parsing fails.
                    http.disconnect();
                }
            } catch (Exception e) {
                TVCommonLog.e(TAG, "getOttFlag, ex: " + e.toString());
            }
        }
        // Called whether the fetch worked or not, so the next fetch is always scheduled.
        GuidDataMng.getInstance().fetchOttFlag(flag, span);
    }
}
