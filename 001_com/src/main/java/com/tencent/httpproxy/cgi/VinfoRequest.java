/*
 * Builds the query parameters of a vinfo CGI request from a builder. The constructor copies the
 * builder's values into an ordered map in a fixed key order, adds isupc only when it is set, and
 * appends the four OAuth fields when a VinfoAuth is given. The vid, auth, server config and
 * request id are also kept as fields beside the map.
 */
package com.tencent.httpproxy.cgi;

import java.util.LinkedHashMap;
import java.util.Map;

/** A vinfo request: the files, sizes and CDN addresses of one video in one format. */
public class VinfoRequest {

    final String vid;
    final VinfoAuth auth;
    final String serverConfig;
    final String requestId;
    final Map<String, String> params;

    private VinfoRequest(VinfoRequestBuilder b) {
        vid = b.vid;
        auth = b.auth;
        serverConfig = b.serverConfig;
        requestId = b.requestId;
        // A LinkedHashMap keeps insertion order, so the query string lists vid, format, dltype,
        // charge, type, drm, clientinfo, clientinfo_bak, requestid, then the optional keys.
        params = new LinkedHashMap<String, String>();
        params.put("vid", b.vid);
        params.put("format", b.format);
        // Int fields are written as decimal strings, and an unset one is sent as "0", so a builder
        // with no isCharge call gives charge=0.
        params.put("dltype", String.valueOf(b.dlType));
        params.put("charge", String.valueOf(b.isCharge));
        params.put("type", String.valueOf(b.requestType));
        params.put("drm", String.valueOf(b.isDrm));
        // Unset string fields go into the map as null, which CgiClient encodes as an empty value,
        // for example "clientinfo=".
        params.put("clientinfo", b.clientInfo);
        params.put("clientinfo_bak", b.clientInfoBak);
        params.put("requestid", b.requestId);
        // isupc is left out when it is null or empty, instead of being sent empty.
        if (b.isUpc != null && b.isUpc.length() > 0) {
            params.put("isupc", b.isUpc);
        }
        if (b.auth != null) {
            // Auth keys are added last; a key put twice keeps its first position but takes the
            // later value.
            b.auth.putTo(params);
        }
    }

    public static class VinfoAuth {
        private final String openId;
        private final String accessToken;
        private final String oauthConsumerKey;
        private final String pf;

        public VinfoAuth(String openId, String accessToken, String oauthConsumerKey, String pf) {
            this.openId = openId;
            this.accessToken = accessToken;
            this.oauthConsumerKey = oauthConsumerKey;
            this.pf = pf;
        }

        /**
         * Adds four keys, and a null field becomes an empty value once encoded.
         */
        void putTo(Map<String, String> params) {
            params.put("openid", openId);
            params.put("access_token", accessToken);
            params.put("oauth_consumer_key", oauthConsumerKey);
            params.put("pf", pf);
        }
    }

    /**
     * Only vid is required, through the constructor. Each setter returns the builder for chaining,
     * and every build call makes a request with its own new parameter map.
     */
    public static class VinfoRequestBuilder {
        private final String vid;
        private VinfoAuth auth;
        private String format;
        private int dlType;
        private int isCharge;
        private int requestType;
        private String clientInfo;
        private int isDrm;
        private String clientInfoBak;
        private String serverConfig;
        private String requestId;
        private String isUpc;

        public VinfoRequestBuilder(String vid) {
            this.vid = vid;
        }

        public VinfoRequestBuilder auth(VinfoAuth value) {
            auth = value;
            return this;
        }

        public VinfoRequestBuilder format(String value) {
            format = value;
            return this;
        }

        public VinfoRequestBuilder dlType(int value) {
            dlType = value;
            return this;
        }

        public VinfoRequestBuilder isCharge(int value) {
            isCharge = value;
            return this;
        }

        public VinfoRequestBuilder requestType(int value) {
            requestType = value;
            return this;
        }

        public VinfoRequestBuilder clientInfo(String value) {
            clientInfo = value;
            return this;
        }

        public VinfoRequestBuilder isDrm(int value) {
            isDrm = value;
            return this;
        }

        public VinfoRequestBuilder clientInfoBak(String value) {
            clientInfoBak = value;
            return this;
        }

        /** The cookie set through the play manager; sent as the request's Cookie header. */
        public VinfoRequestBuilder serverConfig(String value) {
            serverConfig = value;
            return this;
        }

        public VinfoRequestBuilder requestId(String value) {
            requestId = value;
            return this;
        }

        public VinfoRequestBuilder isUpc(String value) {
            isUpc = value;
            return this;
        }

        public VinfoRequest build() {
            return new VinfoRequest(this);
        }
    }
}
