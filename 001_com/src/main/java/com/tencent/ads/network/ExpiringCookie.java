/*
 * Pairs a cookie with its expiry date in an immutable holder. Both references are stored as given,
 * with no null check.
 */
package com.tencent.ads.network;

import java.net.HttpCookie;
import java.util.Date;

/**
 * A stored cookie with the moment it expires.
 */
class ExpiringCookie {
    private final HttpCookie cookie;
    private final Date expiry;

    ExpiringCookie(HttpCookie cookie, Date expiry) {
        this.cookie = cookie;
        this.expiry = expiry;
    }

    HttpCookie getCookie() {
        return cookie;
    }

    Date getExpiry() {
        return expiry;
    }
}
