/*
 * Wraps a cookie and its expiry so Java serialization can write them. Both fields are transient,
 * so the default mechanism skips them. The writeObject and readObject hooks instead write and read
 * the cookie's attributes one by one in a fixed order.
 */
package com.tencent.ads.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.Date;

/**
 * A cookie and its expiry in a form that Java serialization can write (HttpCookie itself can't).
 */
class SerializableCookie implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient HttpCookie cookie;
    private transient Date expiry;

    SerializableCookie(HttpCookie cookie, Date expiry) {
        this.cookie = cookie;
        this.expiry = expiry;
    }

    HttpCookie getCookie() {
        return cookie;
    }

    Date getExpiry() {
        return expiry;
    }

    /**
     * The order of writes must match readObject exactly, since the stream carries no field names.
     * A null expiry is written as -1.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getComment());
        out.writeLong(cookie.getMaxAge());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeLong(expiry == null ? -1L : expiry.getTime());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Name and value are read first because HttpCookie takes them in its constructor, which
        // throws IllegalArgumentException for an invalid name.
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setPath((String) in.readObject());
        cookie.setComment((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        long time = in.readLong();
        // Any negative time, such as the -1 written for a null expiry, comes back as null.
        expiry = time < 0 ? null : new Date(time);
    }
}
