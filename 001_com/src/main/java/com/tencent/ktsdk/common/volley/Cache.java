package com.tencent.ktsdk.common.volley;

import java.util.Map;

/**
 * Cache of answers.
 */
public interface Cache {
    /** What is kept of one answer. */
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders;
    }
}
