/*
 * Keeps one process-wide CgiManager, created lazily under the class lock, which holds an
 * ErrorCache. The cache maps a request id to the error code of its failed CGI request until
 * removeError drops it.
 */
package com.tencent.httpproxy.cgi;

import java.util.concurrent.ConcurrentHashMap;

/** Keeps the errors of failed CGI requests until the native side has read them. */
public class CgiManager {

    private static CgiManager instance;

    private final ErrorCache errorCache = new ErrorCache();

    public static synchronized CgiManager getInstance() {
        if (instance == null) {
            instance = new CgiManager();
        }
        return instance;
    }

    public ErrorCache getErrorCache() {
        return errorCache;
    }

    public static class ErrorCache {
        /**
         * ConcurrentHashMap rejects null keys and values, so requestId must not be null; a later
         * error for the same id replaces the earlier one.
         */
        private final ConcurrentHashMap<String, Integer> errors = new ConcurrentHashMap<String, Integer>();

        public void addError(String requestId, int errorCode) {
            errors.put(requestId, errorCode);
        }

        public void removeError(String requestId) {
            errors.remove(requestId);
        }
    }
}
