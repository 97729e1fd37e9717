/*
 * Opens sport lists from the drawer on an app started by NewsApp.launch and checks paging, the
 * newest/most-read switch kept in preferences, pull to refresh and a return from an article
 * screen. Rows are read through NewsApp.rows, and traffic through NewsApp.requests, which counts
 * only requests made after that launch. Paging is driven by showLastRow, which selects the last
 * row and lays the list out so the row is on screen; distinct then checks that no url repeats.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.controller.PreferencesManager;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.ui.fragment.SportFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Sport news: a sport's list in the stored type, page after page, the newest/most-read popup, pull to refresh. */
@RunWith(StandInRunner.class)
public class SportNewsTest {

	/**
	 * Set by each test from NewsApp.launch before openSport or choose use it.
	 */
	private HomeActivity home;

	/**
	 * Waits first for the fragment tagged SportFragment_ plus the id and then for its list to have
	 * rows, so callers always get a loaded first page.
	 */
	private ListView openSport(int drawerItem, int sportId) throws Exception {
		home.findViewById(drawerItem).performClick();
		Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SportFragment_" + sportId) != null);
		SportFragment sport = (SportFragment) home.getSupportFragmentManager().findFragmentByTag("SportFragment_" + sportId);
		Device.waitFor(() -> sport.getView() != null && ((ListView) sport.getView().findViewById(R.id.frag_sport_list)).getCount() > 0);
		return (ListView) sport.getView().findViewById(R.id.frag_sport_list);
	}

	/** Scrolls to the last row and lets the list draw it. */
	private static void showLastRow(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		Device.waitFor(() -> true);
		// Measure with zero specs and a fixed 480x800 layout give the list a size, so the selected
		// last row is actually laid out.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		Device.waitFor(() -> true);
	}

	/** Picks newest (false) or most read (true) in the action bar's popup. */
	private void choose(boolean mostRead) throws Exception {
		// The action bar's container opens the popup, which is then the latest PopupWindow; the
		// row id clicked in it picks the type.
		home.getSupportActionBar().getCustomView().findViewById(R.id.newest_popular_container).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(mostRead ? R.id.container_najcitanije : R.id.container_najnovije).performClick();
	}

	private static List<String> distinct(List<String> rows) {
		// LinkedHashSet drops repeated urls but keeps first-seen order, so a size equal to the row
		// count means no row repeats.
		return new ArrayList<>(new LinkedHashSet<>(rows));
	}

	@Test
	public void sportListLoadsPagesToAnEmptyOneAndSwitchesToMostRead() throws Exception {
		home = NewsApp.launch();
		ListView list = openSport(R.id.item_title_1, 1);
		// The first page holds 20 rows, and the first one is an article url, not a header.
		assertEquals(20, list.getCount());
		assertEquals("1001-derby-1", NewsApp.rows(list).get(0));

		showLastRow(list);
		// Reaching the end requests offset 20, which adds 4 rows for 24 in all.
		Device.waitFor(() -> list.getCount() == 24);
		showLastRow(list);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.home_list_swipe_refresh_layout);
		// The next end requests offset 40, which brings nothing; the wait also needs the refresh
		// spinner stopped.
		Device.waitFor(() -> NewsApp.requests("/articles/latest/1/20/40") == 1 && !swipe.isRefreshing());
		showLastRow(list);
		// Offset 20 was asked for only once, and after the empty page no offset 60 is requested.
		assertEquals(1, NewsApp.requests("/articles/latest/1/20/20"));
		assertEquals(0, NewsApp.requests("/articles/latest/1/20/60"));
		assertEquals(24, distinct(NewsApp.rows(list)).size());

		choose(true);
		// Switching to most read reloads from the first page, so the list is back to 20 rows.
		Device.waitFor(() -> NewsApp.rows(list).size() == 20);
		assertEquals("1014-cup-tie-14", NewsApp.rows(list).get(0));
		// The new list pages again although the newest one had reached its end.
		showLastRow(list);
		Device.waitFor(() -> list.getCount() == 24);
		// 20 is what the most-read choice stored; 30 is only the default returned if the key were
		// missing.
		assertEquals(20, PreferencesManager.getPreferences(RuntimeEnvironment.getApplication()).getInt(SportFragment.EXTRA_ARTICLES_TYPE, 30));
		// The stored type holds for the next sport opened.
		assertEquals("1026-draft-2", NewsApp.rows(openSport(R.id.item_title_2, 2)).get(0));
		// Opened again from the drawer, the paged sport starts at its first page.
		ListView again = openSport(R.id.item_title_1, 1);
		assertEquals("1014-cup-tie-14", NewsApp.rows(again).get(0));
		// The first page only, 20 rows, even though this sport had paged to 24 before.
		assertEquals(20, again.getCount());
	}

	@Test
	public void refreshAfterASwitchStartsAgainFromTheFirstPageWithoutRepeats() throws Exception {
		home = NewsApp.launch();
		ListView list = openSport(R.id.item_title_1, 1);
		choose(true);
		// After the switch, the first most-read page at offset 0 has been requested once.
		Device.waitFor(() -> NewsApp.requests("/articles/most-read/1/20/0") == 1 && list.getCount() == 20);

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.home_list_swipe_refresh_layout);
		NewsApp.pull(swipe);
		Device.waitFor(() -> !swipe.isRefreshing());
		// The pull requests offset 0 a second time, and the list is replaced rather than appended,
		// staying at 20 rows.
		assertEquals(2, NewsApp.requests("/articles/most-read/1/20/0"));
		assertEquals(20, list.getCount());
		// The list handed to the article screen is the one shown.
		NewsApp.row(list, 0).findViewById(R.id.item_image).performClick();
		Intent article = shadowOf(home).getNextStartedActivity();
		List<Article> handed = article.getParcelableArrayListExtra("ExtraArticleList");
		// The urls handed over, repeats removed, equal the rows shown, and there are 20 of them,
		// so the list holds no headers and hands no duplicates.
		assertEquals(NewsApp.rows(list), distinct(urls(handed)));
		assertEquals(20, handed.size());

		choose(false);
		// Switching back to newest reloads 20 rows before paging again to 24 distinct rows.
		Device.waitFor(() -> list.getCount() == 20 && !swipe.isRefreshing());
		showLastRow(list);
		Device.waitFor(() -> list.getCount() == 24);
		assertEquals(24, distinct(NewsApp.rows(list)).size());
	}

	@Test
	public void backFromAnArticleTheListPagesOnWithoutRepeatsAndNoLabelOverIt() throws Exception {
		home = NewsApp.launch();
		ListView list = openSport(R.id.item_title_1, 1);
		assertEquals(View.GONE, home.findViewById(R.id.frag_sport_empty).getVisibility());
		NewsApp.row(list, 0).findViewById(R.id.item_image).performClick();
		assertEquals(ArticleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The same activity instance is stopped and restarted, not recreated, as it is on
		// returning from the article screen.
		NewsApp.controller.pause().stop();
		NewsApp.controller.restart().resume();

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.home_list_swipe_refresh_layout);
		Device.waitFor(() -> list.getCount() == 20 && !swipe.isRefreshing());
		showLastRow(list);
		Device.waitFor(() -> list.getCount() == 24);
		assertEquals(24, distinct(NewsApp.rows(list)).size());
		assertEquals(View.GONE, home.findViewById(R.id.frag_sport_empty).getVisibility());
	}

	private static List<String> urls(List<Article> articles) {
		// Keeps order and repeats, so distinct can be applied afterwards.
		List<String> urls = new ArrayList<>();
		for (Article a : articles) urls.add(a.getArticleUrl());
		return urls;
	}
}
