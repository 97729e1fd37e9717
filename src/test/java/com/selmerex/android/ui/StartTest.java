/*
 * Covers the start from SplashActivity to HomeActivity: the home list filled from the server's
 * articles, logout of a stored login by its age, the no-connection dialog and its retry, a
 * recreate while loading, and a drawer item opening a sport list. setUp calls Device.prepare
 * before each test. Tests either launch through Device.launch or build SplashActivity with
 * Robolectric and then pass it to Device.follow to reach the next activity.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerex.android.DataTests;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.controller.LoginManager;
import com.selmerex.android.controller.PreferencesManager;
import com.selmerex.android.ui.fragment.SportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

/** The start: launcher, splash, home; no connection; the drawer opening a sport list. */
@RunWith(StandInRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	@Test
	public void launcherOpensHomeListingTheStandInsArticles() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		ListView list = (ListView) home.findViewById(R.id.frag_home_list);
		Device.waitFor(() -> list.getAdapter() != null);
		// Sections of sports 1, 2, 3 and 100 with their articles; the first row is football's header.
		assertEquals(home.getString(R.string.sport_football).toUpperCase(),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.section_left_text)).getText().toString());
		// More than four rows means the list holds articles besides the four section headers.
		assertTrue(list.getAdapter().getCount() > 4);
		// Play services are missing on this device: HomeActivity shows their error dialog.
		assertNotNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void aStoredLoginIsLoggedOutAtTheStartOnceItIsAYearOld() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferencesManager.getPreferences(context);
		// Seconds, matching the values written under timestampUser below.
		long now = System.currentTimeMillis() / 1000;
		DataTests.login(context, "marko", "secret7");
		// 364 days is 31,449,600 seconds, and the user survives a launch; 365 days is 31,536,000
		// seconds, and the next launch logs the user out, so the limit lies between the two.
		prefs.edit().putLong("timestampUser", now - 364 * 24 * 3600).commit();
		Device.launch();
		assertNotNull(LoginManager.instance(context).getUser());

		prefs.edit().putLong("timestampUser", now - 365 * 24 * 3600).commit();
		Device.launch();
		assertNull(LoginManager.instance(context).getUser());
	}

	@Test
	public void noConnectionShowsTheSplashDialogAndRetryGoesOnOnceTheNetworkIsBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept to be restored later; null as the active network is what the
		// splash treats as no connection.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.message_no_internet), shadowOf(dialog).getMessage());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The network is restored before the retry, so the click goes on and Device.follow yields
		// the HomeActivity started next.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class, Device.follow(splash).get().getClass());
	}

	@Test
	public void aRotationWhileLoadingGoesOnHomeWithoutTheNoInternetDialog() throws Exception {
		// The splash is recreated between Device.hold and Device.release; no alert dialog may
		// appear, and the flow still reaches HomeActivity.
		CountDownLatch hold = Device.hold();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.recreate();
		Device.release(hold);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(HomeActivity.class, Device.follow(splash.get()).get().getClass());
	}

	@Test
	public void drawerItemOpensTheSportList() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		home.findViewById(R.id.item_title_2).performClick();
		// Sport fragments are tagged SportFragment_ plus the sport id.
		Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SportFragment_2") != null);
		SportFragment sport = (SportFragment) home.getSupportFragmentManager().findFragmentByTag("SportFragment_2");
		Device.waitFor(() -> sport.getView() != null
				&& ((ListView) sport.getView().findViewById(R.id.frag_sport_list)).getCount() > 0);
	}
}
