/*
 * Robolectric tests that drive BillboardAd and InterstitialAd against a StandInServer registered
 * with AdEmitter, with AdOceanConfig pointed at its host. Each test loads an ad, then pumps the
 * main looper through await until the listener or the server's request log shows the outcome, and
 * then inspects views, started intents or query parameters. Listener records each callback so that
 * the conditions can poll it. setUp builds a fresh host activity that tearDown destroys, and each
 * billboard is made that activity's content view before it loads.
 */
package com.gemius.sdk.adocean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gemius.sdk.adocean.internal.display.BaseAdActivity;
import com.gemius.sdk.adocean.internal.display.InterstitialAd;
import com.gemius.sdk.adocean.internal.model.AdData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.AdEmitter;
import stubs.StandInServer;

/** A billboard and an interstitial loaded from the stand-in emitter. */
@RunWith(RobolectricTestRunner.class)
public class AdOceanTest {

	private StandInServer server;
	private ActivityController<Activity> host;

	static class Listener implements AdStateListener {
		/**
		 * Boxed so that null means onAdReady has not been called yet, which the await conditions
		 * test for; false means the call reported no ad.
		 */
		Boolean ready;
		Throwable failure;
		boolean closed;

		@Override public void onAdReady(boolean loaded) { ready = loaded; }
		@Override public void onFail(Throwable error) { failure = error; }
		@Override public void onAdClosed() { closed = true; }
	}

	@Before
	public void setUp() throws Exception {
		// Registers the emitter's routes on a newly started server and keeps the server, so tests
		// can read the requests it received.
		server = AdEmitter.register(StandInServer.start());
		AdOceanConfig.setEmitterHost("http://" + AdEmitter.HOST + "/");
		// The device's part: a phone's memory class (Robolectric reports 16, too low for rich ads).
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
		// setup() takes the activity through create, start and resume, so attached views sit in a
		// live window.
		host = Robolectric.buildActivity(Activity.class).setup();
	}

	@After
	public void tearDown() {
		host.destroy();
	}

	@Test
	public void billboardShowsCreativeWithMraidAndSendsImpression() {
		BillboardAd ad = attachedBillboard("billboard");
		Listener listener = new Listener();
		ad.setAdStateListener(listener);
		ad.load();
		// Waits for three things at once: the view made visible, the server seeing the visible hit
		// and the listener called; checking ready alone would not prove the hit was sent.
		await(() -> ad.getVisibility() == View.VISIBLE && received("/hit/billboard/visible") && listener.ready != null);
		assertTrue(listener.ready);

		// The creative's WebView is expected as the first child of the billboard's first child; a
		// change in that nesting breaks these casts.
		WebView web = (WebView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The HTML must carry the creative's text and the mraidJsLoaded call, while the next check
		// forbids a script tag loading mraid.js by src.
		assertTrue(html, html.contains("Stand-in billboard") && html.contains("controller.mraidJsLoaded()"));
		assertFalse(html.contains("src=\"mraid.js\""));
		// The creative's MRAID calls reach Java through an interface registered on the WebView
		// under this name.
		assertNotNull(shadowOf(web).getJavascriptInterface("MraidController"));
	}

	@Test
	public void emptyPlacementHidesBillboardAndTellsListener() {
		// The test expects this placement to give no ad: ready false, the view gone and no child
		// left.
		BillboardAd ad = attachedBillboard("empty");
		Listener listener = new Listener();
		ad.setAdStateListener(listener);
		ad.load();
		await(() -> listener.ready != null);

		assertFalse(listener.ready);
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(0, ad.getChildCount());
	}

	@Test
	public void interstitialLoadsOpensAndCloses() {
		Activity activity = host.get();
		InterstitialAd ad = new InterstitialAd(activity, "interstitial");
		Listener listener = new Listener();
		ad.setAdStateListener(listener);
		ad.load();
		await(() -> listener.ready != null);
		assertTrue(listener.ready);

		ad.open();
		// open() only starts AdActivity from the host; Robolectric records that intent, and the
		// test builds the activity from it itself.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		AdData data = (AdData) started.getSerializableExtra(BaseAdActivity.AD_DATA_INTENT_EXTRA);
		assertTrue(data.getCode().contains("Stand-in interstitial"));
		AdActivity shown = Robolectric.buildActivity(AdActivity.class, started).setup().get();
		ViewGroup container = (ViewGroup) shown.getRootLayout().getChildAt(0);
		// Child 1 of the container must be an ImageView that has a drawable set.
		assertNotNull(((ImageView) container.getChildAt(1)).getDrawable());

		// close() must reach the listener through onAdClosed and finish the AdActivity built
		// above.
		ad.close();
		await(() -> listener.closed);
		assertTrue(shown.isFinishing());
	}

	@Test
	public void billboardOpensVideoLinkWithItsUrl() {
		BillboardAd ad = attachedBillboard("billboard");
		Listener listener = new Listener();
		ad.setAdStateListener(listener);
		ad.load();
		await(() -> listener.ready != null);

		ad.openUrl("http://www.sportsite.example/clip.mp4");
		// The intent is read from the application's shadow, not the host activity's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://www.sportsite.example/clip.mp4", String.valueOf(started.getData()));
		// A .mp4 link must go out with the video/mp4 type as well as its URL as the data.
		assertEquals("video/mp4", started.getType());
	}

	@Test
	public void interstitialOnANonActivityContextClosesAndFailsWithoutThrowing() {
		// The application context is not an Activity; load must still report ready, while open
		// must report a ClassCastException through onFail instead of throwing.
		InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication(), "interstitial");
		Listener listener = new Listener();
		ad.setAdStateListener(listener);
		// close() before any load must not throw either.
		ad.close();
		ad.load();
		await(() -> listener.ready != null);

		ad.open();
		await(() -> listener.failure != null);
		assertTrue(listener.failure instanceof ClassCastException);
	}

