/*
 * Shows one article inside a fragment. The Article comes from saved state or from the arguments
 * built by newInstance. onActivityCreated then either builds the UI from JSON the article already
 * holds or downloads that JSON from the article's full URL. A download reports back through
 * jsonFetched, which stores the JSON on the article and calls constructArticle; the retry button
 * and swipe-to-refresh start the same download. constructArticle turns the JSON into components
 * through MozzartFactory, reorders them, adds each to the content layout and tells the hosting
 * activity through IArticleFragmentHolder. The three switch methods keep exactly one of the
 * content, loading and error frames visible.
 */
package com.selmerex.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.JsonDownloadAsyncTask;
import com.selmerex.android.internal.InvalidMozzartScript;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.ui.widget.MozzartAbstract;
import com.selmerex.android.ui.widget.MozzartArticleHeader;
import com.selmerex.android.ui.widget.MozzartArticlePicture;
import com.selmerex.android.ui.widget.MozzartComponent;
import com.selmerex.android.ui.widget.MozzartFactory;
import com.selmerex.android.ui.widget.MozzartSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends Fragment implements JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder {

    /**
     * Null only when the bundle held no article, in which case onActivityCreated shows the error
     * frame and the retry button does nothing.
     */
    public Article mArticle;
    /**
     * Replaced on each constructArticle call, and null after a parse that threw
     * InvalidMozzartScript.
     */
    private List<MozzartComponent> uiComponents;

    /* Listener */
    private IArticleFragmentHolder mHolder;

    /* Layout */
    private LinearLayout mContentView;
    private View mErrorView;
    private View mLoadingView;

    /* Callbacks to the hosting activity. */
    public interface IArticleFragmentHolder {
        /**
         * Callback method called when a related article is clicked.
         *
         * @param articleId Target article ID.
         */
        void onRelatedArticleClick(String articleId);

        void onCommentAction();

        void onClickShare(View view);

        /**
         * Callback method called when user wants to open a new URL.
         *
         * @param url
         *            URL which will be opened.
         * @param typeId
         *            Type ID of the article action.
         */
        void onArticleUrlClick(String url, int typeId);

        /**
         * Callback method called when the article UI has been constructed.
         */
        void articleConstructed(Article article);
    }

    /* Factory */

    /**
     * Builds and returns an ArticleFragment bundled with Article within.
     *
     * @param article Article to be bundled inside of a fragment. Must contain a value of article
     *                full URL.
     */
    public static ArticleFragment newInstance(Article article) {
        ArticleFragment af = new ArticleFragment();

        Bundle args = new Bundle();
        // The key matches the one onCreate reads when there is no saved state.
        args.putParcelable("ExtraArticle", article);
        af.setArguments(args);

        return af;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        // Saved state wins over the arguments, so the article saved in onSaveInstanceState,
        // including any JSON set after a download, is the one restored.
        if (savedInstanceState != null && savedInstanceState.containsKey("article")) {
            mArticle = savedInstanceState.getParcelable("article");
        } else if (args != null) {
            mArticle = args.getParcelable("ExtraArticle");
        } else {
            // Reached only when there is neither a saved article nor any arguments.
            throw new RuntimeException("Article ID can not be found in ArticleFragment.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("article", mArticle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        return inflater.inflate(R.layout.frag_article, container, false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        /* Check activity for IArticleFragmentHolder. */
        try {
            // The cast fails for a host that does not implement the interface, and the rethrow
            // names that requirement.
            mHolder = (IArticleFragmentHolder) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("ArticleFragment must be hosted by IArticleFragmentHolder");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Save references to layout views. */
        mContentView = getView().findViewById(R.id.article_content);
        mLoadingView = getView().findViewById(R.id.article_loading_layout);
        mErrorView = getView().findViewById(R.id.article_error_panel);

        /* Reload button click. */
        getView().findViewById(R.id.article_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an article there is no URL to fetch, and the error frame stays.
                if (mArticle != null) {
                    fetchArticleData();
                }
            }
        });

        if (mArticle == null) {
            switchErrorFrame();
        } else {
            // An article that already carries JSON is built at once, and one without it is fetched
            // first.
            if (TextUtils.isEmpty(mArticle.getJson())) {
                /* Should fetch data. */
                fetchArticleData();
            } else {
                /* Constructing UI. */
                constructArticle();
            }

            // Refresh is wired only when there is an article, since fetchArticleData reads its
            // URL.
            SwipeRefreshLayout swipeRefreshLayout = getView().
                    findViewById(R.id.article_swipe_refresh_layout);
            swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
            swipeRefreshLayout.setColorSchemeResources(R.color.mozzart_gray_1);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchArticleData();
                }
            });
        }
    }

    /**
     * Fetches the article JSON.
     */
    private void fetchArticleData() {
        switchLoadingFrame();

        // The task gets the application context and only a weak reference to this fragment, so the
        // running download holds neither the activity nor the fragment strongly.
        JsonDownloadAsyncTask task = new JsonDownloadAsyncTask(getActivity().
                getApplicationContext(), new
                WeakReference<JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder> (this));
        task.execute(mArticle.getArticleFullUrl());
    }

    @Override
    public void jsonFetched(String json, int consumerId) {
        // The callback can arrive after the fragment was detached, when getView would be null, so
        // it is ignored then. The refresh spinner stops on success and failure alike.
        if (isAdded()) {
            ((SwipeRefreshLayout) getView().findViewById(R.id.article_swipe_refresh_layout)).
                            setRefreshing(false);

            // A null or empty response counts as a failure and shows the error frame.
            if (TextUtils.isEmpty(json)) {
                switchErrorFrame();
            } else {
                /* Clear previously constructed views. */
                mContentView.removeAllViews();

                /* Set the article JSON and construct UI. */
                mArticle.setJson(json);
                // constructArticle only appends to the content layout, which is why the layout was
                // cleared just before.
                constructArticle();
            }
        }
    }

    /**
     * Switches article frame into visible state.
     */
    private void switchArticleFrame() {
        getView().findViewById(R.id.article_content_root).setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Switches error frame into visible state.
     */
    private void switchErrorFrame() {
        getView().findViewById(R.id.article_content_root).setVisibility(View.GONE);

        mErrorView.setVisibility(View.VISIBLE);

        // The message is always the generic internal error text, whatever caused the failure.
        TextView mErrorMessage = getView().findViewById(R.id.article_error_message);
        mErrorMessage.setText(getString(R.string.article_internal_error));

        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Switches loading frame into visible state.
     */
    private void switchLoadingFrame() {
        getView().findViewById(R.id.article_content_root).setVisibility(View.GONE);

        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Constructs an article from prepared JSON.
     */
    public void constructArticle() {
        // Reset first so a failed parse leaves it null and the method falls into the error frame
        // below.
        uiComponents = null;

        try {
            uiComponents = MozzartFactory.construct(mArticle.getJson());
        } catch (InvalidMozzartScript e) {
            e.printStackTrace();
        }

        if (uiComponents != null) {
            sortComponents();

            for (MozzartComponent mc : uiComponents) {
                MozzartAbstract.createAndUpdateParent(mContentView, mc, getActivity());

                /* Article header component. */
                if (mc.getId() == MozzartArticleHeader.ID) {
                    // The comments count is synced both ways. An article without a count takes the
                    // header's count, and otherwise the header is made to show the article's
                    // count.
                    if (TextUtils.isEmpty(mArticle.getCommentsCount())) {
                        mArticle.setCommentsCount("" + ((MozzartArticleHeader) mc).getNumberOfComments());
                    } else {
                        ((MozzartArticleHeader) mc).setNumberOfComments(mArticle.getCommentsCount());
                    }
                }
            }

            // Called only after every component has been added, so the host sees a fully built
            // article.
            if (mHolder != null) {
                mHolder.articleConstructed(mArticle);
            }

            switchArticleFrame();
        } else {
            switchErrorFrame();
        }
    }

    /*
     * Moves the first component with id 120 to the front and drops a trailing component with
     * id 130.
     */
    private void sortComponents() {
        // Example: components [A, P, B, S], where P has the picture ID and S the section ID,
        // become [P, A, B]. A list with no picture keeps its order and only loses a trailing
        // section.
        ArrayList<MozzartComponent> sortedComponents = new ArrayList<>();
        for (MozzartComponent mc : uiComponents) {
            if (mc.getId() == MozzartArticlePicture.ID) {
                sortedComponents.add(mc);
                // Only the first picture component moves to the front, and any later ones stay in
                // place.
                break;
            }
        }

        if (!sortedComponents.isEmpty()) {
            uiComponents.remove(sortedComponents.get(0));
        }
        sortedComponents.addAll(uiComponents);

        // Only the very last component is checked, so a section ID elsewhere in the list is kept.
        if (!sortedComponents.isEmpty()) {
            MozzartComponent lastComponent = sortedComponents.get(sortedComponents.size() - 1);
            if (lastComponent.getId() == MozzartSection.ID) {
                sortedComponents.remove(lastComponent);
            }
        }

        uiComponents = sortedComponents;
    }
}
