/*
 * Tests the home news list. NewsApp.launch starts HomeActivity against the server, NewsApp.rows
 * reads the list as header and slug strings, and NewsApp.pull fires the swipe refresh.
 * server.failing names the paths the server should fail, and tearDown empties it after each test.
 * The tests check the rows after launch and after a refresh, then the failed-load dialog's Retry
 * and Exit, and finally the size of a row's decoded picture under 170dpi.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.async.BitmapWorkerAyncTask;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home news: the highlights of sports 1, 2, 3 and 100 under headers; pull to refresh; the failed-load dialog. */
@RunWith(StandInRunner.class)
public class HomeNewsTest {

	/**
	 * A "#n" entry is the header for sport n, followed by that sport's article slugs in list
	 * order. Sports 1, 2 and 3 have three each, and sport 100 has two.
	 */
	private static final List<String> HOME = Arrays.asList("#1", "1001-derby-1", "1002-cup-tie-2", "1003-transfer-3",
			"#2", "1025-playoff-game-1", "1026-draft-2", "1027-overtime-win-3",
			"#3", "1029-open-final-1", "1030-ranking-update-2", "1031-doubles-title-3",
			"#100", "1036-column-on-fans-1", "1037-column-on-tactics-2");

	@After
	public void tearDown() {
		NewsApp.server.failing.clear();
	}

	@Test
	public void homeShowsTheHighlightsUnderSportHeadersAndPullRefreshesThem() throws Exception {
		HomeActivity home = NewsApp.launch();
		ListView list = (ListView) home.findViewById(R.id.frag_home_list);
		Device.waitFor(() -> list.getAdapter() != null);
		assertEquals(HOME, NewsApp.rows(list));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.home_list_swipe_refresh_layout);
		NewsApp.pull(swipe);
		Device.waitFor(() -> !swipe.isRefreshing());
		// Two requests for sport 100: one from the launch and one from the pull.
		assertEquals(2, NewsApp.requests("/articles/highlighted/100/"));
		assertEquals(HOME, NewsApp.rows(list));
	}

	@Test
	public void aFailedSportRequestOffersRetryWhichLoadsAllAndExitWhichLeaves() throws Exception {
		HomeActivity home = NewsApp.launch();
		ListView list = (ListView) home.findViewById(R.id.frag_home_list);
		Device.waitFor(() -> list.getAdapter() != null);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.home_list_swipe_refresh_layout);

		// Basketball's highlights fail while football's come back: the load as a whole failed.
		NewsApp.server.failing.add("/articles/highlighted/2/");
		NewsApp.pull(swipe);
		Device.waitFor(() -> !swipe.isRefreshing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.message_loading_failed), shadowOf(dialog).getMessage());

		NewsApp.server.failing.clear();
		// The failing path is cleared before Retry, so the retried load succeeds for every sport.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> !swipe.isRefreshing());
		assertEquals(HOME, NewsApp.rows(list));

		NewsApp.server.failing.add("/articles/highlighted/");
		NewsApp.pull(swipe);
		// Waits for a different dialog from the earlier one, so the old retry dialog is not
		// mistaken for the new one.
		Device.waitFor(() -> !swipe.isRefreshing() && ShadowAlertDialog.getLatestAlertDialog() != dialog);
		// The negative button is the one that leaves. The wait then checks that the activity is
		// finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.waitFor(home::isFinishing);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "170dpi")
	public void aNewCellLoadsItsPictureForTheCellsHeight() throws Exception {
		HomeActivity home = NewsApp.launch();
		ListView list = (ListView) home.findViewById(R.id.frag_home_list);
		Device.waitFor(() -> list.getAdapter() != null);
		// Row 1 is the first article, just under the "#1" header.
		ImageView image = (ImageView) NewsApp.row(list, 1).findViewById(R.id.item_image);
		// AsyncDrawable is the placeholder while the picture loads. Waiting until it is replaced
		// means the bitmap below is the decoded one.
		Device.waitFor(() -> !(image.getDrawable() instanceof BitmapWorkerAyncTask.AsyncDrawable));
		// The 640x360 picture, asked for 160dp = 170 px high, comes at half size: still taller than the cell.
		assertEquals(180, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
	}
}
