/*
 * Wraps an HTTP client cookie so it can pass through Java serialization. writeObject writes the
 * name, value, comment, domain, expiry, path, version and secure flag. readObject reads them back
 * in the same order into a new BasicClientCookie. getCookie prefers that rebuilt cookie, and
 * otherwise returns the wrapped one.
 */
package com.gemius.sdk.adocean.internal.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookie Wrapper to make it Serializable
 */
public final class SerializableCookie implements Serializable {
    /**
     * Both fields are transient: writeObject saves the cookie's fields, and readObject rebuilds
     * them into clientCookie.
     */
    private transient final Cookie cookie;
    private transient BasicClientCookie clientCookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        // On a deserialized instance the transient cookie field is null, so clientCookie is the
        // only cookie available.
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Java evaluates arguments left to right, so the name is read before the value, matching
        // the write order.
        clientCookie = new BasicClientCookie((String) in.readObject(), (String) in.readObject());
        clientCookie.setComment((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setExpiryDate((Date) in.readObject());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }

}
