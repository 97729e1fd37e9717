/*
 * Exercises the Facebook and Google buttons on the login form from LoginLogoutTest.openLogin,
 * counting /login/Facebook and /login/Google requests on StandInServer and checking the name shown
 * on the home screen. The Facebook test answers the SDK's login activity itself through
 * Robolectric's receiveResult, first with a cancel and then with a token result built by
 * reflection. The Google tests set the account on PlusSignIn before tapping the button, once with
 * an id and once with an empty one.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.plus.PlusSignIn;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;

import java.lang.reflect.Method;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import stubs.StandInServer;

/** Facebook and Google login from LoginFragment's buttons. */
@RunWith(StandInRunner.class)
public class SocialLoginTest {

	private StandInServer server;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		home = Device.<HomeActivity>launch().get();
	}

	/**
	 * Counts by exact path over every request since setUp, so the tests compare counts before and
	 * after an action rather than fixed totals.
	 */
	private long loginRequests(String type) {
		return server.received().stream().filter(r -> r.path.equals("/login/" + type)).count();
	}

	@Test
	public void facebookButtonRunsTheSdkAndTheGraphProfileLogsTheUserIn() throws Exception {
		View form = LoginLogoutTest.openLogin(home);
		form.findViewById(R.id.login_fb_custom).performClick();
		// The button starts the SDK's FacebookActivity for a result, and nothing moves on until
		// the test delivers that result.
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
		// The user backs out of the SDK's screen.
		long before = loginRequests("Facebook");
		// A cancelled result carries no data: the app must only log onCancel under the mozzart
		// tag, send no login request and keep the login form.
		shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowLog.getLogsForTag("mozzart").stream().anyMatch(l -> l.msg.equals("onCancel")));
		assertEquals(before, loginRequests("Facebook"));
		assertNotNull(LoginLogoutTest.login(home));

		form.findViewById(R.id.login_fb_custom).performClick();
		started = shadowOf(home).getNextStartedActivityForResult().intent;
		// The SDK's login activity hands back its result: the token and the permission granted by Facebook's sign-in page.
		Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		AccessToken token = new AccessToken("standin-fb-token-jelena", FacebookSdk.getApplicationId(), "1000000008",
				Collections.singleton("public_profile"), null, null, null, null);
		// The Result factory is not public, so it is looked up by reflection with the request's
		// runtime class as parameter type and made accessible before invoke.
		Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
				.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
		tokenResult.setAccessible(true);
		shadowOf(home).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
		// The login form going away marks the login as finished.
		Device.waitFor(() -> LoginLogoutTest.login(home) == null);
		assertEquals("Jelena Ilic", ((TextView) home.findViewById(R.id.user_info_name)).getText().toString());
		StandInServer.Request login = server.received().stream().filter(r -> r.path.equals("/login/Facebook")).reduce((a, b) -> b).get();
		// The profile parameter of the last /login/Facebook request is JSON holding the token's
		// user id and no name key.
		JSONObject profile = new JSONObject(login.param("profile"));
		assertEquals("1000000008", profile.getString("id"));
		assertFalse(profile.has("name"));
	}

	@Test
	public void googleButtonSignsInAndHandsTheProfileToTheLogin() throws Exception {
		// The nanoTime suffix gives each run a new account id.
		PlusSignIn.setAccount("g-" + System.nanoTime(), "Ana", "Anic", "ana@mail.example");
		long before = loginRequests("Google");
		LoginLogoutTest.openLogin(home).findViewById(R.id.login_google).performClick();
		Device.waitFor(() -> LoginLogoutTest.login(home) == null);
		// One tap must send exactly one Google login request.
		assertEquals(before + 1, loginRequests("Google"));
		assertEquals("Ana Anic", ((TextView) home.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.user_info_container).getVisibility());
	}

	@Test
	public void aRefusedGoogleLoginShowsTheErrorAndSignsOut() throws Exception {
		// An empty account id makes the login fail: the error view shows the error string followed
		// by the missing-id message, PlusSignIn is signed out and the login form stays.
		PlusSignIn.setAccount("", "Ana", "Anic", "");
		View form = LoginLogoutTest.openLogin(home);
		form.findViewById(R.id.login_google).performClick();
		TextView error = (TextView) form.findViewById(R.id.text_view_login_error);
		Device.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.error) + ": The Google profile has no id.", error.getText().toString());
		assertFalse(PlusSignIn.isSignedIn());
		assertNotNull(LoginLogoutTest.login(home));
	}
}
