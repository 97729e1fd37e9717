/*
 * Converts JSON text from a livescore feed into Match model objects. parseMatches builds a list
 * from the "livescores" array, and parseMatchCast builds one detailed Match from the "matchcast"
 * object. In both methods the basic fields are read directly, so if one is missing or has the
 * wrong type, the outer catch discards everything and returns null. Optional sections sit in their
 * own try blocks: winner, score, goals and cards, plus stats, events and comments in the match
 * cast. A bad optional section only stops that section, and parsing moves on. Parallel arrays pair
 * JSON key names with Match constants by index.
 */
package com.selmerex.android.controller;

import android.graphics.Color;

import com.selmerex.android.internal.model.Card;
import com.selmerex.android.internal.model.Goal;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.internal.model.Score;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserLivescore
{

		public JSONParserLivescore()
		{
		}

		/**
		 * Returns a new list of matches in feed order, or null if the JSON or any match's basic
		 * fields fail to parse. size is only the list's initial capacity, not a limit on how many
		 * matches are read.
		 */
		public static ArrayList<Match> parseMatches(String jsonData, int size)
		{
			// A zero hint becomes a capacity of 100. A negative hint makes the ArrayList
			// constructor throw before the try, so that exception reaches the caller instead of
			// producing null.
			if (size==0)
				size = 100;
			ArrayList<Match> retVal = new ArrayList<Match>(size);
				try
				{
					// scoreCategories[i] is stored under scoreIDs[i], so both arrays must keep the
					// same order and length; reordering only one would file scores under the wrong
					// period.
					String[] scoreCategories = new String[] {
							"current",
							"half_time",
							"normal_time",
							"overtime",
							"penalties"
					};
					int[] scoreIDs = new int[] {
							Match.SCORE_CURRENT,
							Match.SCORE_HALF_TIME,
							Match.SCORE_NORMAL_TIME,
							Match.SCORE_OVERTIME,
							Match.SCORE_PENALTIES
					};
					// Index 0 is the guest side in both teamCategories and teamIDs, and Yellow
					// pairs with CARD_YELLOW, so each JSON key lines up with its constant.
					String[] teamCategories = new String[] { "guest_team", "home_team" };
					String[] cardCategories = new String[] { "Yellow", "Red" };
					int[] teamIDs = new int[] { Match.TEAM_AWAY, Match.TEAM_HOME };
					int[] cardIDs = new int[] { Match.CARD_YELLOW, Match.CARD_RED };
					JSONObject jsonObject = new JSONObject(jsonData);
					JSONArray livescore = jsonObject.getJSONArray("livescores");
					for (int i=0; i<livescore.length(); i++)
					{
						JSONObject aLivescore = livescore.getJSONObject(i);
						Match newMatch = new Match();
						// Each of these reads throws JSONException when the key is absent or
						// cannot be converted. The outer catch then turns the whole result into
						// null, dropping matches that were already parsed.
						newMatch.setCategoryId(aLivescore.getInt("category_id"));
						newMatch.setCategoryName(aLivescore.getString ("category_name"));
						newMatch.setTournamentName(aLivescore.getString ("tournament_name"));
						newMatch.setMatchId(aLivescore.getInt("match_id"));
						newMatch.setMatchStarted(aLivescore.getLong("started"));
						newMatch.setMatchTime(aLivescore.getString ("match_time"));
						newMatch.setStatusCode(aLivescore.getInt("status_code"));

						// When "winner" is absent, setWinner is never called and the Match keeps
						// whatever winner it was constructed with.
						try {
							newMatch.setWinner(aLivescore.getInt("winner"));
						} catch (JSONException e) {
						}

						JSONObject teamObject = aLivescore.getJSONObject("home_team");
						newMatch.setHomeTeamName(teamObject.getString("name"));

						teamObject = aLivescore.getJSONObject("guest_team");
						newMatch.setAwayTeamName(teamObject.getString("name"));

						// A null teamObject marks a missing "score" section so the period loop
						// below is skipped.
						try {
							teamObject = aLivescore.getJSONObject("score");
						} catch (JSONException e1) {
							teamObject = null;
						}
						if (teamObject != null)
						for (int ii=0; ii<scoreCategories.length; ii++)
						{
							// Each period has its own try, so only the periods present get a
							// Score. For example, a score object holding only "current" and
							// "half_time" sets exactly two entries.
							try {
								JSONObject curObject = teamObject.getJSONObject(scoreCategories[ii]);
								if (curObject != null)
								{
									Score scoreObject = new Score();
									try {
										// -1 stands for a side whose value is missing or not an
										// int, while the other side of the same period is still
										// kept.
										scoreObject.home = curObject.getInt("home_team");
									} catch (JSONException e) {
										scoreObject.home = -1;
									}
									try {
										scoreObject.away = curObject.getInt("guest_team");
									} catch (JSONException e) {
										scoreObject.away = -1;
									}
									newMatch.setScore(scoreIDs[ii], scoreObject);
								}
							} catch (JSONException e) {
							}
						}

						// A malformed goal entry ends the goal loop, but goals added before it
						// stay on the match, and card parsing still runs.
						try {
							teamObject = aLivescore.getJSONObject("goals");
							JSONArray curObject = teamObject.getJSONArray("by_time");
							if (curObject != null)
							{
								for (int ii=0; ii<curObject.length(); ii++)
								{
									JSONObject goalDetails = curObject.getJSONObject(ii);
									Goal newGoal = new Goal();
									newGoal.player = goalDetails.getString("player");
									newGoal.time   = goalDetails.getInt("time");
									newGoal.score  = goalDetails.getString("score");
									// Only "guest_team" or "home_team", in any letter case, route
									// a goal; any other team value drops the goal silently.
									String team    = goalDetails.getString("team");
									if (team != null)
									{
										if ("guest_team".equalsIgnoreCase(team))
										{
											newMatch.addGoal(Match.TEAM_AWAY, newGoal);
										}
										else if ("home_team".equalsIgnoreCase(team))
										{
											newMatch.addGoal(Match.TEAM_HOME, newGoal);
										}
									}
								}
							}
						} catch (JSONException e) {
						}

						// Cards are read as team, then colour, then list, guest first and Yellow
						// before Red. Any missing key ends card parsing for the match: if the
						// guest side has no "Red" array, its yellow cards are kept but every home
						// card is lost.
						try {
							teamObject = aLivescore.getJSONObject("cards");
							for (int i_teams=0; i_teams<teamCategories.length; i_teams++)
							{
								JSONObject curObject = teamObject.getJSONObject(teamCategories[i_teams]);
								if (curObject != null)
								{
									for (int i_types=0; i_types<cardCategories.length; i_types++)
									{
										JSONArray cards = curObject.getJSONArray(cardCategories[i_types]);
										if (cards != null)
										{
											for (int i_cards=0; i_cards<cards.length(); i_cards++)
											{
												JSONObject cardObject = cards.getJSONObject(i_cards);
												Card aCard = new Card();
												aCard.player = cardObject.getString("player");
												aCard.time   = cardObject.getInt("time");
												newMatch.addCard(teamIDs[i_teams], cardIDs[i_types], aCard);
											}
										}
									}
								}
							}
						} catch (JSONException e) {
						}
						// A match is added only after all its sections have been tried, so a
						// failure in the basic fields never leaves a half-built match in the list.
						retVal.add(newMatch);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any match parsed earlier in the array is discarded too; the caller gets
					// null, not a partial list.
					retVal = null;
				}
			return retVal;
		}

		/**
		 * Returns one fully detailed Match, or null when a required field fails or a non-JSON
		 * exception escapes a section.
		 */
		public static Match parseMatchCast(String jsonData)
		{
			Match retVal = new Match();
			try
			{
				String[] scoreCategories = new String[] {
						"current",
						"half_time",
						"normal_time",
						"overtime",
						"penalties"
				};
				int[] scoreIDs = new int[] {
						Match.SCORE_CURRENT,
						Match.SCORE_HALF_TIME,
						Match.SCORE_NORMAL_TIME,
						Match.SCORE_OVERTIME,
						Match.SCORE_PENALTIES
				};
				String[] teamCategories = new String[] { "guest_team", "home_team" };
				String[] cardCategories = new String[] { "Yellow", "Red" };
				int[] teamIDs = new int[] { Match.TEAM_AWAY, Match.TEAM_HOME };
				int[] cardIDs = new int[] { Match.CARD_YELLOW, Match.CARD_RED };
				JSONObject jsonObject = new JSONObject(jsonData);
				// The "matchcast" object and all fields read outside the inner try blocks are
				// required.
				JSONObject matchCast = jsonObject.getJSONObject("matchcast");
				
				retVal.setCategoryId(matchCast.getInt("category_id"));
				retVal.setCategoryName(matchCast.getString ("category_name"));
				retVal.setTournamentName(matchCast.getString ("tournament_name"));
				retVal.setMatchId(matchCast.getInt("match_id"));
				retVal.setMatchStarted(matchCast.getLong("started"));
				retVal.setMatchTime(matchCast.getString ("match_time"));
				retVal.setStatusCode(matchCast.getInt("status_code"));
				// Unlike parseMatches, a missing winner is printed to the log, and the default is
				// kept.
				try {
					retVal.setWinner(matchCast.getInt("winner"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				JSONObject teamObject = matchCast.getJSONObject("home_team");

				// Formation and name are required for the home team; the same holds for the guest
				// team below.
				retVal.formationHome = teamObject.getString("formation");
				retVal.setHomeTeamName(teamObject.getString("name"));

				if (teamObject.has("colors")) {
					JSONObject colorsObject = teamObject.getJSONObject("colors");
					if (colorsObject.has("player")) {
						JSONObject playerObject = colorsObject.getJSONObject("player");
						if (playerObject.has("main")) {
							// The feed's colour value gets a "#" prepended before
							// Color.parseColor. On a parse failure the colour stays 0 and is still
							// stored, so an unreadable colour becomes 0 and is not left unset.
							String mainPlayer = "#" + playerObject.getString("main");
							int color = 0;
							try {
								color = Color.parseColor(mainPlayer);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
							retVal.setHomeTeamColor(color);
						}
					}
				}

					
				// Lineup lists are created only when their keys exist; otherwise the Match keeps
				// its own defaults. A player without "number" or "name" is not caught here, so the
				// whole match cast becomes null.
				if (teamObject.has("lineup")) {
					JSONObject lineupObject = teamObject.getJSONObject("lineup");
					if (lineupObject.has("on_field")) {
						JSONObject playersFieldJSON = lineupObject.getJSONObject("on_field");
						retVal.onFieldHome = new ArrayList<Match.Player>();
						for ( int i = 0; i < playersFieldJSON.length(); i++ )
						{
							// Players are keyed by name inside a JSON object, so they are read by
							// walking names() by index. The list order follows that key order.
							String name = (String)playersFieldJSON.names().get(i);
							JSONObject playerJSON = playersFieldJSON.getJSONObject(name);
							// Player is an inner class of Match and needs the enclosing instance,
							// hence retVal.new.
							Match.Player player = retVal.new Player(playerJSON.getInt("number"), playerJSON.getString("name"));
							retVal.onFieldHome.add(player);
						}
					}
					if (lineupObject.has("substitutions")) {
						JSONObject substitutionsJSON = lineupObject.getJSONObject("substitutions");
						retVal.substitutionsHome = new ArrayList<Match.Player>();
						for ( int i = 0; i < substitutionsJSON.length(); i++ )
						{
							String name = (String)substitutionsJSON.names().get(i);
							JSONObject playerJSON = substitutionsJSON.getJSONObject(name);
							Match.Player player = retVal.new Player(playerJSON.getInt("number"), playerJSON.getString("name"));
							retVal.substitutionsHome.add(player);
						}
					}
					
				}
				
				
				// The guest team is parsed with the same steps as the home team, writing to the
				// away fields.
				teamObject = matchCast.getJSONObject("guest_team");

				retVal.formationAway = teamObject.getString("formation");
				retVal.setAwayTeamName(teamObject.getString("name"));

				if (teamObject.has("colors")) {
					JSONObject colorsObject = teamObject.getJSONObject("colors");
					if (colorsObject.has("player")) {
						JSONObject playerObject = colorsObject.getJSONObject("player");
						if (playerObject.has("main")) {
							String mainPlayer = "#" + playerObject.getString("main");
							int color = 0;
							try {
								color = Color.parseColor(mainPlayer);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
							retVal.setAwayTeamColor(color);
						}
					}
				}

					
				if (teamObject.has("lineup")) {
					JSONObject lineupObject = teamObject.getJSONObject("lineup");
					if (lineupObject.has("on_field")) {
						JSONObject playersFieldJSON = lineupObject.getJSONObject("on_field");
						retVal.onFieldAway = new ArrayList<Match.Player>();
						for ( int i = 0; i < playersFieldJSON.length(); i++ )
						{
							String name = (String)playersFieldJSON.names().get(i);
							JSONObject playerJSON = playersFieldJSON.getJSONObject(name);
							Match.Player player = retVal.new Player(playerJSON.getInt("number"), playerJSON.getString("name"));
							retVal.onFieldAway.add(player);
						}
					}
					if (lineupObject.has("substitutions")) {
						JSONObject substitutionsJSON = lineupObject.getJSONObject("substitutions");
						retVal.substitutionsAway = new ArrayList<Match.Player>();
						for ( int i = 0; i < substitutionsJSON.length(); i++ )
						{
							String name = (String)substitutionsJSON.names().get(i);
							JSONObject playerJSON = substitutionsJSON.getJSONObject(name);
							Match.Player player = retVal.new Player(playerJSON.getInt("number"), playerJSON.getString("name"));
							retVal.substitutionsAway.add(player);
						}
					}
					
				}
					
				try {
					teamObject = matchCast.getJSONObject("score");
				} catch (JSONException e1) {
					e1.printStackTrace();
					teamObject = null;
				}
				if (teamObject != null)
				for (int ii=0; ii<scoreCategories.length; ii++)
				{
					try {
						// A missing period throws and is skipped by the catch; a present period
						// with a bad side value stores -1 for that side.
						JSONObject curObject = teamObject.getJSONObject(scoreCategories[ii]);
						Score scoreObject = new Score();
						try {
							scoreObject.home = curObject.getInt("home_team");
						} catch (JSONException e) {
							scoreObject.home = -1;
						}
						try {
							scoreObject.away = curObject.getInt("guest_team");
						} catch (JSONException e) {
							scoreObject.away = -1;
						}
						retVal.setScore(scoreIDs[ii], scoreObject);
					} catch (JSONException e) {
					}
				}
					

				
				try {
					teamObject = matchCast.getJSONObject("goals");
					JSONArray curObject = teamObject.getJSONArray("by_time");
					if (curObject != null)
					{
						for (int ii=0; ii<curObject.length(); ii++)
						{
							JSONObject goalDetails = curObject.getJSONObject(ii);
							Goal newGoal = new Goal();
							newGoal.player = goalDetails.getString("player");
							newGoal.time   = goalDetails.getInt("time");
							newGoal.score  = goalDetails.getString("score");
							String team    = goalDetails.getString("team");
							// equalsIgnoreCase returns false for a null argument, so a goal with
							// an unknown team is dropped rather than failing.
							if ("guest_team".equalsIgnoreCase(team))
							{
								retVal.addGoal(Match.TEAM_AWAY, newGoal);
							}
							else if ("home_team".equalsIgnoreCase(team))
							{
								retVal.addGoal(Match.TEAM_HOME, newGoal);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				
				try {
					teamObject = matchCast.getJSONObject("stats");
					// Stats objects are keyed "1" and "2": key 1 feeds the home team and key 2 the
					// away team. If "2" is missing, home stats are already set and away stats stay
					// unset.
					for(int i = 1; i <= 2; i++) {
						Match.Stats stats = new Match.Stats();
						JSONObject statsJSON = teamObject.getJSONObject(Integer.toString(i));
						JSONObject sngStatJSON;
						for (int j = 0; j < statsJSON.length(); j++) {
							String statName = (String)statsJSON.names().get(j);
							sngStatJSON = statsJSON.getJSONObject(statName);
							
							// Stat names not listed here are ignored, and each listed stat must
							// carry an int "total" or the rest of the stats section is abandoned.
							if(statName.equals("shots_on_target")) stats.setShotsOnTarget(sngStatJSON.getInt("total"));
							else if(statName.equals("blocked_shots")) stats.setBlockedShots(sngStatJSON.getInt("total"));
							else if(statName.equals("shots_off_target")) stats.setShotsOffTarget(sngStatJSON.getInt("total"));
							else if(statName.equals("corners")) stats.setCorners(sngStatJSON.getInt("total"));
							else if(statName.equals("offsides")) stats.setOffsides(sngStatJSON.getInt("total"));
							else if(statName.equals("yellow_cards")) stats.setYellowCards(sngStatJSON.getInt("total"));
							else if(statName.equals("red_cards")) stats.setRedCards(sngStatJSON.getInt("total"));
							else if(statName.equals("fouls")) stats.setFouls(sngStatJSON.getInt("total"));
							else if(statName.equals("assists")) stats.setAssists(sngStatJSON.getInt("total"));		
						}
						if(i == 1) retVal.setHomeTeamStats(stats);
						else retVal.setAwayTeamStats(stats);
					}
				} catch (JSONException e1) {}
				
				try {
					teamObject = matchCast.getJSONObject("cards");
					for (int i_teams=0; i_teams<teamCategories.length; i_teams++)
					{
						// The same key order as parseMatches applies: a missing guest colour array
						// ends parsing before any home card is read.
						JSONObject curObject = teamObject.getJSONObject(teamCategories[i_teams]);
						for (int i_types=0; i_types<cardCategories.length; i_types++)
						{
							JSONArray cards = curObject.getJSONArray(cardCategories[i_types]);
							for (int i_cards=0; i_cards<cards.length(); i_cards++)
							{
								JSONObject cardObject = cards.getJSONObject(i_cards);
								Card aCard = new Card();
								aCard.player = cardObject.getString("player");
								aCard.time   = cardObject.getInt("time");
								retVal.addCard(teamIDs[i_teams], cardIDs[i_types], aCard);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				try {
					teamObject = matchCast.getJSONObject("events");
					
					// "by_time" maps time keys to arrays of events, and the key itself becomes the
					// event's time.
					teamObject = teamObject.getJSONObject("by_time");
					
					// The list is assigned before the loop, so a JSONException part-way leaves a
					// partial, unsorted list on the match.
					retVal.events = new ArrayList<Match.Event>();
					for ( int i = 0; i < teamObject.length(); i++ )
					{
						String name = (String)teamObject.names().get(i);					
						JSONArray eventsArray = teamObject.getJSONArray(name);
						for (int j=0;j<eventsArray.length();j++)
						{
							JSONObject event = eventsArray.getJSONObject(j);
							// Concatenating with an empty string accepts a type sent as either a
							// number or a string.
							String type = ""+event.get("type");
							// Integer.valueOf throws NumberFormatException for a non-numeric team
							// or time key. That is not a JSONException, so it reaches the outer
							// catch and the whole result becomes null.
							Match.Event newEvent = retVal.new Event(type, Integer.valueOf(event.getString("team")), Integer.valueOf(name), event.getString("line"));
							retVal.events.add(newEvent);		
						}
					}
					// Sorting relies on Event's own compareTo, so events end up in that order, not
					// in JSON key order.
					Collections.sort(retVal.events);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					teamObject = matchCast.getJSONObject("comments");
					retVal.comments = new ArrayList<Match.Comment>();
					for ( int i = 0; i < teamObject.length(); i++ )
					{
						String name = (String)teamObject.names().get(i);					
						JSONObject event = teamObject.getJSONObject(name);
						int type = -1;
						// A missing type becomes -1 and a missing time becomes 0, but "text" is
						// required for every comment.
						if (event.has("type")) type = event.getInt("type");
						int time = 0;
						if (event.has("time")) time = event.getInt("time");
						Match.Comment newComment = retVal.new Comment(type, time, event.getString("text"));
						retVal.comments.add(newComment);
					}
					// Comments are sorted by Comment's natural order after all have been read.
					Collections.sort(retVal.comments);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Everything parsed so far is discarded; callers must check for null.
				retVal = null;
			}
		return retVal;
	}
}
