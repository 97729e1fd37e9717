/*
 * Exercises LoginManager against the test server for login, logout, registration, Facebook login
 * and avatar upload. Each test starts from DataTests.freshApp(), and DataTests.login returns an
 * empty string on success or the message shown to the user. Later freshApp calls stand between
 * steps, so only user state kept across them counts. The failing set on StandInServer makes one
 * endpoint fail for a single test.
 */
package com.selmerex.android.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.selmerex.android.DataTests;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;

import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StandInServer;

/** Login, logout, register (https) and avatar change against the stand-in. */
@RunWith(StandInRunner.class)
public class AccountDataTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = DataTests.freshApp();
	}

	@Test
	public void loginKeepsTheUserAcrossRestartsUntilLogout() throws Exception {
		// An empty result means the login succeeded. The display name comes from the server's
		// account, not from the username typed in.
		assertEquals("", DataTests.login(context, "marko", "secret7"));
		assertEquals("Marko Petrovic", LoginManager.instance(context).getUser().getDisplayName());

		// The result of this freshApp call is ignored, so the user must still be readable through
		// the old context.
		DataTests.freshApp();
		assertEquals("Marko Petrovic", LoginManager.instance(context).getUser().getDisplayName());

		LoginManager.instance(context).logout();
		DataTests.freshApp();
		// Only after logout does a later freshApp start with no user.
		assertNull(LoginManager.instance(context).getUser());
	}

	@Test
	public void wrongPasswordGivesTheServersMessageAndNoUser() throws Exception {
		assertEquals("Wrong username or password.", DataTests.login(context, "marko", "wrong"));
		assertNull(LoginManager.instance(context).getUser());
	}

	@Test
	public void aLoginTheServerFailsIsAnErrorThoughASessionIsSaved() throws Exception {
		assertEquals("", DataTests.login(context, "marko", "secret7"));
		StandInServer server = StandInServer.start();
		// Requests to this path now fail until the finally block removes it, so the second login
		// gets the generic error string and not a server message.
		server.failing.add("/login/");
		try {
			assertEquals(context.getString(R.string.error), DataTests.login(context, "jelena", "secret8"));
		} finally {
			// This runs even when the assertion fails, so the failing path cannot affect later
			// tests.
			server.failing.remove("/login/");
		}
	}

	@Test
	public void registerCreatesAnAccountThatLogsIn() throws Exception {
		LoginManager manager = LoginManager.instance(context);
		// The server keeps accounts between calls, as the second register shows. The nanoTime
		// suffix keeps each run's first register from hitting an existing name.
		String username = "nina" + System.nanoTime();
		// The password holds & and <, so the later login only works if both requests carry it
		// unchanged.
		assertEquals("OK", manager.requestRegister("Nina", "Kos", "1990-04-02", "nina@mail.example", username, "p&ss<1"));
		assertEquals("Username is taken.", manager.requestRegister("Nina", "Kos", "1990-04-02", "nina@mail.example", username, "p&ss<1"));
		assertEquals("", DataTests.login(context, username, "p&ss<1"));
		assertEquals("Nina Kos", manager.getUser().getDisplayName());
	}

	@Test
	public void avatarChangeUploadsTheImageAndKeepsItsPathAcrossRestarts() throws Exception {
		assertEquals("", DataTests.login(context, "jelena", "secret8"));
		// The first four bytes are the PNG signature and the rest is arbitrary. The download must
		// return exactly these eight bytes.
		byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
		LoginManager manager = LoginManager.instance(context);
		assertTrue(manager.requestAvatarChange(Base64.encodeToString(image, Base64.DEFAULT)));

		String path = manager.getUser().getAvatarPath();
		assertTrue(path, path.startsWith("avatars/8-"));
		DataTests.freshApp();
		assertEquals(path, LoginManager.instance(context).getUser().getAvatarPath());
		assertEquals("Jelena Ilic", LoginManager.instance(context).getUser().getDisplayName());
		// The stored avatar path is relative to the API base URL.
		try (InputStream in = ContentManager.get(context).getResponseForURL(context.getString(R.string.api_base_url) + path)) {
			assertArrayEquals(image, in.readAllBytes());
		}
	}

	@Test
	public void facebookLoginCreatesTheAccountFromTheProfile() throws Exception {
		JSONObject profile = new JSONObject().put("id", "fb-77").put("first_name", "Iva").put("last_name", "Lukic");
		// The display name is built from first_name and last_name of the profile.
		assertEquals("", LoginManager.instance(context).requestLogin("Facebook", profile));
		assertEquals("Iva Lukic", LoginManager.instance(context).getUser().getDisplayName());
	}
}
