/*
 * Shows the home news as a sectioned list with pull-to-refresh. onActivityCreated restores the
 * articles saved by onSaveInstanceState, or else starts fetchArticles. ArticlesAsyncTask reports
 * back through articlesDataFetched, which replaces the articles, empties the CompositeAdapter and
 * lets refreshAdapter rebuild it from constructNewsSection. The host must be HomeActivity; it is
 * told when loading starts and ends, and it receives each clicked article together with the whole
 * list. A failed or empty fetch shows a dialog that offers to retry or to leave the activity.
 */
package com.selmerex.android.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selmerex.android.R;
import com.selmerex.android.async.ArticlesAsyncTask;
import com.selmerex.android.controller.ContentManager;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.ui.HomeActivity;
import com.selmerex.android.ui.MozzartApp;
import com.selmerex.android.ui.widget.ArticleListItem;
import com.selmerex.android.ui.widget.CompositeAdapter;
import com.selmerex.android.ui.widget.CompositeItem;
import com.selmerex.android.ui.widget.HeaderListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The adapter calls back through the first interface for clicks and paging, and the task calls
 * back through the second with fetched articles.
 */
public class HomeFragment extends Fragment implements CompositeAdapter.ICompositeAdapterHolder, ArticlesAsyncTask.IArticlesAsyncTaskHolder {
    public static String TAG = HomeFragment.class.getSimpleName();
    /**
     * Bundle key that carries the article list across recreation.
     */
    private static String EXTRA_ARTICLES_LIST = "EXTRA_ARTICLES_LIST";

    private CompositeAdapter mCompositeAdapter;
    private Tracker mTracker;

    /**
     * Current articles, replaced by a fetch or by saved state, and passed to the host on each
     * click.
     */
    public ArrayList<Article> articles = new ArrayList<>();
    /**
     * Section items last built from articles, rebuilt on every refreshAdapter.
     */
    public ArrayList<CompositeItem> articlesComposite = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means the later casts to HomeActivity in fetchArticles,
        // onItemClick and articlesDataFetched always find a HomeActivity host.
        if (!(getActivity() instanceof HomeActivity)) {
            throw new ClassCastException("HomeFragment must be hosted by HomeActivity.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView mListView = getView().findViewById(R.id.frag_home_list);
        mListView.setEmptyView(getView().findViewById(R.id.frag_home_empty));
        SwipeRefreshLayout swipeRefreshLayout = getView().findViewById(R.id.home_list_swipe_refresh_layout);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setColorSchemeResources(R.color.mozzart_gray_1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The shown list is cleared only when the refetched articles arrive.
                fetchArticles();
            }
        });
        /*
            If we are not resuming our activity, fetch fresh articles.
         */
        if (savedInstanceState != null) {
            // A saved bundle may hold no list under the key, leaving articles null; the check
            // below treats null like empty and fetches.
            articles = savedInstanceState.getParcelableArrayList(EXTRA_ARTICLES_LIST);
        }
        if (articles == null || articles.size() == 0) {
            fetchArticles();
        } else {
            refreshAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is fetched on each resume, so onItemClick uses the one set by the latest
        // onResume; one screen view is sent per resume.
        mTracker = ((MozzartApp) getActivity().getApplication()).getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the articles; the section items and the adapter are rebuilt from them.
        outState.putParcelableArrayList(EXTRA_ARTICLES_LIST, articles);
        super.onSaveInstanceState(outState);
    }

    /**
     * Assembles and fetches the latest/default sports articles starting from the top of the list.
     */
    private void fetchArticles() {
        // Skipped when detached, since the view lookup, the host cast and the application context
        // all need an activity.
        if (getActivity() != null) {
            ((SwipeRefreshLayout) getView().findViewById(R.id.home_list_swipe_refresh_layout)).setRefreshing(true);
            ((HomeActivity) getActivity()).onArticlesLoadStart();
            // Always requests the home news for the home screen; the same type is reported to the
            // host when loading finishes.
            new ArticlesAsyncTask(new WeakReference<>(this), getActivity().getApplicationContext(), ContentManager.ID_HOME, ContentManager.ARTICLES_TYPE_HOME_NEWS).execute();
        }
    }

