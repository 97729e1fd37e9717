/*
 * Opens articles as the user does and checks the built pages. A tap on a home-list row opens
 * ArticleActivity with a pager over that list. Each page's ArticleFragment builds its components
 * into article_content, and page() waits for that. Share, video and related-article taps start
 * activities, checked through shadowOf. A failing path on NewsApp.server drives the error panel
 * and retry. The static opened and page() are also used by other test classes, such as
 * PushNotificationsTest.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.ui.fragment.ArticleFragment;
import com.selmerex.android.ui.widget.MozzartComment;
import com.selmerex.android.ui.widget.MozzartComponent;
import com.selmerex.android.ui.widget.MozzartFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Read an article: the pager of the list it came from, its components, neighbours, share, links; retry. */
@RunWith(StandInRunner.class)
public class ArticleTest {

	@After
	public void tearDown() {
		// failing lives on the static server, so paths left by a test would break the next one.
		if (NewsApp.server != null) NewsApp.server.failing.clear();
	}

	/** The article screen openFromHome opened last. */
	static ActivityController<? extends Activity> opened;

	/** Opens the article at a row of the home list as a tap on its picture does. */
	static ArticleActivity openFromHome(int row, int view) throws Exception {
		// NewsApp.launch starts HomeActivity, and its list is read once an adapter is set.
		HomeActivity home = NewsApp.launch();
		ListView list = (ListView) home.findViewById(R.id.frag_home_list);
		Device.waitFor(() -> list.getAdapter() != null);
		NewsApp.row(list, row).findViewById(view).performClick();
		// Device.follow picks up the activity the tap started, and the controller is kept in
		// opened.
		return (ArticleActivity) (opened = Device.follow(home)).get();
	}

	/** The built content of an article's page, once its components are on it. */
	public static ViewGroup page(ArticleActivity activity, String url) throws Exception {
		// A one-element array lets the lambda store the view it finds.
		ViewGroup[] content = new ViewGroup[1];
		Device.waitFor(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				// The pager also keeps neighbouring pages alive, so the fragment is picked by its
				// article URL.
				if (f instanceof ArticleFragment && f.getView() != null && url.equals(((ArticleFragment) f).mArticle.getArticleUrl())) {
					content[0] = (ViewGroup) f.getView().findViewById(R.id.article_content);
				}
			}
			// The wait ends only once components have been added, not just when the view exists.
			return content[0] != null && content[0].getChildCount() > 0;
		});
		return content[0];
	}

	static String commentCount(ArticleActivity activity) {
		return ((TextView) activity.findViewById(R.id.article_comments_count)).getText().toString();
	}

	@Test
	public void tappedArticleShowsEveryComponentAmongItsListsNeighboursAndItsLinksOpen() throws Exception {
		ArticleActivity article = openFromHome(1, R.id.item_image);
		ViewPager pager = (ViewPager) article.findViewById(R.id.article_pager);
		// The pager holds all 11 articles of the home list, starting on the tapped one.
		assertEquals(11, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		ViewGroup content = page(article, "1001-derby-1");
		// The picture moves to the top, then the header, text, section, text, related article, action.
		int[] kinds = {R.id.mozzart_picture, R.id.mozzart_article_header_title, R.id.mozzart_text, R.id.mozzart_section,
				R.id.mozzart_text, R.id.mozzart_related_news_title, R.id.mozzart_article_action};
		assertEquals(kinds.length, content.getChildCount());
		for (int i = 0; i < kinds.length; i++) assertNotNull("component " + i, content.getChildAt(i).findViewById(kinds[i]));
		assertEquals("2", commentCount(article));

		pager.setCurrentItem(1);
		page(article, "1002-cup-tie-2");
		// The comment count in the activity follows the page being shown.
		assertEquals("1", commentCount(article));
		pager.setCurrentItem(0);

		content.findViewById(R.id.mozzart_article_header_share).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share chooser wraps the actual intent, whose text is the site URL plus the article
		// URL.
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(article.getString(R.string.web_site_read_news_url) + "1001-derby-1", shared.getStringExtra(Intent.EXTRA_TEXT));

		// The video action shows its icon.
		assertFalse(((TextView) content.findViewById(R.id.mozzart_article_action)).getCompoundDrawables()[0].getBounds().isEmpty());
		content.findViewById(R.id.mozzart_article_action).performClick();
		Intent video = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=standin", video.getDataString());

		// Child 5 is the related-article component in the order listed above.
		content.getChildAt(5).performClick();
		ArticleActivity related = (ArticleActivity) Device.follow(article).get();
		assertEquals("Football: Cup tie, story 2", ((TextView) page(related, "1002-cup-tie-2")
				.findViewById(R.id.mozzart_article_header_title)).getText().toString());
	}

	@Test
	public void aFailedLoadShowsTheErrorAndRetryBuildsTheArticle() throws Exception {
		NewsApp.launch();
		// Only this article's path fails, so the home list still loads.
		NewsApp.server.failing.add("/articles/1004-title-race-4");
		// Opened by id alone, as a notification opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
				.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, "1004-title-race-4");
		// setup() runs create, start and resume, so the load begins at once.
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		Device.waitFor(() -> article.findViewById(R.id.article_error_panel) != null
				&& article.findViewById(R.id.article_error_panel).getVisibility() == View.VISIBLE);
		assertEquals(article.getString(R.string.article_internal_error),
				((TextView) article.findViewById(R.id.article_error_message)).getText().toString());

		NewsApp.server.failing.clear();
		// The path is cleared first, so the retry succeeds.
		article.findViewById(R.id.article_retry).performClick();
		assertTrue(page(article, "1004-title-race-4").getChildCount() > 0);
		assertEquals(View.GONE, article.findViewById(R.id.article_error_panel).getVisibility());
		// This article has no comments, shown as "0".
		assertEquals("0", commentCount(article));

		// A page whose arguments lack the article shows the error, and retry keeps it.
		ArticleFragment empty = new ArticleFragment();
		empty.setArguments(new Bundle());
		// commitNow makes the fragment's view exist before the next line clicks retry.
		article.getSupportFragmentManager().beginTransaction().add(R.id.article_fragment_container, empty).commitNow();
		empty.getView().findViewById(R.id.article_retry).performClick();
		assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.article_error_panel).getVisibility());
	}

	@Test
	public void aCommentBlockInAnArticleScriptIsKept() throws Exception {
		// A component with id 150 is built as a MozzartComment.
		java.util.List<MozzartComponent> parts = MozzartFactory.construct(
				"[{\"id\":150,\"data\":{\"author\":\"Ana\",\"date\":\"12.03.\",\"text\":\"Bravo\"}}]");
		assertEquals(1, parts.size());
		assertEquals(MozzartComment.ID, parts.get(0).getId());
	}
}
