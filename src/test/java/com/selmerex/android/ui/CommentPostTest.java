/*
 * Tests posting a comment on the third home article. openForm opens that article through
 * ArticleTest, opens the form from the bottom bar, and keeps the field and the send button for the
 * checks. The first test touches the field while logged out to get LoginFragment, then logs in,
 * sends, and reads the comment back from the comments API. The second makes the server fail the
 * add path to check that the text stays. It then holds a request with Device.hold and recreates
 * the activity mid-send. tearDown clears the failing paths and logs out, so the next test starts
 * logged out with every path answering.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selmerex.android.DataTests;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.controller.LoginManager;
import com.selmerex.android.ui.fragment.LoginFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** Post a comment: log in first, send only with text, a sent comment clears the field, a failed one stays. */
@RunWith(StandInRunner.class)
public class CommentPostTest {

	private ArticleActivity article;
	private EditText field;
	private View send;

	@After
	public void tearDown() {
		// Guarded because NewsApp.server may not be set when this runs.
		if (NewsApp.server != null) NewsApp.server.failing.clear();
		LoginManager.instance(RuntimeEnvironment.getApplication()).logout();
	}

	/** Opens the comment form of the third home article from the bottom bar. */
	private void openForm() throws Exception {
		// Index 3 of the home list with its image as the tap target. The next line picks the page
		// for that article's slug.
		article = ArticleTest.openFromHome(3, R.id.item_image);
		ArticleTest.page(article, "1003-transfer-3");
		article.findViewById(R.id.article_comment_leave_container).performClick();
		Device.waitFor(() -> article.findViewById(R.id.comments_form_comment_edit) != null);
		field = (EditText) article.findViewById(R.id.comments_form_comment_edit);
		send = article.findViewById(R.id.comments_form_send_button);
	}

	private void touch() throws Exception {
		long now = SystemClock.uptimeMillis();
		// A raw ACTION_DOWN at (1, 1) on the field rather than a click. This test shows the login
		// prompt following such a touch.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Device.waitFor(() -> true);
	}

	@Test
	public void aLoggedOutUserLogsInFirstThenTheSentCommentIsListedAndTheFieldCleared() throws Exception {
		openForm();
		touch();
		LoginFragment login = (LoginFragment) article.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
		assertNotNull(login);
		// The dialog is dismissed and the login done directly, so the second touch checks that a
		// logged-in user gets no prompt.
		login.dismiss();
		assertEquals("", DataTests.login(article, "marko", "secret7"));
		touch();
		assertNull(article.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG));

		// The send button stays hidden while the field is empty and appears once text is set.
		assertEquals(View.GONE, send.getVisibility());
		field.setText("Deserved win");
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		// An emptied field is the sign that the comment was sent.
		Device.waitFor(() -> field.length() == 0);
		assertEquals(article.getString(R.string.comment_send_success), ShadowToast.getTextOfLatestToast());
		// The checks read the first comment in the API's list for this article.
		JSONObject listed = CommentsTest.listedComments("1003-transfer-3").getJSONObject(0);
		assertEquals("Deserved win", listed.getString("content"));
		assertEquals("Marko Petrovic", listed.getString("username"));
	}

	@Test
	public void aFailedSendKeepsTheText() throws Exception {
		openForm();
		assertEquals("", DataTests.login(article, "jelena", "secret8"));
		NewsApp.server.failing.add("/comments/add/");
		field.setText("Still here");
		send.performClick();
		Device.waitFor(() -> article.getString(R.string.comment_send_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Still here", field.getText().toString());

		// A rotation while a comment is sent closes its wait dialog.
		CountDownLatch hold = Device.hold();
		// Sent while the latch holds the request, so the wait dialog is still up.
		send.performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		// ArticleTest.opened is the controller from openFromHome, and recreate rebuilds the
		// activity as a rotation does.
		ArticleTest.opened.recreate();
		// Sampled before the release, so the dialog's state is read while the send is still
		// pending.
		boolean showing = wait.isShowing();
		Device.release(hold);
		assertFalse(showing);
	}
}
