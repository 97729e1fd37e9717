/*
 * Lists, posts and votes on the comments of one fixed article through the real async tasks, run
 * synchronously by DataTests.run. Each test reads the list through the same URL CommentsFragment
 * builds. It then checks the list, or the article's header component, after the task has finished.
 */
package com.selmerex.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selmerex.android.DataTests;
import com.selmerex.android.R;
import com.selmerex.android.async.CommentSubmitTask;
import com.selmerex.android.async.CommentVoteTask;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An article's comments: list, post and vote, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentsDataTest {

	/**
	 * Every test here reads and writes this article's comments, so counts are compared with a
	 * value read in the same test, never with a constant.
	 */
	private static final String ARTICLE = "1002-cup-tie-2";

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = DataTests.freshApp();
	}

	/** The list as CommentsFragment asks for it. */
	private JSONArray comments() throws Exception {
		// The URL is base + comments path + article + "/" + API key. A wrong order returns no
		// list.
		return new JSONArray(DataTests.download(context, context.getString(R.string.api_base_url)
				+ context.getString(R.string.api_comments) + ARTICLE + "/" + context.getString(R.string.api_key)));
	}

	private boolean post(String text) throws Exception {
		// The callback does nothing; the test only needs the task's boolean result.
		CommentSubmitTask.ICommentSubmitTaskHolder holder = result -> { };
		boolean sent = DataTests.run(new CommentSubmitTask(new WeakReference<>(holder), context), ARTICLE, text);
		// The task keeps only a WeakReference to the holder. Without this fence the lambda could
		// be collected before the task calls back.
		java.lang.ref.Reference.reachabilityFence(holder);
		return sent;
	}

	@Test
	public void postedCommentIsListedFirstAndCounted() throws Exception {
		// The count is read before login, so listing comments needs no user.
		int before = comments().length();
		assertEquals("", DataTests.login(context, "marko", "secret7"));
		assertTrue(post("Great match report"));

		JSONArray after = comments();
		assertEquals(before + 1, after.length());
		// The new comment is at index 0, so the list runs newest first. Its username field carries
		// the display name.
		assertEquals("Marko Petrovic", after.getJSONObject(0).getString("username"));
		assertEquals("Great match report", after.getJSONObject(0).getString("content"));
		JSONObject header = new JSONArray(DataTests.download(context,
				"http://static.sportsite.example/articles/" + ARTICLE)).getJSONObject(0);
		// The article's first component (its header) counts comments too, and it must rise along
		// with the list.
		assertEquals(before + 1, header.getJSONObject("data").getInt("comments"));
	}

	@Test
	public void postWithoutLoginFails() throws Exception {
		// Logging out first makes the result independent of what an earlier test left behind.
		LoginManager.instance(context).logout();
		assertFalse(post("Anonymous words"));
	}

	@Test
	public void votesCountOnTheComment() throws Exception {
		JSONObject comment = comments().getJSONObject(0);
		String id = String.valueOf(comment.getInt("id"));
		// The second argument is a string: "true" is a like and "false" a dislike. Each vote must
		// add exactly one to its own counter.
		assertTrue(DataTests.run(new CommentVoteTask(context), id, "true"));
		assertTrue(DataTests.run(new CommentVoteTask(context), id, "false"));
		JSONObject voted = comments().getJSONObject(0);
		assertEquals(comment.getInt("likes_count") + 1, voted.getInt("likes_count"));
		assertEquals(comment.getInt("dislikes_count") + 1, voted.getInt("dislikes_count"));
	}
}
