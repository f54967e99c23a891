/*
 * Two header readers for an answer: parseCharset takes the charset from Content-Type, or
 * ISO-8859-1 when there is none, and parseCacheHeaders builds a cache entry from ETag and
 * Cache-Control. Header names are matched without regard to case through header.
 */
package com.tencent.ktsdk.common.volley.toolbox;

import com.tencent.ktsdk.common.volley.Cache;
import com.tencent.ktsdk.common.volley.NetworkResponse;

import java.util.Map;

/**
 * Reads the charset and the cache headers of an answer.
 */
public class HttpHeaderParser {
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    public static String parseCharset(Map<String, String> headers) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            // For "text/html; charset=utf-8" the second part splits into charset and utf-8, so
            // utf-8 is returned; a bare "charset=" splits to one part and is skipped.
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = header(response.headers, "ETag");
        entry.responseHeaders = response.headers;
        long maxAge = 0;
        String cacheControl = header(response.headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException ignored) {
                        maxAge = 0;
                    }
                } else if (token.equals("no-cache") || token.equals("no-store")) {
                    // A no-cache or no-store token anywhere in Cache-Control means no entry at
                    // all, even when a max-age came before it.
                    return null;
                }
            }
        }
        entry.serverDate = now;
        // Expiry is an absolute time: max-age=60 gives a ttl of now plus 60000 ms, while no
        // max-age or a bad number gives a ttl equal to now. The soft expiry is set to the same
        // value.
        entry.ttl = now + maxAge * 1000;
        entry.softTtl = entry.ttl;
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }
}
