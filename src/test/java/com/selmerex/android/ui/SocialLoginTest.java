package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.plus.PlusSignIn;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.controller.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import stubs.StandInServer;

/** Job 10, Facebook and Google login from LoginFragment's buttons. */
@RunWith(StandInRunner.class)
public class SocialLoginTest {

	private StandInServer server;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		home = Device.<HomeActivity>launch().get();
	}

	private long loginRequests(String type) {
		return server.received().stream().filter(r -> r.path.equals("/login/" + type)).count();
	}

	@Test
	public void facebookButtonRunsTheSdkAndAProfileLogsTheUserIn() throws Exception {
		View form = LoginLogoutTest.openLogin(home);
		form.findViewById(R.id.login_fb_custom).performClick();
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
		// Facebook's servers cannot be reached: the user backs out of the SDK's screen.
		long before = loginRequests("Facebook");
		shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowLog.getLogsForTag("mozzart").stream().anyMatch(l -> l.msg.equals("onCancel")));
		assertEquals(before, loginRequests("Facebook"));
		assertNotNull(LoginLogoutTest.login(home));

		// From the Graph API's profile on, the app's own part runs against the stand-in.
		JSONObject profile = new JSONObject().put("id", "fb-" + System.nanoTime())
				.put("first_name", "Iva").put("last_name", "Lukic").put("link", "").put("email", "iva@mail.example");
		assertEquals("", LoginManager.instance(home).requestLogin("Facebook", profile));
		form.findViewById(R.id.login_close).performClick();
		Device.waitFor(() -> LoginLogoutTest.login(home) == null);
		assertEquals("Iva Lukic", ((TextView) home.findViewById(R.id.user_info_name)).getText().toString());
	}

	@Test
	public void googleButtonSignsInAndHandsTheProfileToTheLogin() throws Exception {
		PlusSignIn.setAccount("g-" + System.nanoTime(), "Ana", "Anic", "ana@mail.example");
		long before = loginRequests("Google");
		LoginLogoutTest.openLogin(home).findViewById(R.id.login_google).performClick();
		Device.waitFor(() -> LoginLogoutTest.login(home) == null);
		assertEquals(before + 1, loginRequests("Google"));
		assertEquals("Ana Anic", ((TextView) home.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.user_info_container).getVisibility());
	}

	@Test
	public void aRefusedGoogleLoginShowsTheErrorAndSignsOut() throws Exception {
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
