/*
 * Checks that cookies added to the PersistentCookieStore singleton are read back by a new
 * instance, with an expired cookie left out.
 */
package com.gemius.sdk.adocean.internal.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest {

	@Test
	public void unexpiredCookieSurvivesANewStore() {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the static instance makes getInstance build a new store, so the later read must
		// come from storage, not from the earlier store's memory.
		PersistentCookieStore.instance = null;
		PersistentCookieStore.getInstance(app).addCookie(cookie("uid", 3600_000));
		// Expired a second ago; it must not be among the restored cookies.
		PersistentCookieStore.getInstance(app).addCookie(cookie("old", -1000));

		PersistentCookieStore.instance = null;
		List<Cookie> restored = PersistentCookieStore.getInstance(app).getCookies();
		// Only the unexpired uid cookie comes back, with its name, value, domain and path intact.
		assertEquals(1, restored.size());
		Cookie uid = restored.get(0);
		assertEquals("uid=value of uid ads.adserver.example /",
				uid.getName() + "=" + uid.getValue() + " " + uid.getDomain() + " " + uid.getPath());
	}

	private static BasicClientCookie cookie(String name, long lifetime) {
		BasicClientCookie cookie = new BasicClientCookie(name, "value of " + name);
		cookie.setDomain("ads.adserver.example");
		cookie.setPath("/");
		// The lifetime is in milliseconds from now; a negative one gives a date already past.
		cookie.setExpiryDate(new Date(System.currentTimeMillis() + lifetime));
		return cookie;
	}
}
