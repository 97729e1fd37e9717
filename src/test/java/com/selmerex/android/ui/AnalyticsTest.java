package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;

import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** Screen views and the open-article event reach the tracker; Crashlytics starts with the app. */
@RunWith(StandInRunner.class)
public class AnalyticsTest {

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		// The Analytics library logs each hit that its dry run keeps from the network.
		ShadowLog.setLoggable("GAv4", Log.VERBOSE);
	}

	@Test
	public void trackerGetsHomeAndSportScreensAndTheOpenedArticle() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		assertTrue(Fabric.isInitialized());
		assertNotNull(Fabric.getKit(Crashlytics.class));
		Device.waitFor(() -> hit("t=screenview", "cd=HomeFragment"));

		ListView list = (ListView) home.findViewById(R.id.frag_home_list);
		Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 0 is football's header, row 1 its first article.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_image).performClick();
		assertEquals(ArticleActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Device.waitFor(() -> hit("t=event", "ea=Open Article"));

		home.findViewById(R.id.item_title_2).performClick();
		Device.waitFor(() -> hit("t=screenview", "cd=Sport fragment " + home.getString(R.string.sport_basketball)));
	}

	/** Whether a hit holding all the given parameters was sent (dry run: logged, not sent). */
	private static boolean hit(String... params) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			if (!item.msg.contains("Would have sent hit")) continue;
			boolean all = true;
			for (String param : params) all &= item.msg.contains(param + ",") || item.msg.endsWith(param);
			if (all) return true;
		}
		return false;
	}
}
