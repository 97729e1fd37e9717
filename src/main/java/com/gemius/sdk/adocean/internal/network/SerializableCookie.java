package com.gemius.sdk.adocean.internal.network;

import java.io.Serializable;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookie Wrapper to make it Serializable
 */
public final class SerializableCookie implements Serializable {
    /**
     * Both fields are transient, so after deserialization getCookie returns null.
     */
    private transient final Cookie cookie;
    private transient BasicClientCookie clientCookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    /**
     * A clientCookie, when set, takes precedence over the wrapped cookie.
     */
    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

}
