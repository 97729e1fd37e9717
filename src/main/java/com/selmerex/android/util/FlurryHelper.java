/*
 * Starts and ends Flurry analytics sessions for a context. The HTTPS, location and crash-capture
 * options are set before the session starts, and the API key comes from a string resource.
 */
package com.selmerex.android.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.selmerex.android.R;

public class FlurryHelper {

     public static final String EVENT_NAVIGATION_PAGES = "Navigation Pages";
     public static final String EVENT_ARTICLE_OPENED = "Article Opened";

     private FlurryHelper() {
     }

     public static void startSession(Context context) {
          FlurryAgent.setUseHttps(true);
          FlurryAgent.setReportLocation(true);
          FlurryAgent.setCaptureUncaughtExceptions(true);
          FlurryAgent.onStartSession(context, context.getString(R.string.flurry_api));
     }

     public static void endSession(Context context) {
          FlurryAgent.onEndSession(context);
     }

}
