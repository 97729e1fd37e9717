package com.gemius.sdk.adocean.internal.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.gemius.sdk.adocean.internal.model.AppContext;

import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;

/**
 * Methods that are used in more than one place.
 */
public final class SdkUtils {
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenHeight() {
        Point realSize = getRealDisplaySize(AppContext.context);
        return realSize.y;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenWidth() {
        Point realSize = getRealDisplaySize(AppContext.context);
        return realSize.x;
    }

    /**
     * Uses the system density, not the app context's metrics; at 1080 px and density 3.0 this
     * gives 360 dp.
     */
    public static int getScreenWidthDp() {
        return (int) (getScreenWidth() / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns the display size in pixels.
     */
    private static Point getRealDisplaySize(Context ctx) {

        Point realSize;
        // API 17 and later reads the display metrics. These can leave out system decorations, so
        // the "real" size may be smaller than the physical screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // new api
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            realSize = new Point();
            realSize.x = metrics.widthPixels;
            realSize.y = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            realSize = new Point();
            display.getSize(realSize);
        } else {
            // old fashion way

            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            realSize = new Point();
            realSize.x = display.getWidth();
            realSize.y = display.getHeight();
        }

        return realSize;
    }

    /**
     * Reads an InputStream and returns its contents as a String.
     */
    public static String readStream(final InputStream in) {
        String content = null;
        try {
            // The "\A" delimiter matches only at the input start, so one next() call returns the
            // whole stream. An empty or null stream throws, and the method then returns null.
            content = new Scanner(in).useDelimiter("\\A").next();
        } catch (Throwable e) {
        }
        return content;
    }

    /**
     * Converts size (dip or pixels) to pixels.
     */
    public static int parseDimension(final String size, final float density) {
        int sizeParsed = 0;
        // Assumes the unit is a suffix: "50dip" at density 2.0 gives 100. A size with no "dip" or
        // "px" gives 0, and a malformed number throws NumberFormatException.
        if (size.contains("dip")) {
            sizeParsed = (int) (Float.parseFloat(size.substring(0, size.length() - 3)) * density);
        } else if (size.contains("px")) {
            sizeParsed = (int) Float.parseFloat(size.substring(0, size.length() - 2));
        }
        return sizeParsed;
    }

    /**
     * Open specified URL with a VIEW intent.
     *
     * @param url URL to open; "http" is assumed when it has no scheme
     * @return true if the URL has been sent to the system.
     */
    public static boolean openUrlIntent(final String url) {
        boolean result = false;
        String urlRefined = url;

        try {
            URI uri = new URI(urlRefined);

            if (uri.getScheme() == null) {
                String scheme = "http://";
                if (urlRefined.startsWith("//")) {
                    // protocol-relative URL
                    scheme = "http:";
                }
                urlRefined = scheme + urlRefined;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRefined));

            // An explicit type makes video players able to handle the link. setDataAndType keeps
            // the URI, which setType alone would clear.
            if (urlRefined.endsWith(".mp4"))
                browserIntent.setDataAndType(Uri.parse(urlRefined), "video/mp4");

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            if (!(AppContext.context instanceof Activity)) {
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            AppContext.context.startActivity(browserIntent);
            result = true;

        } catch (Exception e) {
            Logger.warn("sendOpenUrlIntent(" + urlRefined + ") exception", e);
        }

        return result;
    }

    /**
     * Returns the device's network status. This method uses the android.permission.ACCESS_NETWORK_STATE if it's present.
     *
     * @return <code>true</code> if the device is connected to a mobile or Wi-Fi network, or if the permission is missing.
     */
    public static boolean isNetworkAvailable() {
        boolean isNetworkAvailable = true;

        // Without the permission the network cannot be checked, so it is assumed to be available.
        if (AppContext.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
            // permission not set
        } else {
            ConnectivityManager conManager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conManager.getActiveNetworkInfo();
            if (netInfo == null) {
                isNetworkAvailable = false;
            } else {
                int type = netInfo.getType();
                // Only mobile and Wi-Fi count; Ethernet or other connected types are reported as
                // unavailable.
                if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
                    isNetworkAvailable = netInfo.isConnected();
                } else {
                    isNetworkAvailable = false;
                }
            }
        }
        return isNetworkAvailable;
    }

    public static int getMemoryClass() {
        // Falls back to 16 MB when the memory class cannot be read.
        int result = 16;
        try {
            ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
            result = activityManager.getMemoryClass();
        } catch (Exception e) {
        }
        return result;
    }
}
