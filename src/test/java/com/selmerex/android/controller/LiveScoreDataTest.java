/*
 * Downloads live scores and one match's details from the test server and checks them after parsing
 * with JSONParserLivescore. The URLs come from ContentManager.getLiveScoreUrl or the match URL
 * resource, and the expected values belong to the server's fixed matches 501 to 503.
 */
package com.selmerex.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selmerex.android.DataTests;
import com.selmerex.android.R;
import com.selmerex.android.internal.model.Match;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live scores by time frame and in progress, and one match's details, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoreDataTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = DataTests.freshApp();
	}

	/**
	 * Keeps the match ids in list order, so the assertions check order as well as membership.
	 */
	private static List<Integer> ids(List<Match> matches) {
		List<Integer> ids = new ArrayList<>();
		for (Match match : matches) ids.add(match.getMatchId());
		return ids;
	}

	@Test
	public void matchesOfATimeFrameAndInProgress() throws Exception {
		// Bounds are in seconds, not milliseconds. The window runs three hours either side of now.
		long now = System.currentTimeMillis() / 1000;
		ContentManager manager = ContentManager.get(context);
		String url = manager.getLiveScoreUrl(1, now - 3 * 3600, now + 3 * 3600, false);
		ArrayList<Match> matches = JSONParserLivescore.parseMatches(DataTests.download(context, url), 0);
		assertEquals(List.of(501, 502, 503), ids(matches));

		Match live = matches.get(0);
		assertEquals("England", live.getCategoryName());
		assertEquals("2:1", live.getScore(Match.SCORE_CURRENT).getScoreString());
		assertNull(live.getScore(Match.SCORE_PENALTIES));
		assertEquals("23' North Player 9, 64' North Player 11", live.getHomeGoalsString());
		assertEquals("44' North Player 6, 60' North Player 3", live.getHomeYellowCardsString());
		// A side with no red cards prints "-".
		assertEquals("-", live.getAwayRedCardsString());

		String inProgress = manager.getLiveScoreUrl(1, 0, 0, true);
		// Match 502 is in the time window but not in progress, so only 501 and 503 remain.
		assertEquals(List.of(501, 503), ids(JSONParserLivescore.parseMatches(DataTests.download(context, inProgress), 0)));
	}

	@Test
	public void matchDetailsHoldLineUpsEventsCommentsAndStats() throws Exception {
		Match match = JSONParserLivescore.parseMatchCast(DataTests.download(context,
				context.getString(R.string.api_livescore_match_url) + 501));
		assertEquals("4-4-2", match.formationHome);
		assertEquals("4-3-3", match.formationAway);
		assertEquals(11, match.onFieldHome.size());
		assertEquals(2, match.substitutionsHome.size());
		// The team color is a packed ARGB int as the server sends it.
		assertEquals(0xffc62828, match.getHomeTeamColor());
		assertEquals(8, match.events.size());
		assertEquals(64, match.events.get(0).time);
		assertEquals(Match.TEAM_HOME, match.events.get(0).team);
		assertEquals("Goal! Northbridge ahead again.", match.comments.get(0).text);
		assertEquals(6, match.getHomeTeamStats().getCorners());
		assertEquals(11, match.getAwayTeamStats().getFouls());
	}
}
