/*
 * Drives push notifications end to end. The drawer switch registers or unregisters the device's
 * GCM id at the API. A GCM broadcast becomes a GcmIntentService run and a notification, and
 * tapping it opens the article through HomeActivity. Device.prepare starts each test and returns
 * the server whose received requests one test inspects. ApiEndpoints.current().gcmIds shows which
 * ids the API holds.
 */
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.ui.ArticleActivity;
import com.selmerex.android.ui.ArticleTest;
import com.selmerex.android.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ApiEndpoints;
import stubs.StandInServer;

/** Push notifications: the drawer switch against GCM and the API; a message to its article. */
@RunWith(StandInRunner.class)
public class PushNotificationsTest {

	/**
	 * The Robolectric application, used for system services, broadcasts and started intents.
	 */
	private Application app;
	/**
	 * Kept so a test can count the requests the server received during it.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void drawerSwitchRegistersAtTheApiUnregistersAndSurvivesARestart() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		SwitchCompat push = (SwitchCompat) home.findViewById(R.id.notification_switch);
		assertFalse(push.isChecked());
		// The test's own register call is expected to give the same id the app sends, so the id
		// can be looked up at the API.
		String id = GoogleCloudMessaging.getInstance(app).register("any");
		ApiEndpoints api = ApiEndpoints.current();

		push.performClick();
		Device.waitFor(() -> api.gcmIds.contains(id));

		// A fresh launch shows the switch still on, so its state is stored and not held by the
		// activity.
		HomeActivity restarted = Device.<HomeActivity>launch().get();
		SwitchCompat again = (SwitchCompat) restarted.findViewById(R.id.notification_switch);
		assertTrue(again.isChecked());
		again.performClick();
		Device.waitFor(() -> !api.gcmIds.contains(id));
		// On again: the stored id is sent once more.
		again.performClick();
		Device.waitFor(() -> api.gcmIds.contains(id));
	}

	@Test
	public void gcmMessagePostsANotificationWhoseTapOpensTheArticle() throws Exception {
		ActivityController<HomeActivity> home = Device.launch();
		// GCM delivers its message as a broadcast that only holders of its SEND permission may send.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// An article that the home list does not hold.
		app.sendBroadcast(message("Title race", "1004-title-race-4", "1004"));
		// The broadcast is delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started service, so the test builds it and runs
		// handleIntent itself.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the message's numeric post id.
		Notification notification = shadowOf(nm).getNotification(1004);
		assertEquals("Title race", shadowOf(notification).getContentTitle().toString());
		notification.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		// HomeActivity is singleTop and the tap clears above it: the running one gets the intent.
		home.newIntent(tap);
		ArticleActivity article = (ArticleActivity) Device.follow(home.get()).get();
		assertEquals("Football: Title race, story 4", ((TextView) ArticleTest.page(article, "1004-title-race-4")
				.findViewById(R.id.mozzart_article_header_title)).getText().toString());
	}

	@Test
	public void registrationWithoutAConnectionSendsNothingAndTheNextSwitchOnRegisters() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		SwitchCompat push = (SwitchCompat) home.findViewById(R.id.notification_switch);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, turning the switch on and then off must send no /gcm/ request.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Only requests after this index are checked, so earlier traffic does not count.
		int before = server.received().size();
		push.performClick();
		push.performClick();
		// The condition holds at once. Only the one Device.waitFor call comes between the clicks
		// and the check.
		Device.waitFor(() -> true);
		assertFalse(server.received().subList(before, server.received().size()).stream()
				.anyMatch(r -> r.path.startsWith("/gcm/")));

		shadowOf(cm).setActiveNetworkInfo(network);
		// After two clicks the switch is off again, so this click turns it on and must now
		// register.
		push.performClick();
		String id = GoogleCloudMessaging.getInstance(app).register("any");
		Device.waitFor(() -> ApiEndpoints.current().gcmIds.contains(id));
	}

	@Test
	public void onlyDataMessagesWithAUrlAreShownAndAPostKeepsOneNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An empty url gives no notification, and neither do deleted or send-error message types.
		handle(message("No url", "", "7"));
		handle(message("Deleted", "1001-derby-1", "7").putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED));
		handle(message("Error", "1001-derby-1", "7").putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR));
		assertEquals(0, shadowOf(nm).size());

		handle(message("First", "1001-derby-1", "7"));
		// The same numeric id 7 replaces the first notification, so the count stays 1 and the
		// title is the later one.
		handle(message("Update", "1001-derby-1", "7"));
		assertEquals(1, shadowOf(nm).size());
		assertEquals("Update", shadowOf(shadowOf(nm).getNotification(7)).getContentTitle().toString());
		// Without a numeric post id each message gets a notification of its own.
		handle(message("No id", "1002-cup-tie-2", null));
		handle(message("Word id", "1002-cup-tie-2", "cup"));
		assertEquals(3, shadowOf(nm).size());
	}

	private static void handle(Intent message) {
		// Runs the service directly on the message, skipping the broadcast and permission path.
		Robolectric.buildIntentService(GcmIntentService.class, message).create().handleIntent();
	}

	private static Intent message(String title, String url, String id) {
		// The RECEIVE action and the app's package as category make the intent look like a GCM
		// delivery. A null id is allowed as an extra.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.selmerex.android")
				.putExtra("title", title).putExtra("url", url).putExtra("id", id);
	}
}
