/*
 * Sends a CGI GET request with URL-encoded query parameters and an optional cookie. It works
 * through the hosts in order and gives each one a number of attempts taken from ReportManager. The
 * first HTTP 200 response ends the search and its body is returned as UTF-8 text. If no attempt
 * succeeds, the Result carries a null body and the error from the last attempt.
 */
package com.tencent.httpproxy.cgi;

import com.tencent.httpproxy.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** GETs a CGI: each host in turn, each as often as the configured retry count allows. */
class CgiClient {

    /** No host is configured for the request. */
    static final int ERROR_NO_HOST = 1;
    /** No host answered. */
    static final int ERROR_NETWORK = 2;

    /**
     * On success body holds the response and errorCode is 0; otherwise body is null and errorCode
     * is the last HTTP status, ERROR_NETWORK or ERROR_NO_HOST.
     */
    static class Result {
        final String body;
        final int errorCode;

        Result(String body, int errorCode) {
            this.body = body;
            this.errorCode = errorCode;
        }
    }

    static Result get(String[] hosts, Map<String, String> params, String cookie) {
        ReportManager config = ReportManager.getInstance();
        // A configured retry count of 0 or less still gives each host one attempt.
        int tries = Math.max(1, config.getCgiRetryTime());
        // Remains ERROR_NO_HOST only when every host is null or empty, since any attempt
        // overwrites it.
        int errorCode = ERROR_NO_HOST;
        for (String host : hosts) {
            if (host == null || host.length() == 0) {
                continue;
            }
            String url = url(host, params);
            // With hosts [a, b] and two tries, the order is a, a, b, b; if a answers 404 and b
            // then times out, the result is ERROR_NETWORK.
            for (int i = 0; i < tries; i++) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(config.getCgiRequestTimeout());
                    conn.setReadTimeout(config.getCgiRequestTimeout());
                    if (cookie != null && cookie.length() > 0) {
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        // The first 200 returns at once, and the hosts after it are never tried.
                        return new Result(read(conn.getInputStream()), 0);
                    }
                    errorCode = status;
                } catch (IOException e) {
                    errorCode = ERROR_NETWORK;
                    Logger.log("CgiClient.java", 0, 5, "downloadProxy", "cgi " + url + " failed: " + e);
                } finally {
                    // Runs after every attempt, including the successful one, because the body has
                    // been read fully before returning.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
        return new Result(null, errorCode);
    }

    private static String url(String host, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host);
        char sep = host.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (IOException e) {
            // The encoding exception is an IOException that cannot occur for UTF-8, which every
            // Java platform supports.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
