/*
 * Fetches article lists through ArticlesAsyncTask and ContentManager from the test server, and
 * reads one article's component JSON. The manager keeps a page offset per sport and type. Each
 * request returns the next page, getSportList holds all pages fetched so far, and resetOffsets
 * starts every list again at the first page.
 */
package com.selmerex.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selmerex.android.DataTests;
import com.selmerex.android.async.ArticlesAsyncTask;
import com.selmerex.android.internal.model.Article;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Article lists of a sport and of home, and an article's components, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsDataTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = DataTests.freshApp();
	}

	/**
	 * Runs the task synchronously and returns the one list its holder received. A second callback,
	 * or none, fails the test.
	 */
	private ArrayList<Article> fetch(int sportId, int type) throws Exception {
		final List<ArrayList<Article>> delivered = new ArrayList<>();
		ArticlesAsyncTask.IArticlesAsyncTaskHolder holder = (articles, sportsId) -> delivered.add(articles);
		DataTests.run(new ArticlesAsyncTask(new WeakReference<>(holder), context, sportId, type));
		// The task holds the holder weakly, and this keeps the lambda reachable until the task is
		// done.
		java.lang.ref.Reference.reachabilityFence(holder);
		assertEquals(1, delivered.size());
		return delivered.get(0);
	}

	@Test
	public void sportListsInBothTypesWithTheNextPage() throws Exception {
		ArrayList<Article> newest = fetch(1, ContentManager.ARTICLES_TYPE_THE_NEWEST);
		assertEquals(20, newest.size());
		assertEquals("1001-derby-1", newest.get(0).getArticleUrl());
		// The comment count arrives as a string.
		assertEquals("2", newest.get(0).getCommentsCount());
		// The full URL is the static articles base followed by the article's own URL.
		assertEquals("http://static.sportsite.example/articles/1001-derby-1", newest.get(0).getArticleFullUrl());
		ArrayList<Article> nextPage = fetch(1, ContentManager.ARTICLES_TYPE_THE_NEWEST);
		// The second call for the same sport and type returns the next page, with the remaining 4
		// of 24.
		assertEquals(4, nextPage.size());
		// getSportList holds both pages together: 20 + 4 = 24.
		assertEquals(24, ContentManager.get(context).getSportList(1, ContentManager.ARTICLES_TYPE_THE_NEWEST).size());

		ArrayList<Article> mostRead = fetch(1, ContentManager.ARTICLES_TYPE_MOST_READ);
		assertEquals(20, mostRead.size());
		assertNotEquals(newest.get(0).getArticleUrl(), mostRead.get(0).getArticleUrl());
		for (Article article : mostRead) assertEquals(1, article.getSportId());
	}

	@Test
	public void homeListMergesTheHighlightsOfFourSports() throws Exception {
		// Sport id 0 with the home type asks for the mixed home list.
		ArrayList<Article> home = fetch(0, ContentManager.ARTICLES_TYPE_HOME_NEWS);
		List<Integer> sports = new ArrayList<>();
		for (Article article : home) {
			if (!sports.contains(article.getSportId())) sports.add(article.getSportId());
		}
		// Sports are recorded in order of first appearance, so the home list groups them as 1, 2,
		// 3, then 100.
		assertEquals(List.of(1, 2, 3, 100), sports);
		assertEquals(11, home.size());
	}

	@Test
	public void offsetsResetStartListsAgainFromTheFirstPage() throws Exception {
		ContentManager manager = ContentManager.get(context);
		String first = manager.requestArticlesUpdate(1, ContentManager.ARTICLES_TYPE_MOST_READ).get(0).getArticleUrl();
		// Each call moves the offset on, so the second call's first article is a different one.
		assertNotEquals(first, manager.requestArticlesUpdate(1, ContentManager.ARTICLES_TYPE_MOST_READ).get(0).getArticleUrl());
		manager.resetOffsets();
		assertEquals(first, manager.requestArticlesUpdate(1, ContentManager.ARTICLES_TYPE_MOST_READ).get(0).getArticleUrl());
	}

	@Test
	public void articleJsonHoldsItsComponentsWithTheHeaderFirst() throws Exception {
		Article article = fetch(1, ContentManager.ARTICLES_TYPE_THE_NEWEST).get(0);
		JSONArray components = new JSONArray(DataTests.download(context, article.getArticleFullUrl()));
		// Component 0 is the header, with id 100, and its data carries the comment count.
		assertEquals(100, components.getJSONObject(0).getInt("id"));
		assertEquals(Integer.parseInt(article.getCommentsCount()),
				components.getJSONObject(0).getJSONObject("data").getInt("comments"));
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < components.length(); i++) ids.add(components.getJSONObject(i).getInt("id"));
		// Order among the other components is not checked, only that they are present.
		assertTrue(ids.containsAll(List.of(110, 120, 130, 140, 170)));
	}
}
