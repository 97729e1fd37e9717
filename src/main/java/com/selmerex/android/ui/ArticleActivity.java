/*
 * Shows one or more articles in a swipeable pager and swaps the pager for a comments list or a
 * comment form held in a separate fragment container. The article to open is named by its URL
 * string, passed under EXTRA_ARTICLE_ID and matched against each Article's URL. If no list is
 * passed, a one-item list holding only that URL is paged. mCurrentFragment records what is showing
 * and, with the fragment back stack, decides which bottom banners are visible after recreation and
 * after back presses. Fragments call back through the holder interfaces for comment counts,
 * sharing, links, votes and login checks.
 */
package com.selmerex.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.CommentVoteTask;
import com.selmerex.android.controller.LoginManager;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.ui.fragment.ArticleFragment;
import com.selmerex.android.ui.fragment.CommentFormFragment;
import com.selmerex.android.ui.fragment.CommentsFragment;
import com.selmerex.android.ui.fragment.LoginFragment;
import com.selmerex.android.ui.widget.MozzartArticleAction;

import java.util.ArrayList;

public class ArticleActivity extends LoginFragmentHolderActivity implements ArticleFragment.IArticleFragmentHolder,
        CommentFormFragment.ICommentFormFragmentHolder, CommentsFragment.ArticleCommentsListener {

    /**
     * Intent extra keys
     **/
    public static final String EXTRA_ARTICLE = "ExtraArticle";
    /**
     * Holds the article's URL rather than a numeric id: it is compared with
     * Article.getArticleUrl(), and GcmIntentService puts the pushed URL under this same key.
     */
    public static final String EXTRA_ARTICLE_ID = "ExtraArticleId";
    public static final String EXTRA_ARTICLE_LIST = "ExtraArticleList";
    /**
     * Round-trips through the saved instance state under the same key as its intent extra.
     */
    public static final String EXTRA_ARTICLE_RESULT_CODE = "ExtraArticleResultCode";
    public static final String EXTRA_ARTICLE_SHOW_COMMENTS_PAGE = "ExtraArticleShowCommentsPage";
    public static final String EXTRA_ARTICLE_CATEGORY = "ExtraArticleCategory";

    /** Inner instance management **/
    public static final String EXTRA_ARTICLE_CURRENT_FRAGMENT = "ExtraArticleCurrentFragment";

    /**
     * The adapter keeps a reference to this same list, so positions in mArticles and
     * mArticleAdapter always refer to the same Article.
     */
    private ArrayList<Article> mArticles;
    private ViewPager mArticlePager;
    private TextView mActionBarTitle;
    /**
     * Index of the first page shown; stays 0 when no article's URL equals mArticleId.
     */
    private int mCurrentPage;
    private String mArticleId;
    private int mArticleResultCode;

    /**
     * What is currently shown in the article screen; saved and restored with the instance state.
     */
    private static enum ArticleActivityCurrentFragment {ARTICLE, COMMENTS, COMMENTS_FORM}
    /**
     * Saved by ordinal in onSaveInstanceState and restored through values(), so reordering the
     * enum constants changes what a saved state restores to.
     */
    private ArticleActivityCurrentFragment mCurrentFragment = ArticleActivityCurrentFragment.ARTICLE;
    private ArticleFragmentPagerAdapter mArticleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_article);

        // Installs the custom action bar view that the title and back-button lookups below read
        // from, so it must run before them.
        setActionBar();

        findViewById(R.id.article_comments_count_container).setOnClickListener(mCommentsOnClickListener);
        findViewById(R.id.article_comment_leave_container).setOnClickListener(mCommentLeaveOnClickListener);

        Intent intent = getIntent();
        // Restored state takes precedence over the intent for the article id and current view, but
        // the article list below is always reread from the intent.
        if (savedInstanceState != null) {
            mArticleResultCode = savedInstanceState.getInt(EXTRA_ARTICLE_RESULT_CODE);
            mArticleId = savedInstanceState.getString(EXTRA_ARTICLE_ID);
            // Maps the saved ordinal back to a constant; for example, 2 restores COMMENTS_FORM.
            mCurrentFragment = ArticleActivityCurrentFragment.values()[savedInstanceState.getInt(EXTRA_ARTICLE_CURRENT_FRAGMENT)];
        } else {
            mArticleId = intent.getStringExtra(EXTRA_ARTICLE_ID);
        }
        mActionBarTitle = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        mActionBarTitle.setText(R.string.article_action_bar_title_default);
        View imageViewBack = getSupportActionBar().getCustomView().findViewById(R.id.back_container);
        imageViewBack.setOnClickListener(mActionBarTitleOnClickListener);
        imageViewBack.setVisibility(View.VISIBLE);

        mArticles = intent.getParcelableArrayListExtra(EXTRA_ARTICLE_LIST);

        // The first article whose URL equals mArticleId becomes the start page: with URLs [a, b,
        // c] and id b, mCurrentPage becomes 1.
        if (mArticles != null) {
            for (Article a : mArticles) {
                if (a.getArticleUrl().equals(mArticleId)) {
                    mCurrentPage = mArticles.indexOf(a);
                    break;
                }
            }
        } else {
            // Without a list, a single Article carrying only the URL is built, so that the pager
            // and the comment actions, which read the current item's URL, still have an Article to
            // work with.
            Article article = new Article();
            article.setArticleUrl(mArticleId);
            mArticles = new ArrayList<Article>();
            mArticles.add(article);
        }

        mArticleAdapter = new ArticleFragmentPagerAdapter(getSupportFragmentManager(), mArticles);
        mArticlePager = (ViewPager) findViewById(R.id.article_pager);
        mArticlePager.setAdapter(mArticleAdapter);
        mArticlePager.setCurrentItem(mCurrentPage);
        // Each time a page is selected, the bottom banner shows that article's comment count;
        // getArticle returns null past the end of the list, and the update is then skipped.
        mArticlePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Article article = mArticleAdapter.getArticle(position);
                if (article != null) {
                    setNumberOfComments(article.getCommentsCount());
                }
            }
        });

        // A non-empty back stack means the comments or form fragment survived recreation, so the
        // pager stays hidden and the banners are set from the restored mCurrentFragment.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mArticlePager.setVisibility(View.GONE);
            findViewById(R.id.article_fragment_container).setVisibility(View.VISIBLE);
            switch (mCurrentFragment) {
                case ARTICLE:
                    findViewById(R.id.article_comments_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.article_comments_count_container).setVisibility(View.VISIBLE);
                    break;
                case COMMENTS:
                    findViewById(R.id.article_comments_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.article_comments_count_container).setVisibility(View.GONE);
                    break;
                case COMMENTS_FORM:
                    findViewById(R.id.article_comments_container).setVisibility(View.GONE);
                    findViewById(R.id.article_comments_count_container).setVisibility(View.GONE);
                    break;
            }
        } else if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_ARTICLE_SHOW_COMMENTS_PAGE, false)) {
            // A list's comment icon opens the article on its comments.
            showFragmentComments();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores only these three values; the article list is taken from the intent again on
        // recreation.
        outState.putInt(EXTRA_ARTICLE_RESULT_CODE, mArticleResultCode);
        outState.putInt(EXTRA_ARTICLE_CURRENT_FRAGMENT, mCurrentFragment.ordinal());
        outState.putString(EXTRA_ARTICLE_ID, mArticleId);
        super.onSaveInstanceState(outState);
    }

    protected void setActionBar() {
        View mCustomView = getLayoutInflater().inflate(R.layout.action_bar_new, null);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        // Once setCustomView has run, the custom view's parent is the Toolbar; zero insets let the
        // custom layout reach both edges.
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        View mActionBarLogo = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_logo);
        mActionBarLogo.setVisibility(View.GONE);

        ((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.toggle_drawer_button)).setImageResource(R.drawable.mozzart_m);
        // The logo button returns to HomeActivity, and CLEAR_TOP removes the activities above an
        // existing instance of it.
        getSupportActionBar().getCustomView().findViewById(R.id.toggle_drawer_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The superclass pops the top fragment back-stack entry, or finishes the activity when
        // there is none; the title, the text colours and the comments banner are then reset.
        super.onBackPressed();
        mActionBarTitle.setText(R.string.article_action_bar_title_default);
        ((TextView) findViewById(R.id.article_comments)).setTextColor(getResources().getColor(R.color.mozzart_blue_white));
        ((TextView) findViewById(R.id.article_comment_leave)).setTextColor(getResources().getColor(R.color.mozzart_blue_white));
        findViewById(R.id.article_comments_container).setVisibility(View.VISIBLE);
        // A form opened from the comments pops back to them.
        mCurrentFragment = ArticleActivityCurrentFragment.COMMENTS;
        // An empty stack means the pager is showing again, so both banners return and the state
        // becomes ARTICLE. For example, article → comments → form → back leaves one entry and the
        // state COMMENTS; a second back leaves zero entries and the state ARTICLE.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            findViewById(R.id.article_comments_container).setVisibility(View.VISIBLE);
            findViewById(R.id.article_comments_count_container).setVisibility(View.VISIBLE);
            mArticlePager.setVisibility(View.VISIBLE);
            findViewById(R.id.article_fragment_container).setVisibility(View.GONE);
            mCurrentFragment = ArticleActivityCurrentFragment.ARTICLE;
        }
    }

    private final View.OnClickListener mCommentsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showFragmentComments();
        }
    };

    /**
     * Tapping the back area in the action bar behaves exactly like the system back button.
     */
    private final View.OnClickListener mActionBarTitleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private final View.OnClickListener mCommentLeaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragmentCommentForm();
        }
    };

    /**
     * Navigates to comment form in current article
     */
    private void showFragmentCommentForm() {
        // Each call replaces the container's fragment and adds one back-stack entry, which
        // onBackPressed later pops. The form hides the whole comments banner, not only the count.
        mCurrentFragment = ArticleActivityCurrentFragment.COMMENTS_FORM;
        Article article = mArticleAdapter.getArticle(mArticlePager.getCurrentItem());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.article_fragment_container, CommentFormFragment.newInstance(article.getArticleUrl()),
                CommentFormFragment.TAG);

        ft.addToBackStack(null).commit();
        mActionBarTitle.setText("");
        findViewById(R.id.article_fragment_container).setVisibility(View.VISIBLE);
        findViewById(R.id.article_comments_container).setVisibility(View.GONE);
        mArticlePager.setVisibility(View.GONE);
    }

    /**
     * Navigates to comments in current article
     */
    private void showFragmentComments() {
        mCurrentFragment = ArticleActivityCurrentFragment.COMMENTS;
        // The fragment is created for the article on the pager's current page, identified by its
        // URL. The comments view keeps the comments banner but hides its count container.
        Article article = mArticleAdapter.getArticle(mArticlePager.getCurrentItem());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.article_fragment_container,
                CommentsFragment.newInstance(article.getArticleUrl()), CommentsFragment.TAG);

        ft.addToBackStack(null).commit();
        mActionBarTitle.setText("");
        findViewById(R.id.article_fragment_container).setVisibility(View.VISIBLE);
        findViewById(R.id.article_comments_count_container).setVisibility(View.GONE);
        mArticlePager.setVisibility(View.GONE);
    }

    /**
     * Sets number of comments shown in bottom banner
     */
    private void setNumberOfComments(String numberOfComments) {
        ((TextView) findViewById(R.id.article_comments_count)).setText(numberOfComments);
    }

    /**
     * The article header's comment count opens the comments, as the bottom banner's does.
     */
    @Override
    public void onCommentAction() {
        // Opens the same comments view as the bottom banner.
        showFragmentComments();
    }

    @Override
    public void onClickShare(View v) {

        // The shared text is the site prefix string directly followed by the current article's URL
        // field, with no separator added.
        String mUrl = getString(R.string.web_site_read_news_url) + mArticles.get(mArticlePager.getCurrentItem()).getArticleUrl();
        Intent shareData = new Intent(Intent.ACTION_SEND);
        shareData.setType("text/plain");
        shareData.putExtra(Intent.EXTRA_TEXT, mUrl);
        startActivity(Intent.createChooser(shareData, getString(R.string.share)));

    }

    /**
     * Opens the related article in a new activity instance
     */
    @Override
    public void onRelatedArticleClick(String articleId) {
        // Only the id is passed, so the new instance takes the single-placeholder-article path in
        // onCreate.
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        startActivity(intent);
    }

    @Override
    public void onArticleUrlClick(String url, int typeId) {
        // For video links, the matching video app is tried first by setting its package; if that
        // app is not installed, ActivityNotFoundException clears the package and any handler for
        // ACTION_VIEW can open the URL. Every other branch starts the plain VIEW intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        switch (typeId) {
            case MozzartArticleAction.TYPE_VIEW_VIDEO:
                // YouTube
                if (url.contains("youtube.com/")) {
                    intent.setPackage("com.google.android.youtube");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // There is no YouTube app in the system...
                        intent.setPackage(null);
                        // In this case should be present webview app in the system, or else app might crash.
                        startActivity(intent);
                    }
                }
                // Vimeo
                else if (url.contains("vimeo.com/")) {
                    intent.setPackage("com.vimeo.android.videoapp");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // There is no Vimeo app in the system...
                        intent.setPackage(null);
                        // In this case should be present webview app in the system, or else app might crash.
                        startActivity(intent);
                    }
                } else if (url.startsWith("http://static.sportsite.example/")) {
                    startActivity(intent);
                } else {
                    startActivity(intent);
                }
                break;
            case MozzartArticleAction.TYPE_LINK:
                // Images
                startActivity(intent);
                break;
            default:
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean shouldShowLoginFragment() {
        // Returns true when no user is logged in, after showing the login dialog; an existing
        // LoginFragment found by its tag is reused instead of creating a new one. Callers are
        // expected to stop their action when true is returned.
        boolean userExist = LoginManager.instance(getApplicationContext()).getUser() != null;
        if (!userExist) {
            LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager()
                    .findFragmentByTag(LoginFragment.TAG);
            if (loginFragment == null) {
                loginFragment = new LoginFragment();
            }
            loginFragment.show(getSupportFragmentManager(), LoginFragment.TAG);
        }
        return !userExist;
    }

    @Override
    public void onCommentVote(String articleId, String commentId, boolean isLike) {
        // The comment id and like flag go to the task as strings; articleId is not passed on.
        new CommentVoteTask(getApplicationContext()).execute(commentId, String.valueOf(isLike));
    }

    @Override
    public void articleConstructed(Article article) {
        // Returns early until onCreate has assigned both the adapter and the pager.
        if (mArticleAdapter == null || mArticlePager == null) {
            return;
        }
        Article currentArticle = mArticleAdapter.getArticle(mArticlePager.getCurrentItem());
        // Only the article on the current page updates the banner, so neighbouring pages that the
        // pager builds off screen do not overwrite its comment count.
        if (currentArticle.getArticleUrl().equals(article.getArticleUrl())) {
            setNumberOfComments(article.getCommentsCount());
        }
    }

    /**
     * Intentionally left empty; nothing needs to happen here when the login fragment is dismissed.
     */
    @Override
    public void loginFragmentDismissed() {

    }
}
