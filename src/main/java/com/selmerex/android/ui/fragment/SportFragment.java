/*
 * Shows a paged list of articles for one sport, chosen by the id passed to newInstance and an
 * article type kept in shared preferences. onActivityCreated sets up swipe-to-refresh, resets the
 * shared ContentManager offsets and starts the first fetch. fetchArticles runs an
 * ArticlesAsyncTask that holds the fragment weakly; its result comes back through
 * articlesDataFetched, which drops results for another sport or after the fragment is detached.
 * refreshAdapter appends each page to a lazily created CompositeAdapter and to mArticles, and the
 * adapter asks for further pages through loadMoreArticles and shouldRequestMoreArticles.
 * changeSource switches the article type and refills the list from ContentManager's stored list,
 * or fetches when that list is empty.
 */
package com.selmerex.android.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.selmerex.android.controller.PreferencesManager;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.ui.HomeActivity;
import com.selmerex.android.ui.MozzartApp;
import com.selmerex.android.ui.widget.ArticleListItem;
import com.selmerex.android.ui.widget.CompositeAdapter;
import com.selmerex.android.ui.widget.CompositeItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fragment hosted by home activity, shows specific sport articles list
 */
public class SportFragment extends Fragment implements CompositeAdapter.ICompositeAdapterHolder, ArticlesAsyncTask.IArticlesAsyncTaskHolder {

    /**
     * Key of the sport id in the arguments bundle.
     */
    private static final String EXTRA_SPORT_ID = "ExtraSportId";
    /**
     * Also used as the shared-preferences key under which the selected article type is stored.
     */
    public static final String EXTRA_ARTICLES_TYPE = "ArticlesType";

    private ListView mListView;
    private CompositeAdapter mArticlesAdapter;
    private ArrayList<Article> mArticles = new ArrayList<Article>();
    /**
     * Set to false by an empty page so the adapter stops asking; refresh and changeSource set it
     * back to true.
     */
    private boolean mShouldAdapterLoadMoreArticles = true;

    private int mSportId;
    private SharedPreferences mPrefs;
    private int mArticlesType;

    public static SportFragment newInstance(int sportId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_SPORT_ID, sportId);

        SportFragment sf = new SportFragment();
        sf.setArguments(args);

