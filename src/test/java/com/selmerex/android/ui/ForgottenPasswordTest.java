/*
 * Checks that the login dialog's forgotten-password link starts a chooser wrapping an ACTION_VIEW
 * intent for the web_site_forgotten_password_url string. LoginLogoutTest.openLogin opens the
 * dialog, and shadowOf(home).getNextStartedActivity reads the intent the activity started without
 * running it.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Forgotten password: LoginFragment's link opens the site's page through a chooser. */
@RunWith(StandInRunner.class)
public class ForgottenPasswordTest {

	@Test
	public void linkStartsTheChooserForTheSitesPage() throws Exception {
		Device.prepare();
		HomeActivity home = Device.<HomeActivity>launch().get();
		LoginLogoutTest.openLogin(home).findViewById(R.id.login_forgotten_password).performClick();

		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries its target intent in EXTRA_INTENT.
		Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(home.getString(R.string.web_site_forgotten_password_url), page.getDataString());
	}
}
