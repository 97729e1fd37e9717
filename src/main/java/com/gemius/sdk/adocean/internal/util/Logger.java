/*
 * Wraps android.util.Log so that every message uses the "GemiusSDK" tag and is dropped unless
 * Config.isLoggingEnabled() returns true. Each method reads the flag on every call, so switching
 * logging on or off takes effect on the next message.
 */
package com.gemius.sdk.adocean.internal.util;

import android.util.Log;

import com.gemius.sdk.Config;

/**
 * Centralized logger; writes only when logging is enabled in {@link Config}.
 */
public final class Logger {

    public static void debug(String msg) {
        if (Config.isLoggingEnabled())
            Log.d("GemiusSDK", msg);
    }

    /**
     * The Throwable overloads hand the exception to Log, which writes its stack trace along with
     * the message.
     */
    public static void debug(String msg, Throwable t) {
        if (Config.isLoggingEnabled())
            Log.d("GemiusSDK", msg, t);
    }

    public static void error(String msg) {
        if (Config.isLoggingEnabled())
            Log.e("GemiusSDK", msg);
    }

    public static void error(String msg, Throwable t) {
        if (Config.isLoggingEnabled())
            Log.e("GemiusSDK", msg, t);
    }

    public static void verbose(String msg) {
        if (Config.isLoggingEnabled())
            Log.v("GemiusSDK", msg);
    }

    public static void warn(String msg, Throwable t) {
        if (Config.isLoggingEnabled())
            Log.w("GemiusSDK", msg, t);
    }

    public static void info(String msg) {
        if (Config.isLoggingEnabled())
            Log.i("GemiusSDK", msg);
    }

    public static void warn(String msg) {
        if (Config.isLoggingEnabled())
            Log.w("GemiusSDK", msg);
    }
}
