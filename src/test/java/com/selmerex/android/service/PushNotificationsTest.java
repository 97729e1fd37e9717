package com.selmerex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.ui.ArticleActivity;
import com.selmerex.android.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.ApiEndpoints;

/** Job 13, push notifications: the drawer switch against GCM and the API; a message to its article. */
@RunWith(StandInRunner.class)
public class PushNotificationsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void drawerSwitchRegistersAtTheApiUnregistersAndSurvivesARestart() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		SwitchCompat push = (SwitchCompat) home.findViewById(R.id.notification_switch);
		assertFalse(push.isChecked());
		String id = GoogleCloudMessaging.getInstance(app).register("any");
		ApiEndpoints api = ApiEndpoints.current();

		push.performClick();
		Device.waitFor(() -> api.gcmIds.contains(id));

		HomeActivity restarted = Device.<HomeActivity>launch().get();
		SwitchCompat again = (SwitchCompat) restarted.findViewById(R.id.notification_switch);
		assertTrue(again.isChecked());
		again.performClick();
		Device.waitFor(() -> !api.gcmIds.contains(id));
		// On again: the stored id is sent once more.
		again.performClick();
		Device.waitFor(() -> api.gcmIds.contains(id));
	}
}
