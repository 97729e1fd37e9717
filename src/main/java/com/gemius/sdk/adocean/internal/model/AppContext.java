/*
 * Static holder of the Android Context that AdLoader passes to PersistentCookieStore; it must be
 * set before the first request.
 */
package com.gemius.sdk.adocean.internal.model;

import android.content.Context;

public final class AppContext {
	
	public static Context context;
}
