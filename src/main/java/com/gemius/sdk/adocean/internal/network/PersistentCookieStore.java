/*
 * Process-wide cookie store for the HTTP client, holding cookies in memory keyed by name and
 * mirroring them in SharedPreferences. The preferences keep a comma-joined "names" list plus one
 * "cookie_<name>" entry per cookie, holding the upper-case hex of a serialized SerializableCookie.
 * The constructor reloads and prunes them; addCookie, clear and clearExpired update map and
 * preferences together under the instance lock.
 */
package com.gemius.sdk.adocean.internal.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.gemius.sdk.Config;
import com.gemius.sdk.adocean.internal.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public final class PersistentCookieStore implements CookieStore {
	
	/**
	 * Keyed by cookie name only, so a cookie with the same name from another domain or path
	 * replaces the earlier one.
	 */
	private final ConcurrentHashMap<String, Cookie> cookies;
	private final SharedPreferences prefs;
	
	static PersistentCookieStore instance;
	
	/**
	 * Lazily created once; later calls ignore their context argument.
	 */
	public static synchronized PersistentCookieStore getInstance(
	        Context context) {
		if (instance == null)
			instance = new PersistentCookieStore(context);
		return instance;
	}
	
	private PersistentCookieStore(Context context) {
		cookies = new ConcurrentHashMap();
		prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
		
		try {
			
			String storedNames = prefs.getString("names", null);
			
			if (storedNames != null) {
				String[] cookieNames = TextUtils.split(storedNames, ",");
				
				for (String name : cookieNames) {
					String encodedCookie = prefs.getString("cookie_" + name, null);
					
					if (encodedCookie != null) {
						// Entries that fail to decode come back as null and are skipped, so one
						// corrupt cookie does not stop the rest loading.
						Cookie decodedCookie = deserializeCookie(encodedCookie);
						
						if (decodedCookie != null) {
							Logger.debug("Loaded cookie: " + name);
							cookies.put(name, decodedCookie);
						}
					}
				}
				
				// Expired cookies are dropped at load time and their preference entries removed.
				clearExpired(new Date());
			}
		} catch (Throwable e) {
			Logger.error("Loading cookies exception", e);
		}
	}
	
	/**
	 * Returns null on any serialization failure, which is then stored as the cookie's preference
	 * value.
	 */
	private static String serializeCookie(SerializableCookie cookie) {
		String serialized = null;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(os);
			outputStream.writeObject(cookie);
			serialized = toHex(os.toByteArray());
			outputStream.close();
		} catch (Throwable ignored) {
		}
		
		return serialized;
	}
	
	@SuppressLint("DefaultLocale")
	private static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length << 1);
		for (byte b : bytes) {
			
			int digit = b & 0xFF;
			if (digit < 0x10)
				sb.append('0');
			
			sb.append(Integer.toHexString(digit));
		}
		return sb.toString().toUpperCase();
	}
	
	/**
	 * Inverse of toHex followed by Java deserialization; any failure, such as odd length or a bad
	 * stream, returns null.
	 */
	private static Cookie deserializeCookie(String encoded) {
		Cookie cookie = null;
		
		try {
			int n = encoded.length();
			byte[] bytes = new byte[n / 2];
			for (int i = 0; i < n; i += 2)
				bytes[i / 2] = (byte) ((Character.digit(encoded.charAt(i), 16) << 4) + Character.digit(encoded.charAt(i + 1), 16));
			
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(is);
			cookie = ((SerializableCookie) ois.readObject()).getCookie();
			ois.close();
		} catch (Throwable ignored) {
		}
		
		return cookie;
	}
	
	@SuppressLint("NewApi")
	@Override
	public synchronized void addCookie(Cookie cookie) {
		// When cookies are disabled, incoming cookies are neither kept nor saved.
		if (!Config.cookiesEnabled())
			return;

		String name = cookie.getName();
		cookies.put(name, cookie);
		
		SharedPreferences.Editor editor = prefs.edit();
		// The whole name list is rewritten each time so it always matches the in-memory keys.
		editor.putString("names",
                TextUtils.join(",", cookies.keySet()));
		editor.putString("cookie_" + name,
                serializeCookie(new SerializableCookie(cookie)));
		// apply()== asychron
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
	}
	
	@SuppressLint("NewApi")
	@Override
	public synchronized void clear() {
		Logger.debug("Removing all cookies");
		
		SharedPreferences.Editor editor = prefs.edit();
		for (String name : cookies.keySet())
			editor.remove("cookie_" + name);
		cookies.clear();
		editor.remove("names");
		// apply()== asychron
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
	}
	
	@SuppressLint("NewApi")
	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean hasExpires = false;
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
			String name = entry.getKey();
			Cookie cookie = entry.getValue();
			if (cookie.isExpired(date)) {
				hasExpires = true;
				cookies.remove(name);
				editor.remove("cookie_" + name);
			}
		}
		
		if (hasExpires) {
			editor.putString("names", TextUtils.join(",", cookies.keySet()));
			// apply()== asychron
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
				editor.commit();
			else
				editor.apply();
		}
		
		return hasExpires;
	}
	
	@Override
	public synchronized List<Cookie> getCookies() {
		// Returns a new list, so callers cannot change the store through it.
		return new ArrayList(cookies.values());
	}
	
}
