/*
 * Both public calls build one HttpURLConnection request with 10 s connect and read timeouts, send
 * the UTF-8 body for POST, and read the whole 2xx answer into memory. The answer is then decoded
 * to text, and every error is logged and turned into null. The connection is disconnected on every
 * path.
 */
package com.tencent.qqconnect.tv.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tencent.device.QLog;

/**
 * 同步网络请求: the body of the answer as text, null on any failure (including a status other
 * than 2xx).
 */
public class NetUtil {

    private static final String TAG = "NetUtil";
    /**
     * Applied separately to connecting and to each read, so a slow answer can take longer than 10
     * s in total.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Matches only a declaration at the very first byte of the body, read from its first 100
     * bytes.
     */
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)[\"']");
    /**
     * Takes the value up to ";" or whitespace, so "text/xml; charset=GBK" gives GBK.
     */
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);

    /**
     * GET; a non-empty content is the query string.
     */
    public static String doGet(String url, String content) {
        if (content != null && content.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + content;
        }
        return request(url, "GET", null);
    }

    /**
     * POST with content as the body.
     */
    public static String doPost(String url, String content) {
        // A null content becomes an empty body, so POST always opens the output stream while GET,
        // with a null body, never does.
        return request(url, "POST", content == null ? "" : content);
    }

    private static String request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Sends the request and reads the status. Redirects or errors outside 200–299 give
            // null without reading the body.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                QLog.e(TAG, 2, method + " " + url + " answered " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return decode(bytes.toByteArray(), conn.getContentType());
        } catch (Exception e) {
            QLog.e(TAG, 2, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on success, on a non-2xx answer and on an exception alike.
                conn.disconnect();
            }
        }
    }

    /**
     * The charset of an XML declaration wins (lyric files are GB2312), then the Content-Type's,
     * then UTF-8.
     */
    private static String decode(byte[] data, String contentType) throws Exception {
        String charset = "UTF-8";
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                // Quotes are stripped, so charset="gbk" gives gbk.
                charset = m.group(1).replace("\"", "");
            }
        }
        // ISO-8859-1 maps each byte to one char, so the ASCII declaration can be read before the
        // real charset is known.
        String head = new String(data, 0, Math.min(data.length, 100), "ISO-8859-1");
        Matcher m = XML_ENCODING.matcher(head);
        if (m.find()) {
            charset = m.group(1);
        }
        // An unknown charset name throws here, and request() turns that into a null result.
        return new String(data, charset);
    }
}
