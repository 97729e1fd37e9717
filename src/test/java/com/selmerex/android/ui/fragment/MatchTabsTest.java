/*
 * Drives the home activity's live-score match tabs against the server that Device.prepare returns,
 * checking what each tab draws and how many match-detail requests it sends. Most tests tap a match
 * in the live-score list through LiveScoresTest's helpers, then open a tab by clicking its
 * container and waiting until the fragment under that tag has a view. Request counts are taken by
 * saving server.received().size() before a step and then counting only the later entries whose
 * path is /livescore/match/ followed by the match id. Views are read through helpers that wait for
 * layout or walk the view tree.
 */
package com.selmerex.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StandInServer;

/** A match's tabs: overview, formation and comments, each fetching the match it lacks. */
@RunWith(StandInRunner.class)
public class MatchTabsTest {

	/**
	 * The requests the app sends are read from its received() list, starting at a size saved
	 * before a step, to see what that step alone fetched.
	 */
	private StandInServer server;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// prepare runs before launch, and its server is kept so that the tests can read the
		// requests the launched activity makes.
		server = Device.prepare();
		home = Device.<HomeActivity>launch().get();
	}

	/** Live scores (live frame), the first match of the first group tapped: England's 501. */
	private LiveScoreFragment tapFirstMatch() throws Exception {
		LiveScoreFragment live = LiveScoresTest.openLiveScores(home);
		LiveScoresTest.tapGroup(LiveScoresTest.list(live), 0);
		LiveScoresTest.tapMatch(LiveScoresTest.list(live), 0, 0);
		// Waits until the tapped match's matchcastFetched flag is set, so that a request count
		// taken after this call leaves out the list tap's own fetch.
		Device.waitFor(() -> live.groups.get(0).getMatches().get(0).matchcastFetched);
		return live;
	}

	/**
	 * Clicks the tab's container, then polls until the fragment under the tag exists and has
	 * created its view, because both can still be missing when performClick returns. The unchecked
	 * cast relies on the caller naming the fragment class that belongs to the tag; a wrong class
	 * fails with a ClassCastException at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T openTab(int container, String tag) throws Exception {
		home.findViewById(container).performClick();
		Device.waitFor(() -> {
			Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null;
		});
		return (T) home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Counts the fetches of match 501, which is the match tapFirstMatch selects.
	 */
	private int matchRequests(int from) {
		return matchRequests(from, 501);
	}

	private int matchRequests(int from, int match) {
		int count = 0;
		// Counts only the entries from index from to the end whose path equals
		// /livescore/match/<match> exactly. For example, with from=5 and eight requests received,
		// it checks entries 5, 6 and 7.
		for (StandInServer.Request r : server.received().subList(from, server.received().size())) {
			if (r.path.equals("/livescore/match/" + match)) count++;
		}
		return count;
	}

	/**
	 * Reads the text of the view with the given id in each direct child of container, in child
	 * order, so every child must hold such a view.
	 */
	private static List<String> texts(ViewGroup container, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			texts.add(((TextView) container.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** A tab's list of the given length, once its first rows are laid out. */
	private static ListView rows(Fragment tab, int count) throws Exception {
		ListView list = (ListView) tab.getView().findViewById(R.id.list);
		// Waits until no layout is pending, the adapter's count equals count, and at least three
		// rows are attached, so that getChildAt(0) through getChildAt(2) in the tests return
		// laid-out rows.
		Device.waitFor(() -> !list.isLayoutRequested() && list.getCount() == count && list.getChildCount() >= 3);
		return list;
	}

	private static int icon(View row, int id) {
		// Robolectric's drawable shadow reports the resource id the drawable was created from,
		// which lets an icon be compared with an R.drawable value.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The players the drawn formation shows, in the order of its player views. */
	private static List<String> players(Fragment formation) {
		List<String> names = new ArrayList<>();
		collect((ViewGroup) formation.getView().findViewById(R.id.formation_stub), names);
		return names;
	}

	/**
	 * Walks the tree depth first. A child counts as a player view only if it is tagged player_view
	 * and holds both an ime and a broj text view; it adds "broj ime", such as "1 North Player 1",
	 * and its own children are not searched. Any other view group is searched recursively, so
	 * names come out in view-tree order.
	 */
	private static void collect(ViewGroup group, List<String> names) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.findViewById(R.id.ime) != null && child.findViewById(R.id.broj) != null && "player_view".equals(child.getTag())) {
				names.add(((TextView) child.findViewById(R.id.broj)).getText() + " " + ((TextView) child.findViewById(R.id.ime)).getText());
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child, names);
			}
		}
	}

	@Test
	public void formationOverviewAndCommentsTabsShowTheTappedMatch() throws Exception {
		tapFirstMatch();
		// start is saved after the tap's fetch has finished, so only requests made by the tabs are
		// counted.
		int start = server.received().size();
		// The tab opens with the list's summary of the match and fetches its details.
		LiveScoreFormationFragment formation = openTab(R.id.live_score_sastavi_container, LiveScoreFormationFragment.TAG);
		// Formation views are read only after the pitch scroll view has become visible.
		Device.waitFor(() -> formation.getView().findViewById(R.id.formation_scroll).getVisibility() == View.VISIBLE);
		// The formation tab fetches match 501 exactly once.
		assertEquals(1, matchRequests(start));
		assertEquals("4-4-2", ((TextView) formation.getView().findViewById(R.id.formation_home)).getText().toString());
		assertEquals("1 North Player 1", players(formation).get(0));
		assertEquals(11, players(formation).size());
		ViewGroup bench = (ViewGroup) formation.getView().findViewById(R.id.bench_container);
		ViewGroup substitutions = (ViewGroup) formation.getView().findViewById(R.id.substitutions_container);
		assertEquals(List.of("North Sub 12", "North Sub 14"), texts(bench, R.id.element_text));
		assertEquals(List.of("North Sub 12 for North Player 7"), texts(substitutions, R.id.element_text));

		// Clicking the away container switches the pitch, bench and substitutions to the away
		// team; the same bench and substitutions containers are then read again.
		formation.getView().findViewById(R.id.formation_away_container).performClick();
		assertEquals("11 South Player 11", players(formation).get(10));
		assertEquals(List.of("South Sub 13"), texts(bench, R.id.element_text));
		assertEquals(List.of("South Sub 13 for South Player 8"), texts(substitutions, R.id.element_text));

		// The events, latest first, each with its icon on its team's side.
		LiveScoreOverviewFragment overview = openTab(R.id.live_score_pregled_container, LiveScoreOverviewFragment.TAG);
		// Eight event rows are expected. Only rows 0 to 2 are checked, because rows() waits for
		// just three attached rows.
		ListView events = rows(overview, 8);
		View goal = events.getChildAt(0);
		assertEquals("North Player 11 scores", ((TextView) goal.findViewById(R.id.list_item_score_overview_text_home)).getText().toString());
		assertEquals(R.drawable.fudbalska_lopta_s, icon(goal, R.id.list_item_score_overview_image_home));
		assertEquals(R.drawable.izmena, icon(events.getChildAt(1), R.id.list_item_score_overview_image_away));
		assertEquals(R.drawable.zuti_karton, icon(events.getChildAt(2), R.id.list_item_score_overview_image_home));

		LiveScoreCommentsFragment comments = openTab(R.id.live_score_komentari_container, LiveScoreCommentsFragment.TAG);
		ListView lines = rows(comments, 3);
		assertEquals("64' Goal! Northbridge ahead again.",
				((TextView) lines.getChildAt(0).findViewById(R.id.list_item_score_overview_text_home)).getText().toString());
		// The count is still one, so the overview and comments tabs, opened after the formation
		// tab, sent no further fetch of match 501.
		assertEquals(1, matchRequests(start));
	}

	@Test
	public void everyFormationTheTabNamesDrawsItsElevenPlayersInOrder() throws Exception {
		tapFirstMatch();
		LiveScoreFormationFragment formation = openTab(R.id.live_score_sastavi_container, LiveScoreFormationFragment.TAG);
		Device.waitFor(() -> formation.getView().findViewById(R.id.formation_scroll).getVisibility() == View.VISIBLE);
		List<String> away = new ArrayList<>();
		// The expected away names run from "1 South Player 1" to "11 South Player 11".
		for (int n = 1; n <= 11; n++) away.add(n + " South Player " + n);
		for (String shape : new String[] {"4-4-2", "4-4-1-1", "4-2-3-1", "4-3-3", "4-1-4-1", "4-1-3-2",
				"4-3-2-1", "4-5-1", "4-3-1-2", "3-5-2", "3-4-3", "4-2-2-2"}) {
			// Sets the tab's match directly, then clicks the away container to redraw it. The
			// shape is passed as the assertion message, so a failure names the shape that broke.
			formation.mMatch.formationAway = shape;
			formation.getView().findViewById(R.id.formation_away_container).performClick();
			assertEquals(shape, away, players(formation));
		}
		// A formation the tab does not name, or none, hides the pitch.
		for (String shape : new String[] {"5-3-2", null}) {
			formation.mMatch.formationAway = shape;
			formation.getView().findViewById(R.id.formation_away_container).performClick();
			assertEquals(View.GONE, formation.getView().findViewById(R.id.formation_scroll).getVisibility());
		}
	}

	@Test
	public void tabsOpenedWithoutAMatchShowTheirNavigationAndFetchNothing() throws Exception {
		int start = server.received().size();
		for (String tag : new String[] {LiveScoreOverviewFragment.TAG, LiveScoreFormationFragment.TAG, LiveScoreCommentsFragment.TAG}) {
			// A null second argument opens each tab with no match tapped.
			home.showLiveScoreFragment(tag, null);
			Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
					&& home.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
			// A click listener on the statistics container shows that the tab navigation was wired
			// up even without a match.
			assertTrue(home.findViewById(R.id.live_score_statistika_container).hasOnClickListeners());
		}
		// No request path after start may begin with /livescore/match/, whatever the match id.
		assertEquals(0, server.received().subList(start, server.received().size()).stream()
				.filter(r -> r.path.startsWith("/livescore/match/")).count());
	}

	@Test
	public void overviewAndCommentsOpenedWithTheListsSummaryFetchTheirMatch() throws Exception {
		tapFirstMatch();
		int start = server.received().size();
		LiveScoreOverviewFragment overview = openTab(R.id.live_score_pregled_container, LiveScoreOverviewFragment.TAG);
		rows(overview, 8);
		// The overview tab's fetch of match 501 is the only one counted after start.
		assertEquals(1, matchRequests(start));

		// Back on the list, Spain's match tapped: its comments tab fetches it.
		openTab(R.id.live_score_statistika_container, LiveScoreFragment.TAG);
		LiveScoreFragment live = (LiveScoreFragment) home.getSupportFragmentManager().findFragmentByTag(LiveScoreFragment.TAG);
		// tapGroup with 1 and tapMatch with 1, 0 pick the first match of the second group.
		LiveScoresTest.tapGroup(LiveScoresTest.list(live), 1);
		LiveScoresTest.tapMatch(LiveScoresTest.list(live), 1, 0);
		Device.waitFor(() -> live.groups.get(1).getMatches().get(0).matchcastFetched);
		// tapped is saved after the list tap's fetch, so the next match-503 request counted is the
		// comments tab's own fetch.
		int tapped = server.received().size();
		LiveScoreCommentsFragment comments = openTab(R.id.live_score_komentari_container, LiveScoreCommentsFragment.TAG);
		// Waits for exactly one fetch of match 503 and for COSTA AZUL as the home team, which
		// shows the tab displays the newly tapped match.
		Device.waitFor(() -> matchRequests(tapped, 503) == 1
				&& "COSTA AZUL".equals(((TextView) comments.getView().findViewById(R.id.team_home)).getText().toString()));
	}
}
