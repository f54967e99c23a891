package com.tencent.ads.network;

import android.text.TextUtils;

import com.tencent.ads.data.AdParams;
import com.tencent.ads.service.ReportEvent;
import com.tencent.tads.main.SLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * HTTP of the ad SDK: the ad XML request, report pings (GET) and posts, and click URLs.
 */
public class AdNetworkClient {
    private static final String TAG = "AdNetworkClient";
    private static final int TIMEOUT = 10000;

    /**
     * GETs the ad XML. The params carry the base URL as their ad id and the query as their
     * extras. Null when the server can't be reached or its answer is not XML.
     */
    public static Document fetchDocument(AdParams params) {
        String url = appendQuery(params.getAdId(), params.getExtras());
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            InputStream in = conn.getInputStream();
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            SLog.e(TAG, "fetchDocument " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String appendQuery(String url, Map<String, String> query) {
        if (TextUtils.isEmpty(url) || query == null || query.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean first = !url.contains("?");
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            sb.append(first ? '?' : '&');
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** Sends a report: its post data when it has some, else a GET of its URL. */
    public static boolean doReport(ReportEvent event) {
        if (event == null) {
            return false;
        }
        if (!TextUtils.isEmpty(event.getPostData())) {
            return doPost(event.getUrl(), event.getPostData());
        }
        return doGet(event.getUrl());
    }

    public static boolean doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            int code = conn.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            SLog.e(TAG, "doGet " + url + ": " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean doPost(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            SLog.e(TAG, "doPost " + url + ": " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The click URL with the report info and request id added, so the click server can count the
     * click before it sends the user on to the landing page.
     */
    public static String buildClickUrl(String url, String reportBasicInfo, boolean withInfo, String requestId) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        if (withInfo && !TextUtils.isEmpty(reportBasicInfo)) {
            sb.append(sep).append(reportBasicInfo);
            sep = '&';
        }
        if (!TextUtils.isEmpty(requestId)) {
            sb.append(sep).append("requestid=").append(encode(requestId));
        }
        return sb.toString();
    }
}