	@Test
	public void clusterVariablesReachTheAdRequestAsAddAndRem() {
		// For this list the ad request must carry ADD_sport=5.0 and REM_sport=2.0, for both ad
		// kinds.
		Map<String, List<Integer>> clusters = Collections.singletonMap("sport", Arrays.asList(1, 3, -2));
		BillboardAd billboard = attachedBillboard("billboard");
		Listener billboardListener = new Listener();
		billboard.setAdStateListener(billboardListener);
		billboard.setClusterVariables(clusters);
		billboard.load();
		InterstitialAd interstitial = new InterstitialAd(host.get(), "interstitial");
		Listener interstitialListener = new Listener();
		interstitial.setAdStateListener(interstitialListener);
		interstitial.setClusterVariables(clusters);
		interstitial.load();
		await(() -> billboardListener.ready != null && interstitialListener.ready != null);

		for (String placement : Arrays.asList("billboard", "interstitial")) {
			// The reduce keeps the last matching ad.js request for each placement id, so the
			// newest request is judged; get() fails the test if none was sent.
			StandInServer.Request request = server.received().stream()
					.filter(r -> r.path.endsWith("/ad.js") && placement.equals(r.param("id"))).reduce((first, last) -> last).get();
			assertEquals("5.0", request.param("ADD_sport"));
			assertEquals("2.0", request.param("REM_sport"));
		}
	}

	private BillboardAd attachedBillboard(String placementId) {
		// Built with a null attribute set, then made the host's content view so it is attached to
		// a window before load.
		BillboardAd ad = new BillboardAd(host.get(), null);
		host.get().setContentView(ad);
		ad.setPlacementId(placementId);
		return ad;
	}

	private boolean received(String path) {
		// Matches the whole path exactly, not a prefix.
		return server.received().stream().anyMatch(r -> r.path.equals(path));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	private static void await(BooleanSupplier condition) {
		// Checks the condition first, fails once ten seconds have passed, then drains the main
		// looper so posted callbacks run; the 20 ms sleep gives background threads time to
		// progress.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
	}
}