    /**
     * Called from {@link com.selmerex.android.ui.widget.ArticleListItem} class to notify when an article is clicked.
     */
    @Override
    public void onItemClick(String url, boolean comments) {
        // mTracker is assigned in onResume, so clicks rely on the fragment having been resumed at
        // least once.
        if (getActivity() != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Test")
                    .setAction("Open Article")
                    .build());

            ((HomeActivity) getActivity()).onArticleSelected(url, comments, articles);
        }
    }

    /**
     * The home list does not page: loadMoreArticles does nothing, and shouldRequestMoreArticles
     * returns false on every call.
     */
    @Override
    public void loadMoreArticles() {
        // Empty.
    }

    @Override
    public boolean shouldRequestMoreArticles() {
        return false;
    }

    @Override
    public void articlesDataFetched(ArrayList<Article> articlesResponse, int sportType) {
        // A result that arrives after the fragment is detached is ignored.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).onArticlesLoaded(ContentManager.ARTICLES_TYPE_HOME_NEWS);
            ((SwipeRefreshLayout) getView().findViewById(R.id.home_list_swipe_refresh_layout)).setRefreshing(false);
            // Null and empty both count as failure; the current articles and adapter stay as they
            // were beneath the dialog.
            if (articlesResponse == null || articlesResponse.size() == 0) {
                AlertDialog alert = createFailedDialog();
                if (alert != null) {
                    alert.show();
                }
            } else {
                // Clearing the adapter before refreshAdapter is what makes a refresh replace the
                // rows rather than append to them.
                articles = articlesResponse;
                if (mCompositeAdapter != null) {
                    mCompositeAdapter.clear();
                }
                refreshAdapter();
            }
        }
    }

    private void refreshAdapter() {
        // Items are appended to the existing adapter without clearing, so callers other than
        // articlesDataFetched add to what is already shown.
        articlesComposite = constructNewsSection(articles);
        // When isCompositeItemListValid rejects the list, the adapter and the list view are left
        // unchanged.
        if (articlesComposite != null && CompositeAdapter.isCompositeItemListValid(articlesComposite)) {
            if (mCompositeAdapter == null) {
                // Created once with the application context and then reused, so later refreshes
                // add to the same instance.
                mCompositeAdapter = new CompositeAdapter(getActivity().getApplicationContext(), this);
            }
            for (CompositeItem item : articlesComposite) {
                mCompositeAdapter.add(item);
            }
            mCompositeAdapter.setMetaInfo();
            ((ListView) getView().findViewById(R.id.frag_home_list)).setAdapter(mCompositeAdapter);
        }
    }


    /**
     * Groups the articles into sport sections, adding a header item whenever the sport changes.
     */
    private ArrayList<CompositeItem> constructNewsSection(ArrayList<Article> sportList) {
        ArrayList<CompositeItem> sectionItems = new ArrayList<>();
        /*
            The list always starts with the football section.
         */
        int lastSection = ContentManager.SPORT_ID_FOOTBALL;
        // The football header is added before any article is read. An empty list therefore yields
        // one football header, and a list that starts with another sport yields a football header
        // with no articles under it.
        HeaderListItem headerItem = new HeaderListItem(getSportName(lastSection), null, false, lastSection);
        sectionItems.add(headerItem);
        /*
            Create the new article items and assemble them in a proper order.
         */
        for (Article article : sportList) {
            // A header is added only when the sport id differs from the previous one, so sections
            // follow the order of the list. For example, sports football, football, tennis,
            // football give header, article, article, header, article, header, article.
            if (lastSection != article.getSportId()) {
                lastSection = article.getSportId();
                headerItem = new HeaderListItem(getSportName(lastSection), null, false, lastSection);
                sectionItems.add(headerItem);
            }
            ArticleListItem articleItem = new ArticleListItem(article);
            sectionItems.add(articleItem);
        }
        return sectionItems;
    }

    /**
     * Maps a sport or section id to its display string; an unknown id gives an empty header title.
     */
    protected String getSportName(int section) {
        String name;
        switch (section) {
            case ContentManager.SPORT_ID_FOOTBALL:
                name = getString(R.string.sport_football);
                break;
            case ContentManager.SPORT_ID_BASKETBALL:
                name = getString(R.string.sport_basketball);
                break;
            case ContentManager.SPORT_ID_TENNIS:
                name = getString(R.string.sport_tennis);
                break;
            case ContentManager.SPORT_ID_AMERICAN_SPORTS:
                name = getString(R.string.sport_american_sports);
                break;
            case ContentManager.SPORT_ID_OTHERS:
                name = getString(R.string.sport_other_sports);
                break;
            case ContentManager.ID_DIFFERENT_ANGLE:
                name = getString(R.string.different_angle);
                break;
            default:
                name = "";
        }

        return name;
    }

    /**
     * Creates a default alert for fetching articles failed.
     *
     * @return alert
     */
    private AlertDialog createFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled, so the user must choose: exit finishes the host activity
        // if there is one, and retry runs fetchArticles again, showing the spinner.
        builder.setTitle(R.string.alert_w_exclamation)
                .setMessage(R.string.message_loading_failed)
                .setCancelable(false)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                })
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        fetchArticles();
                    }
                });
        return builder.create();
    }

}
