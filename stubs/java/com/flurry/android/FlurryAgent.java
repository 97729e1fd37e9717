// Stand-in for the Flurry analytics agent (the only Flurry served lacks the calls the app makes):
// it keeps the settings it is given and whether a session is open; it sends nothing anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private static boolean sUseHttps;
    private static boolean sReportLocation;
    private static boolean sCaptureUncaughtExceptions;
    private static String sApiKey;
    private static int sOpenSessions;

    private FlurryAgent() {
    }

    public static void setUseHttps(boolean useHttps) {
        sUseHttps = useHttps;
    }

    public static void setReportLocation(boolean reportLocation) {
        sReportLocation = reportLocation;
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        sCaptureUncaughtExceptions = capture;
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sApiKey = apiKey;
        sOpenSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sOpenSessions > 0) {
            sOpenSessions--;
        }
    }
}
