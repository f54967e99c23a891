/*
 * Collects a vkey request's values through VkeyRequestBuilder and turns them, once, in the
 * constructor, into the parameter map that VkeyTask sends. vid, auth, serverConfig, requestId and
 * fileKind are also kept as fields, because VkeyTask reads them to pick hosts, record errors and
 * hand the answer over. The clip range, the upc fields and the login fields are optional groups,
 * added only when their condition holds.
 */
package com.tencent.httpproxy.cgi;

import java.util.LinkedHashMap;
import java.util.Map;

/** A vkey (or, with fileKind 0 and a clip range, a vbkey) request for one video file. */
public class VkeyRequest {

    final String vid;
    final VkeyAuth auth;
    final String serverConfig;
    /**
     * Key under which VkeyTask stores a failed request's error code.
     */
    final String requestId;
    /**
     * VkeyTask sends a fileKind 0 request to the bkey hosts when they are set; here fileKind 0
     * also adds the clip range.
     */
    final int fileKind;
    final Map<String, String> params;

    private VkeyRequest(VkeyRequestBuilder b) {
        vid = b.vid;
        auth = b.auth;
        serverConfig = b.serverConfig;
        requestId = b.requestId;
        fileKind = b.fileKind;
        // A LinkedHashMap keeps the keys in the order they are put below. Unset string values go
        // in as null values rather than being left out.
        params = new LinkedHashMap<String, String>();
        params.put("vid", b.vid);
        params.put("format", b.format);
        params.put("vt", b.vt);
        params.put("filename", b.fileName);
        // Unset int fields go in as "0"; for example, a requestType that was never set gives type
        // "0".
        params.put("type", String.valueOf(b.requestType));
        params.put("charge", String.valueOf(b.isCharge));
        params.put("filekind", String.valueOf(b.fileKind));
        params.put("lnk", b.lnk);
        params.put("taskid", String.valueOf(b.taskId));
        // Example: fileKind 0 with startClipNo 3 and endClipNo 5 adds startclip "3" and endclip
        // "5". With fileKind 1 the clip numbers are dropped even if they were set.
        if (b.fileKind == 0) {
            params.put("startclip", String.valueOf(b.startClipNo));
            params.put("endclip", String.valueOf(b.endClipNo));
        }
        params.put("clientinfo", b.clientInfo);
        params.put("clientinfo_bak", b.clientInfoBak);
        params.put("requestid", b.requestId);
        // The four upc keys go in together only when isUpc is non-empty; a null or "" isUpc leaves
        // all four out, whatever upcPaths holds.
        if (b.isUpc != null && b.isUpc.length() > 0) {
            params.put("isupc", b.isUpc);
            params.put("upcpaths", b.upcPaths);
            params.put("upcspips", b.upcSpIps);
            params.put("upcspports", b.upcSpPorts);
        }
        // Login fields are added last by the auth object's putTo, after requestid and any upc
        // keys.
        if (b.auth != null) {
            b.auth.putTo(params);
        }
    }

    /** The same login fields as a vinfo request's. */
    public static class VkeyAuth extends VinfoRequest.VinfoAuth {
        public VkeyAuth(String openId, String accessToken, String oauthConsumerKey, String pf) {
            super(openId, accessToken, oauthConsumerKey, pf);
        }
    }

    /**
     * Only vid is required; every other value may stay unset, which means null for strings and 0
     * for ints. build may be called more than once, and each request gets its own parameter map,
     * so later setter calls do not change a request already built; the auth object is shared by
     * reference.
     */
    public static class VkeyRequestBuilder {
        private final String vid;
        private VkeyAuth auth;
        private String format;
        private String vt;
        private String fileName;
        private String serverConfig;
        private String clientInfo;
        private String clientInfoBak;
        private int requestType;
        private String requestId;
        private int isCharge;
        private int fileKind;
        private String lnk;
        private int taskId;
        private int startClipNo;
        private int endClipNo;
        private String isUpc;
        private String upcPaths;
        private String upcSpIps;
        private String upcSpPorts;

        public VkeyRequestBuilder(String vid) {
            this.vid = vid;
        }

        public VkeyRequestBuilder auth(VkeyAuth value) {
            auth = value;
            return this;
        }

        public VkeyRequestBuilder format(String value) {
            format = value;
            return this;
        }

        public VkeyRequestBuilder vt(String value) {
            vt = value;
            return this;
        }

        public VkeyRequestBuilder fileName(String value) {
            fileName = value;
            return this;
        }

        /** The cookie set through the play manager; sent as the request's Cookie header. */
        public VkeyRequestBuilder serverConfig(String value) {
            serverConfig = value;
            return this;
        }

        public VkeyRequestBuilder clientInfo(String value) {
            clientInfo = value;
            return this;
        }

        public VkeyRequestBuilder clientInfoBak(String value) {
            clientInfoBak = value;
            return this;
        }

        public VkeyRequestBuilder requestType(int value) {
            requestType = value;
            return this;
        }

        public VkeyRequestBuilder requestId(String value) {
            requestId = value;
            return this;
        }

        public VkeyRequestBuilder isCharge(int value) {
            isCharge = value;
            return this;
        }

        public VkeyRequestBuilder fileKind(int value) {
            fileKind = value;
            return this;
        }

        public VkeyRequestBuilder lnk(String value) {
            lnk = value;
            return this;
        }

        public VkeyRequestBuilder taskId(int value) {
            taskId = value;
            return this;
        }

        public VkeyRequestBuilder startClipNo(int value) {
            startClipNo = value;
            return this;
        }

        public VkeyRequestBuilder endClipNo(int value) {
            endClipNo = value;
            return this;
        }

        public VkeyRequestBuilder isUpc(String value) {
            isUpc = value;
            return this;
        }

        public VkeyRequestBuilder upcPaths(String value) {
            upcPaths = value;
            return this;
        }

        public VkeyRequestBuilder upcSpIps(String value) {
            upcSpIps = value;
            return this;
        }

        public VkeyRequestBuilder upcSpPorts(String value) {
            upcSpPorts = value;
            return this;
        }

        public VkeyRequest build() {
            return new VkeyRequest(this);
        }
    }
}
