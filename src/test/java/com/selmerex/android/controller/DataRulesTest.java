/*
 * Checks, without the UI, the rules the live-score and news code depends on: how getLiveScoreUrl
 * picks its URL, how JSONParserLivescore handles partial or bad JSON, and how DateUtils words an
 * article's age. Matches are built in code from match(id) and wrapped by list(). Failed requests
 * to ContentManager must return null and leave it working.
 */
package com.selmerex.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selmerex.android.DataTests;
import com.selmerex.android.R;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the live-score and news jobs rest on: URL branches, the parsers' branches, article ages. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/**
	 * This is the smallest match the list parser accepts. Tests add or remove fields on it to
	 * reach each branch.
	 */
	private static JSONObject match(int id) throws Exception {
		return new JSONObject().put("category_id", 12).put("category_name", "England")
				.put("tournament_name", "League").put("match_id", id).put("started", 1700000000L)
				.put("match_time", "10'").put("status_code", 6)
				.put("home_team", new JSONObject().put("name", "Home"))
				.put("guest_team", new JSONObject().put("name", "Guest"));
	}

	/**
	 * The parser reads matches from a "livescores" array.
	 */
	private static String list(JSONObject... matches) throws Exception {
		return new JSONObject().put("livescores", new JSONArray(java.util.Arrays.asList(matches))).toString();
	}

	@Test
	public void articleAgeCountsFromANoonTime() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// The device's clock reads 12:45, so an article from 30 minutes ago is dated 12:15.
		TimeZone.setDefault(new SimpleTimeZone((int) ((12 * 60 + 45) * 60000L - now % (24 * 3600000L)), "Noon"));
		try {
			String dated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 30 * 60000L));
			assertEquals("pre 30m ", DateUtils.getDateDifference(dated));
		} finally {
			// The default time zone is global to the JVM, so it is restored even when the
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void liveScoreUrlBranches() throws Exception {
		Context context = DataTests.freshApp();
		ContentManager manager = ContentManager.get(context);
		// In-progress ignores both time bounds and sends only sport_id.
		assertEquals(context.getString(R.string.api_live_score_full_path_in_progress) + "?sport_id=2",
				manager.getLiveScoreUrl(2, 5, 6, true));
		assertEquals(context.getString(R.string.api_live_score_full_path) + "?sport_id=1&from_time=5&until_time=6",
				manager.getLiveScoreUrl(1, 5, 6, false));
		// A zero from_time or until_time gives an empty URL when not in progress.
		assertEquals("", manager.getLiveScoreUrl(1, 0, 6, false));
		assertEquals("", manager.getLiveScoreUrl(1, 5, 0, false));
	}

	@Test
	public void matchListParserKeepsWhatItCanAndFailsWhole() throws Exception {
		JSONObject partial = match(1)
				.put("score", new JSONObject().put("current", new JSONObject().put("home_team", 3)))
				.put("goals", new JSONObject().put("by_time", new JSONArray()
						.put(new JSONObject().put("player", "A").put("time", 5).put("score", "1:0").put("team", "HOME_TEAM"))
						.put(new JSONObject().put("player", "B").put("time", 7).put("score", "1:0").put("team", "nobody"))));
		// In the partial match only the current home score is set, and the missing away side
		// prints as -1. Goal B's team matches neither side, so it is dropped and the away list
		// prints "-". With no winner field the winner is unknown, and winner 2 means away.
		ArrayList<Match> parsed = JSONParserLivescore.parseMatches(list(partial, match(2).put("winner", 2)), 0);
		assertEquals(2, parsed.size());
		assertEquals("3:-1", parsed.get(0).getScore(Match.SCORE_CURRENT).getScoreString());
		assertNull(parsed.get(0).getScore(Match.SCORE_HALF_TIME));
		assertEquals("5' A", parsed.get(0).getHomeGoalsString());
		assertEquals("-", parsed.get(0).getAwayGoalsString());
		assertEquals(Match.WINNER_UNKNOWN, parsed.get(0).getWinner());
		assertEquals(Match.WINNER_AWAY, parsed.get(1).getWinner());

		JSONObject noName = match(3);
		noName.getJSONObject("home_team").remove("name");
		// One match without a home team name makes the whole list null, even though match(4) alone
		// is valid.
		assertNull(JSONParserLivescore.parseMatches(list(match(4), noName), 0));
		assertNull(JSONParserLivescore.parseMatches("not json", 0));
	}

	@Test
	public void matchcastParserNeedsFormationsAndNumericMinutes() throws Exception {
		JSONObject cast = match(9);
		cast.getJSONObject("home_team").put("formation", "4-4-2");
		cast.getJSONObject("guest_team").put("formation", "3-5-2");
		String json = new JSONObject().put("matchcast", cast).toString();
		// Formations on both teams are enough to parse. Lineup and stats are then left null, not
		// empty.
		Match parsed = JSONParserLivescore.parseMatchCast(json);
		assertNotNull(parsed);
		assertNull(parsed.onFieldHome);
		assertNull(parsed.getHomeTeamStats());

		// The minute key "12+" is not numeric, so the whole matchcast fails.
		cast.put("events", new JSONObject().put("by_time", new JSONObject()
				.put("12+", new JSONArray().put(new JSONObject().put("type", 1).put("team", "1").put("line", "x")))));
		assertNull(JSONParserLivescore.parseMatchCast(new JSONObject().put("matchcast", cast).toString()));

		// events is removed first so that only the missing guest formation causes this failure.
		cast.remove("events");
		cast.getJSONObject("guest_team").remove("formation");
		assertNull(JSONParserLivescore.parseMatchCast(new JSONObject().put("matchcast", cast).toString()));
	}

	@Test
	public void matchcastBeforeKickOffKeepsItsEmptyParts() throws Exception {
		JSONObject cast = match(9);
		// Empty objects, unlike missing ones, give empty lists and zero stats.
		cast.getJSONObject("home_team").put("formation", "4-4-2")
				.put("lineup", new JSONObject().put("on_field", new JSONObject()).put("substitutions", new JSONObject()));
		cast.getJSONObject("guest_team").put("formation", "3-5-2");
		cast.put("events", new JSONObject().put("by_time", new JSONObject())).put("comments", new JSONObject())
				.put("stats", new JSONObject().put("1", new JSONObject()).put("2", new JSONObject()));
		Match parsed = JSONParserLivescore.parseMatchCast(new JSONObject().put("matchcast", cast).toString());
		assertNotNull(parsed);
		assertEquals(0, parsed.onFieldHome.size() + parsed.substitutionsHome.size() + parsed.events.size() + parsed.comments.size());
		assertEquals(0, parsed.getAwayTeamStats().getFouls());
		// The set has size 1 only if the matchcast and the list entry with the same id are equal
		// and hash alike.
		assertEquals(1, new java.util.HashSet<>(java.util.List.of(parsed, JSONParserLivescore.parseMatches(list(match(9)), 0).get(0))).size());
	}

	@Test
	public void failedRequestsGiveNothingAndLeaveTheClientUsable() throws Exception {
		Context context = DataTests.freshApp();
		ContentManager manager = ContentManager.get(context);
		assertNull(manager.getResponseForURL(context.getString(R.string.api_base_url) + "comments/list/no-such-article/"
				+ context.getString(R.string.api_key)));
		assertEquals("", DataTests.download(context, ""));
		// Type 7 is not one of the ARTICLES_TYPE values used in these tests, and it gives null.
		assertNull(manager.requestArticlesUpdate(1, 7));
		// A normal request still returns its 20 articles after the failures above.
		assertEquals(20, manager.requestArticlesUpdate(1, ContentManager.ARTICLES_TYPE_THE_NEWEST).size());
	}
}
