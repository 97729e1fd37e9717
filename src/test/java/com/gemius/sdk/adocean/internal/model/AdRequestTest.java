/*
 * Builds an AdRequest for the billboard placement with keywords, cluster variables and extra
 * params, and checks the URL it produces against the configured emitter host: its path, its
 * ending, and how each parameter parses back.
 */
package com.gemius.sdk.adocean.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.gemius.sdk.adocean.AdOceanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

	@Test
	public void urlCarriesKeywordsClusterVariablesAndScreenSize() {
		// Both settings are static, so they are set before building and stay set for later tests.
		AppContext.context = RuntimeEnvironment.getApplication();
		AdOceanConfig.setEmitterHost("http://ads.adserver.example");
		AdRequest request = new AdRequest();
		request.adId = "billboard";
		request.setKeywords(Arrays.asList("a b", "c"));
		request.setClusterVariables(Collections.singletonMap("sport", Arrays.asList(1, 3, -2)));
		request.addParam("x", "100");
		// An added id must neither replace nor repeat the placement id: the URL keeps a single id,
		// which must be billboard.
		request.addParam("id", "other");
		request.addParam("team", "Real Madrid & co");

		String url = request.buildUrl();
		// The path must be an underscore and digits, then ad.js, under the configured host.
		assertTrue(url, url.matches("http://ads\\.adserver\\.example/_\\d+/ad\\.js\\?.*"));
		// Keywords are joined by a comma, with the space in "a b" encoded as "+".
		assertTrue(url, url.endsWith("&id=billboard&key=a+b,c&aousetimestamp=1&aocodetype=5000&aoissdkmobile=1"));
		Uri uri = Uri.parse(url);
		assertEquals("5.0", uri.getQueryParameter("ADD_sport"));
		assertEquals("2.0", uri.getQueryParameter("REM_sport"));
		assertEquals(Collections.singletonList("100"), uri.getQueryParameters("x"));
		// One y is expected although none was added, so buildUrl must supply it.
		assertEquals(1, uri.getQueryParameters("y").size());
		assertEquals(1, uri.getQueryParameters("id").size());
		// The ampersand and spaces must be encoded so the value parses back whole.
		assertEquals("Real Madrid & co", uri.getQueryParameter("team"));
	}
}
