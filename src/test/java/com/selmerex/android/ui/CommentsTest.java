/*
 * Tests the comments screen of articles opened from the home list. comments() waits until
 * CommentsFragment's list has rows, and listedComments() fetches the same article's comments
 * straight from the API through DataTests.download. That lets shown counts be matched to the
 * server's. One test opens the comments from the bottom bar, votes the first comment up, and polls
 * the API until the count rises. The other opens them from a list row's comment count and from the
 * page header, then checks the bottom bar after a recreate.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerex.android.DataTests;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.ui.fragment.CommentsFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Comments: opened from the bottom bar, the header and a list's icon; a vote counts once and reaches the API. */
@RunWith(StandInRunner.class)
public class CommentsTest {

	/** The comments list once it has loaded. */
	static ListView comments(ArticleActivity article) throws Exception {
		// Needs all three conditions: the fragment is found by tag, its view must exist before
		// getListView, and the count must be positive to show that data arrived.
		Device.waitFor(() -> {
			CommentsFragment f = (CommentsFragment) article.getSupportFragmentManager().findFragmentByTag(CommentsFragment.TAG);
			return f != null && f.getView() != null && f.getListView().getCount() > 0;
		});
		return ((CommentsFragment) article.getSupportFragmentManager().findFragmentByTag(CommentsFragment.TAG)).getListView();
	}

	/**
	 * The article argument is a slug such as "1001-derby-1", placed as a path segment before the
	 * key.
	 */
	static JSONArray listedComments(String article) throws Exception {
		return new JSONArray(DataTests.download(RuntimeEnvironment.getApplication(),
				"http://api.sportsbook.example/comments/list/" + article + "/standin-api-key"));
	}

	/**
	 * Reads a TextView's text by id; any other view type fails the cast.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void bottomBarOpensTheCommentsAndAVoteCountsOnceAndReachesTheApi() throws Exception {
		ArticleActivity article = ArticleTest.openFromHome(1, R.id.item_image);
		ArticleTest.page(article, "1001-derby-1");
		article.findViewById(R.id.article_comments_count_container).performClick();
		ListView list = comments(article);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("Ana", text(row, R.id.comment_name));
		assertEquals("What a finish!", text(row, R.id.comment_text));
		assertFalse(text(row, R.id.comment_date).isEmpty());
		// Reading the count from the API keeps the test free of the seed data's like count.
		int likes = listedComments("1001-derby-1").getJSONObject(0).getInt("likes_count");
		assertEquals(String.valueOf(likes), text(row, R.id.comment_vote_up));

		row.findViewById(R.id.comment_vote_up_container).performClick();
		// The shown count rises at once on the click. The wait that follows checks that exactly
		// one like request went out.
		assertEquals(String.valueOf(likes + 1), text(row, R.id.comment_vote_up));
		Device.waitFor(() -> NewsApp.requests("/comments/like/") == 1);
		// Polls every 20 ms for up to 5 s, because the server's count can lag behind the request
		// count. The assertion fails the test once the time runs out.
		long end = System.currentTimeMillis() + 5000;
		while (listedComments("1001-derby-1").getJSONObject(0).getInt("likes_count") != likes + 1) {
			assertTrue("the vote reaches the API", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Drawn again, the voted comment takes no second vote; the other one still does.
		View again = adapter.getView(0, null, list);
		assertFalse(again.findViewById(R.id.comment_vote_up_container).isEnabled());
		assertFalse(again.findViewById(R.id.comment_vote_down_container).isEnabled());
		// Row 1 keeps its down vote enabled, so only the voted comment is locked.
		assertTrue(adapter.getView(1, null, list).findViewById(R.id.comment_vote_down_container).isEnabled());
	}

	@Test
	public void aListsCommentIconAndTheHeadersCountOpenTheComments() throws Exception {
		// Opening from a row's comment count goes straight to the comments, so the article pager
		// is hidden.
		ArticleActivity article = ArticleTest.openFromHome(2, R.id.item_comments_number);
		assertEquals("Good news for the club.", text(comments(article).getAdapter().getView(0, null, null), R.id.comment_text));
		assertEquals(View.GONE, article.findViewById(R.id.article_pager).getVisibility());

		// Back closes the comments and brings the pager back.
		article.onBackPressed();
		assertEquals(View.VISIBLE, article.findViewById(R.id.article_pager).getVisibility());
		// Page for the second article. Its header's left part opens a list with one comment.
		ArticleTest.page(article, "1002-cup-tie-2").findViewById(R.id.mozzart_article_header_left).performClick();
		assertEquals(1, comments(article).getCount());

		// The form opened from the comments and left with Back: a rotation keeps the comments' bottom bar.
		article.findViewById(R.id.article_comment_leave_container).performClick();
		Device.waitFor(() -> article.findViewById(R.id.comments_form_comment_edit) != null);
		article.onBackPressed();
		// recreate().get() returns the new activity instance, so the checks read rotated, not the
		// old article.
		ArticleActivity rotated = (ArticleActivity) ArticleTest.opened.recreate().get();
		assertEquals(View.VISIBLE, rotated.findViewById(R.id.article_comments_container).getVisibility());
	}
}
