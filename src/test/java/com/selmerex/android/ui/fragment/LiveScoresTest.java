/*
 * Drives the football live-score screen opened from drawer item 7: the requests sent for each time
 * frame, matches grouped by category as read from the fragment's groups, a match's expanding stats
 * row, failure and retry while paths are listed in server.failing, the cached list coming back
 * from the overview tab, and the drawing of two stats widgets. setUp sets a default zone that puts
 * the device clock at midday and prepares the server; tearDown clears failing and restores the
 * zone. The row helper scrolls a packed position into view, and tapGroup and tapMatch click
 * through it, so rows exist before they are clicked.
 */
package com.selmerex.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.internal.model.MatchGroup;
import com.selmerex.android.ui.HomeActivity;
import com.selmerex.android.ui.widget.MatchPerformanceView;
import com.selmerex.android.ui.widget.MatchPossessionView;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StandInServer;
import stubs.StandInServer.Request;

/** Live scores: time frames, matches grouped by category, a match's stats; its rules and errors. */
@RunWith(StandInRunner.class)
public class LiveScoresTest {

	/**
	 * Saved in setUp and put back in tearDown, since TimeZone.setDefault changes the zone for the
	 * whole JVM.
	 */
	private TimeZone zone;
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The device's clock reads midday, so the seed matches' days do not depend on the hour of the run.
		// The offset is whole seconds, as a real zone's is, so a day's frame does not change with the millisecond.
		zone = TimeZone.getDefault();
		long dayMillis = 24 * 3600 * 1000L;
		// The offset is half a day minus the time since UTC midnight, truncated to whole seconds;
		// e.g. at 18:00:00.250 UTC that is 43,200,000 − 64,800,250 = −21,600,250, truncated to
		// −21,600,000, so the local clock reads 12:00:00.250.
		TimeZone.setDefault(new SimpleTimeZone((int) ((dayMillis / 2 - System.currentTimeMillis() % dayMillis) / 1000 * 1000), "Midday"));
		server = Device.prepare();
	}

	@After
	public void tearDown() {
		// Cleared even when a test fails part-way, so paths a test made fail do not remain listed.
		server.failing.clear();
		TimeZone.setDefault(zone);
	}

	/** Drawer item 7 opens football's live scores; waits for the list of the live frame. */
	static LiveScoreFragment openLiveScores(HomeActivity home) throws Exception {
		home.findViewById(R.id.item_title_7).performClick();
		Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(LiveScoreFragment.TAG) != null);
		LiveScoreFragment live = (LiveScoreFragment) home.getSupportFragmentManager().findFragmentByTag(LiveScoreFragment.TAG);
		// The loading view turning GONE marks the first load as done.
		Device.waitFor(() -> live.getView() != null && live.getView().findViewById(R.id.livescore_loading).getVisibility() == View.GONE);
		return live;
	}

	static ExpandableListView list(LiveScoreFragment live) {
		return (ExpandableListView) live.getView().findViewById(R.id.list);
	}

	/** The row on screen at a flat position of the list, scrolled to if it lies off the screen. */
	static View row(ExpandableListView list, long packedPosition) throws Exception {
		// Converts the packed group/child position into a flat index, which depends on which
		// groups are expanded.
		int flat = list.getFlatListPosition(packedPosition);
		Device.waitFor(() -> !list.isLayoutRequested());
		// Scrolls only when the index lies outside the visible range.
		if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition()) list.setSelection(flat);
		Device.waitFor(() -> !list.isLayoutRequested() && list.getChildAt(flat - list.getFirstVisiblePosition()) != null);
		// Children are indexed from the first visible position; e.g. flat 7 with first visible 5
		// is child 2.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	static void tapGroup(ExpandableListView list, int group) throws Exception {
		long packed = ExpandableListView.getPackedPositionForGroup(group);
		// Clicks the group row at its flat position, which expands or collapses it.
		list.performItemClick(row(list, packed), list.getFlatListPosition(packed), 0);
	}

	static void tapMatch(ExpandableListView list, int group, int child) throws Exception {
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		list.performItemClick(row(list, packed), list.getFlatListPosition(packed), 0);
	}

	static List<String> shown(LiveScoreFragment live) {
		List<String> groups = new ArrayList<>();
		for (MatchGroup group : live.groups) {
			// Each group becomes its category name followed by its match ids, e.g. a group with
			// matches 501 and 502 gives the name then " 501 502".
			StringBuilder ids = new StringBuilder(group.getCategoryName());
			for (Match match : group.getMatches()) ids.append(' ').append(match.getMatchId());
			groups.add(ids.toString());
		}
		return groups;
	}

	/**
	 * Collects /livescore/ requests received from index from onwards, appending "?" and the query
	 * when one is present.
	 */
	private List<String> liveScoreRequests(int from) {
		List<String> paths = new ArrayList<>();
		List<Request> received = server.received();
		for (Request r : received.subList(from, received.size())) {
			if (r.path.startsWith("/livescore/")) paths.add(r.path + (r.query == null ? "" : "?" + r.query));
		}
		return paths;
	}

	@Test
	public void timeFrameReloadsTheGroupedMatchesAndATapShowsAMatchsStats() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		// The count before opening the screen, so only the requests that opening makes are
		// checked.
		int start = server.received().size();
		LiveScoreFragment live = openLiveScores(home);
		// The first load asks only for matches in progress for sport 1.
		assertEquals(List.of("/livescore/in-progress?sport_id=1"), liveScoreRequests(start));
		assertEquals(List.of("England 501", "Spain 503"), shown(live));
		Device.waitFor(() -> server.received().stream().anyMatch(r -> r.path.equals("/flags/34.png")));

		// The action bar's popup picks today: the list is reloaded for today's window.
		TextView frame = (TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.textViewLiveScoreTimeFrame);
		frame.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView frames = (ListView) popup.getContentView().findViewById(R.id.livescore_timeframe_listview);
		int picked = server.received().size();
		// Row 1 of the frames list is the today frame, and its label is entry 1 of
		// live_score_time_frames.
		frames.performItemClick(frames.getAdapter().getView(1, null, frames), 1, 1);
		// The expected from and until times are computed the same way the dialog computes them;
		// the midday zone keeps them on the same day.
		long[] today = LiveScoreTimeDialog.calculateFrames(LiveScoreTimeDialog.FRAME_TODAY);
		Device.waitFor(() -> live.getView().findViewById(R.id.livescore_loading).getVisibility() == View.GONE);
		assertEquals(List.of("/livescore/matches?sport_id=1&from_time=" + today[0] + "&until_time=" + today[1]),
				liveScoreRequests(picked));
		assertEquals(home.getResources().getStringArray(R.array.live_score_time_frames)[1], frame.getText().toString());
		assertEquals(List.of("England 501 502", "Spain 503"), shown(live));
		// A row drawn for 501 at half time and reused for 502, not yet started, drops 501's half-time score.
		ScoresAdapter adapter = (ScoresAdapter) list(live).getExpandableListAdapter();
		// A null convertView makes the adapter build a new row for the first match.
		View reused = adapter.getChildView(0, 0, false, null, list(live));
		assertEquals("1:0", ((TextView) reused.findViewById(R.id.list_item_score_first_half)).getText().toString());
		// Passing that row back as convertView for the second match reuses it, so its half-time
		// text must be cleared rather than left from the first.
		adapter.getChildView(0, 1, false, reused, list(live));
		assertEquals("", ((TextView) reused.findViewById(R.id.list_item_score_first_half)).getText().toString());

		// A tap on a match fetches its details and opens its stats panel; a second tap closes it.
		ExpandableListView list = list(live);
		// The group is expanded first so its first match has a row to tap.
		tapGroup(list, 0);
		tapMatch(list, 0, 0);
		Device.waitFor(() -> liveScoreRequests(picked).contains("/livescore/match/501"));
		long packed = ExpandableListView.getPackedPositionForChild(0, 0);
		// Waits until the fetched stats are in the model before reading the row.
		Device.waitFor(() -> live.groups.get(0).getMatches().get(0).getHomeTeamStats() != null);
		View details = row(list, packed);
		assertEquals("Northbridge", ((TextView) details.findViewById(R.id.list_item_score_home_team)).getText().toString());
		assertEquals("Southport", ((TextView) details.findViewById(R.id.list_item_score_away_team)).getText().toString());
		// Both names and the scorers get room beside the time, result and cards.
		for (int id : new int[] {R.id.list_item_score_home_team, R.id.list_item_score_away_team, R.id.list_item_score_goals_home}) {
			// Each of the three views must be wider than a third of the row.
			assertTrue(details.findViewById(id).getWidth() > details.getWidth() / 3);
		}
		assertEquals(View.VISIBLE, details.findViewById(R.id.list_item_score_details).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.list_item_score_performance_container).getVisibility());
		assertEquals(View.VISIBLE, live.getView().findViewById(R.id.live_score_navigation).getVisibility());

		// A second tap on the same match collapses its details and hides the navigation.
		tapMatch(list, 0, 0);
		assertEquals(View.GONE, row(list, packed).findViewById(R.id.list_item_score_details).getVisibility());
		assertEquals(View.GONE, live.getView().findViewById(R.id.live_score_navigation).getVisibility());
	}

	@Test
	public void failedLoadsShowTheErrorPanelOrLeaveTheListAndRetryLoads() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		// With /livescore/ listed in failing, the first load fails and the error panel shows.
		server.failing.add("/livescore/");
		LiveScoreFragment live = openLiveScores(home);
		View error = live.getView().findViewById(R.id.livescore_error_panel);
		assertEquals(View.VISIBLE, error.getVisibility());

		server.failing.clear();
		live.getView().findViewById(R.id.livescore_retry).performClick();
		// After the retry the groups fill again and the panel hides.
		Device.waitFor(() -> !live.groups.isEmpty());
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(List.of("England 501", "Spain 503"), shown(live));

		// The match's details fail: the row opens without its stats and the list stays.
		server.failing.add("/livescore/");
		int start = server.received().size();
		ExpandableListView list = list(live);
		tapGroup(list, 0);
		tapMatch(list, 0, 0);
		Device.waitFor(() -> liveScoreRequests(start).contains("/livescore/match/501"));
		Device.waitFor(() -> !live.getView().isLayoutRequested());
		View row = row(list, ExpandableListView.getPackedPositionForChild(0, 0));
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_score_details).getVisibility());
		// The row opens its details but leaves the performance stats hidden when the details fetch
		// failed.
		assertEquals(View.GONE, row.findViewById(R.id.list_item_score_performance_container).getVisibility());
		assertEquals(List.of("England 501", "Spain 503"), shown(live));
	}

	@Test
	public void oneGroupStaysOpenAndTheCachedListComesBackWithTheChosenMatch() throws Exception {
		HomeActivity home = Device.<HomeActivity>launch().get();
		LiveScoreFragment live = openLiveScores(home);
		ExpandableListView list = list(live);
		// Opening group 1 collapses group 0, so only one group is expanded at a time.
		tapGroup(list, 0);
		tapGroup(list, 1);
		assertTrue(list.isGroupExpanded(1));
		assertTrue(!list.isGroupExpanded(0));

		// The match's overview tab, then back to its stats: the frame's list comes from the cache.
		tapMatch(list, 1, 0);
		// Waits until matchcastFetched is set on the chosen match before moving to the overview
		// tab.
		Device.waitFor(() -> live.groups.get(1).getMatches().get(0).matchcastFetched);
		live.getView().findViewById(R.id.live_score_pregled_container).performClick();
		Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(LiveScoreOverviewFragment.TAG) != null);
		// The tab binds its navigation once it has fetched the match.
		Device.waitFor(() -> home.findViewById(R.id.live_score_statistika_container).hasOnClickListeners());
		int start = server.received().size();
		home.findViewById(R.id.live_score_statistika_container).performClick();
		Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(LiveScoreFragment.TAG) != null);
		LiveScoreFragment back = (LiveScoreFragment) home.getSupportFragmentManager().findFragmentByTag(LiveScoreFragment.TAG);
		Device.waitFor(() -> back.getView() != null && !back.groups.isEmpty());
		// No /livescore/ request follows the return, so the list comes from the cache.
		assertEquals(List.of(), liveScoreRequests(start));
		assertEquals(List.of("England 501", "Spain 503"), shown(back));
		// The returned list keeps group 1 expanded with the chosen match's details and the
		// navigation visible.
		assertTrue(list(back).isGroupExpanded(1));
		View row = row(list(back), ExpandableListView.getPackedPositionForChild(1, 0));
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_score_details).getVisibility());
		assertEquals(View.VISIBLE, back.getView().findViewById(R.id.live_score_navigation).getVisibility());
	}

	private static Bitmap drawn(View view) {
		// The bitmap is sized from the view's current layout, so the view must be laid out first,
		// as the test does.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "xhdpi")
	public void aStatsBarAndThePossessionRingDrawTheSameEveryTime() {
		MatchPerformanceView bar = new MatchPerformanceView(RuntimeEnvironment.getApplication());
		bar.setValues("Corners", 3, 1);
		MatchPossessionView ring = new MatchPossessionView(RuntimeEnvironment.getApplication());
		ring.setValues(60, 40);
		for (View view : new View[] {bar, ring}) {
			// Exact 400x88 specs give both views the same fixed size before drawing.
			view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(88, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 400, 88);
			// A scroll or a new layout draws it again: the outlines keep their width.
			assertTrue(view.getClass().getSimpleName(), drawn(view).sameAs(drawn(view)));
		}
	}
}
