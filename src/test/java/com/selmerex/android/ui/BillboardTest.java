/*
 * Drives the home screen's billboard end to end. Device.prepare returns the server that records
 * every request, and then HomeActivity is launched. The test waits until the billboard view is
 * visible and the server has logged the placement's visible hit. Only after that does it check the
 * script request for the placement id, the loaded hit, and the markup the ad put into its WebView,
 * so every assertion runs once the asynchronous load has finished.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gemius.sdk.adocean.BillboardAd;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StandInServer;

/** The home screen's billboard in the app, from the emitter the splash sets. */
@RunWith(StandInRunner.class)
public class BillboardTest {

	@Test
	public void homeBillboardLoadsItsPlacementShowsTheCreativeAndSendsItsHits() throws Exception {
		StandInServer server = Device.prepare();
		HomeActivity home = Device.<HomeActivity>launch().get();
		BillboardAd ad = (BillboardAd) home.findViewById(R.id.billboardAd1);
		String placement = home.getString(R.string.adocean_placement_id_320x50);
		// Waiting on both conditions together matters, because the view can become visible before
		// its visible hit reaches the server.
		Device.waitFor(() -> ad.getVisibility() == View.VISIBLE && received(server, "/hit/" + placement + "/visible"));

		// The script request is matched by path suffix plus its "id" query parameter, not by the
		// exact path that received() needs.
		assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("/ad.js") && placement.equals(r.param("id"))));
		assertTrue(received(server, "/hit/" + placement + "/loaded"));
		// The WebView is the first child of the ad's first child, so this cast depends on the view
		// tree the ad builds. shadowOf then reads the data last passed to loadDataWithBaseURL.
		WebView web = (WebView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Stand-in billboard"));
	}

	/**
	 * Needs an exact path match, so "/hit/x/visible" does not also match "/hit/x/visible2".
	 */
	private static boolean received(StandInServer server, String path) {
		return server.received().stream().anyMatch(r -> r.path.equals(path));
	}
}