        return sf;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // fetchArticles and the callbacks cast getActivity() to HomeActivity, so any other host is
        // rejected as soon as the fragment attaches.
        if (!(getActivity() instanceof HomeActivity)) {
            throw new ClassCastException("SportFragment must be hosted by HomeActivity.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only a missing bundle is rejected; a bundle without the key makes getInt return 0.
        if (args == null) {
            throw new RuntimeException("SportFragment must be created with sport id.");
        }

        mSportId = args.getInt(EXTRA_SPORT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sport, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        /* track this screen with google analytics */
        Tracker tracker = ((MozzartApp)getActivity().getApplication()).getDefaultTracker();
        // getSportName returns an empty string for an unlisted id, so the screen name is then just
        // "Sport fragment ".
        tracker.setScreenName("Sport fragment " + getSportName(mSportId));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPrefs = PreferencesManager.getPreferences(getActivity().getApplicationContext());
        // Falls back to ContentManager's default type when nothing has been stored yet.
        mArticlesType = mPrefs.getInt(EXTRA_ARTICLES_TYPE, ContentManager.DEFAULT_SPORT_ARTICLES_TYPE);

        mListView = getView().findViewById(R.id.frag_sport_list);

        SwipeRefreshLayout swipeRefreshLayout =
                getView().findViewById(R.id.home_list_swipe_refresh_layout);

        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setColorSchemeResources(R.color.mozzart_gray_1);

        // Everything is cleared before the fetch, so the new first page replaces the old items
        // instead of being appended to them.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mArticlesAdapter != null) {
                    mArticlesAdapter.clear();
                }

                mArticles.clear();
                mShouldAdapterLoadMoreArticles = true;
                ContentManager.get(getActivity().getApplicationContext()).resetOffsets();
                fetchArticles();
            }
        });

        // A list opened anew starts from its first page, not where an earlier list of this sport
        // left the ContentManager offsets.
        ContentManager.get(getActivity().getApplicationContext()).resetOffsets();
        fetchArticles();
    }

    private void fetchArticles() {
        // Skips the fetch when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            // The empty view shows only while loading; articlesDataFetched hides it and detaches
            // it from the list.
            mListView.setEmptyView(getView().findViewById(R.id.frag_sport_empty));
            // notify HomeActivity that we started loading the articles
            ((HomeActivity)getActivity()).onArticlesLoadStart();

            SwipeRefreshLayout swipeRefreshLayout = getView().findViewById(R.id.home_list_swipe_refresh_layout);
            swipeRefreshLayout.setRefreshing(true);


            // The task gets a weak reference to this holder plus the sport id and type; the id
            // comes back with the result so articlesDataFetched can match it.
            ArticlesAsyncTask task = new ArticlesAsyncTask(
                    new WeakReference<ArticlesAsyncTask.IArticlesAsyncTaskHolder>(this),
                    getActivity().getApplicationContext(), mSportId, mArticlesType);
            task.execute();
        }
    }

    @Override
    public void loadMoreArticles() {
        // Marks the adapter as loading a page; refreshAdapter sets the flag back to false once it
        // has added that page's items.
        mArticlesAdapter.setLazyLoading(true);
        fetchArticles();
    }

    @Override
    public void articlesDataFetched(ArrayList<Article> articlesResponse, int sportId) {
        // A result for a different sport, or one arriving after the fragment was removed, is
        // ignored.
        if (isAdded() && mSportId == sportId) {
            getView().findViewById(R.id.frag_sport_empty).setVisibility(View.GONE);
            mListView.setEmptyView(null);
            // notify HomeActivity that we finished loading the articles
            ((HomeActivity) getActivity()).onArticlesLoaded(mArticlesType);

            SwipeRefreshLayout swipeRefreshLayout = getView().findViewById(R.id.home_list_swipe_refresh_layout);
            swipeRefreshLayout.setRefreshing(false);

            // A null response still stops the loading indicators but leaves the list unchanged.
            if (articlesResponse != null) {
                refreshAdapter(articlesResponse);
            }
        }

    }

    private void refreshAdapter(ArrayList<Article> sportList) {
        // An empty page ends paging only once an adapter exists; an empty first page falls through
        // to the else branch with no items.
        if (sportList.size() == 0 && mArticlesAdapter != null) {
            // avoid sending more requests for this sport
            mShouldAdapterLoadMoreArticles = false;
        } else {
            ArrayList<CompositeItem> uiItems = new ArrayList<CompositeItem>();
            for (Article article : sportList) {
                uiItems.add(new ArticleListItem(article));

                // mArticles mirrors the adapter's items and is the list handed to HomeActivity
                // when an article is selected.
                mArticles.add(article);
            }

            if (CompositeAdapter.isCompositeItemListValid(uiItems)) {
                // The adapter is created on the first valid page, with the application context and
                // this fragment as its holder.
                if (mArticlesAdapter == null) {
                    mArticlesAdapter = new CompositeAdapter(getActivity().getApplicationContext(), this);
                }

                for (CompositeItem item : uiItems) {
                    mArticlesAdapter.add(item);
                }

                mArticlesAdapter.setMetaInfo();

                // The adapter is attached only once; later pages just add items and notify.
                if (mListView.getAdapter() == null) {
                    mListView.setAdapter(mArticlesAdapter);
                }

                mArticlesAdapter.notifyDataSetChanged();
                mArticlesAdapter.setLazyLoading(false);
            }
        }
    }

    /**
     * Change articles source when data set filter changes
     */
    public void changeSource(int newSource) {
        mArticlesType = newSource;
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(EXTRA_ARTICLES_TYPE, mArticlesType);
        // commit writes the new type synchronously before the list is rebuilt.
        editor.commit();

        // Old items are dropped and lazy loading is cleared, so paging starts fresh for the new
        // type.
        if (mArticlesAdapter != null) {
            mArticlesAdapter.clear();
            mArticlesAdapter.setLazyLoading(false);
            mArticlesAdapter.notifyDataSetChanged();
        }
        mShouldAdapterLoadMoreArticles = true;

        // mArticles becomes a new list, so pages appended to it later leave the list returned by
        // getSportList untouched.
        mArticles = new ArrayList<>(ContentManager.get(getActivity().getApplicationContext()).getSportList(mSportId, mArticlesType));
        // Items already stored for this sport and type are shown at once; with none stored, a
        // fetch starts instead.
        if(mArticles.size()>0){
            ArrayList<CompositeItem> uiItems = new ArrayList<>();
            for (Article article : mArticles) {
                uiItems.add(new ArticleListItem(article));
            }
            if (CompositeAdapter.isCompositeItemListValid(uiItems)) {
                if (mArticlesAdapter == null) {
                    mArticlesAdapter = new CompositeAdapter(getActivity().getApplicationContext(), this);
                }

                for (CompositeItem item : uiItems) {
                    mArticlesAdapter.add(item);
                }
                mArticlesAdapter.setMetaInfo();

                if (mListView.getAdapter() == null) {
                    mListView.setAdapter(mArticlesAdapter);
                }

                mArticlesAdapter.notifyDataSetChanged();
            }
        }
        else{
            fetchArticles();
        }
    }

    @Override
    public void onItemClick(String url, boolean isComment) {
        // Passes the whole loaded list along with the chosen URL.
        if (getActivity() != null) {
            ((HomeActivity)getActivity()).onArticleSelected(url, isComment, mArticles);
        }
    }

    @Override
    public boolean shouldRequestMoreArticles() {
        // Queried by the adapter before it asks for another page.
        return mShouldAdapterLoadMoreArticles;
    }

    protected String getSportName(int id){
        // Ids not listed in the switch give an empty name.
        String sportName = "";
        switch (id){
            case ContentManager.SPORT_ID_FOOTBALL:
                sportName = getString(R.string.sport_football);
                break;
            case ContentManager.SPORT_ID_BASKETBALL:
                sportName = getString(R.string.sport_basketball);
                break;
            case ContentManager.SPORT_ID_TENNIS:
                sportName = getString(R.string.sport_tennis);
                break;
            case ContentManager.SPORT_ID_AMERICAN_SPORTS:
                sportName = getString(R.string.sport_american_sports);
                break;
            case ContentManager.SPORT_ID_OTHERS:
                sportName = getString(R.string.sport_other_sports);
                break;
            case ContentManager.ID_DIFFERENT_ANGLE:
                sportName = getString(R.string.different_angle);
                break;
            default:
                break;
        }
        return sportName;
    }
}
