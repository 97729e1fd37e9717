/*
 * Provides the shared navigation bar and match header used by the Live Score tab fragments.
 * Subclasses hold the current Match in mMatch and call setLayout once the view exists. setLayout
 * looks up the tab labels and icons and wires the four tab containers so that each asks
 * HomeActivity to show its fragment for the same match. setHeaderLayout fills the time, scores and
 * team names from mMatch, and onMatchClicked shows or hides the navigation bar. When match details
 * arrive as JSON through jsonFetched, the parsed Match replaces mMatch and setLayout runs again.
 */
package com.selmerex.android.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.JsonDownloadAsyncTask;
import com.selmerex.android.controller.JSONParserLivescore;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.internal.model.Score;
import com.selmerex.android.ui.HomeActivity;

/**
 * Parent class for subfragments in LiveScore.
 */
public abstract class LiveScoreNavigationFragment extends Fragment implements JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder {
    /**
     * Tab label and icon views stay null until setLayout runs, so subclasses can highlight their
     * own tab only after calling it.
     */
    protected TextView mKomentariTextView;
    protected TextView mStatistikaTextView;
    protected TextView mSastaviTextView;
    protected TextView mPregledTextView;
    protected ImageView mKomentariImageView;
    protected ImageView mStatistikaImageView;
    protected ImageView mSastaviImageView;
    protected ImageView mPregledImageView;
    /**
     * All tabs show this match, and it is handed on to whichever tab the user opens; jsonFetched
     * may replace it.
     */
    protected Match mMatch;

    /**
     * Each listener reads mMatch at click time rather than capturing it, so the tab that opens
     * gets whatever match is current then. The cast requires the host to be a HomeActivity,
     * otherwise it throws a ClassCastException.
     */
    private View.OnClickListener mPregledOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((HomeActivity) getActivity()).showLiveScoreFragment(LiveScoreOverviewFragment.TAG, mMatch);
        }
    };
    private View.OnClickListener mKomentariOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((HomeActivity) getActivity()).showLiveScoreFragment("LiveScoreCommentsFragment", mMatch);
        }
    };
    private View.OnClickListener mSastaviOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((HomeActivity) getActivity()).showLiveScoreFragment("LiveScoreFormationFragment", mMatch);
        }
    };
    private View.OnClickListener mStatistikaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((HomeActivity) getActivity()).showLiveScoreFragment("LiveScoreFragment", mMatch);
        }
    };


    /**
     * Initialize layout views.
     */
    protected void setLayout() {
        // Requires getView() to be non-null, so this may only run after onCreateView has returned
        // the layout, and the layout must contain every id used here.
        mKomentariTextView = getView().findViewById(R.id.live_score_komentari);
        mStatistikaTextView = getView().findViewById(R.id.list_item_score_statistika);
        mSastaviTextView = getView().findViewById(R.id.list_item_score_sastavi);
        mPregledTextView = getView().findViewById(R.id.live_score_pregled);

        mKomentariImageView = getView().findViewById(R.id.live_score_komentari_img);
        mStatistikaImageView = getView().findViewById(R.id.list_item_score_statistika_img);
        mSastaviImageView = getView().findViewById(R.id.list_item_score_sastavi_img);
        mPregledImageView = getView().findViewById(R.id.live_score_pregled_img);

        // Clicks are taken on the container views, so the whole area around each label and icon
        // opens its tab.
        getView().findViewById(R.id.live_score_pregled_container).setOnClickListener(mPregledOnClickListener);
        getView().findViewById(R.id.live_score_komentari_container).setOnClickListener(mKomentariOnClickListener);
        getView().findViewById(R.id.live_score_sastavi_container).setOnClickListener(mSastaviOnClickListener);
        getView().findViewById(R.id.live_score_statistika_container).setOnClickListener(mStatistikaOnClickListener);
    }

    /**
     * Fill the match header.
     */
    protected void setHeaderLayout() {
        // With no match nothing is written, and the header keeps its layout defaults.
        if (mMatch != null) {
            ((TextView) getView().findViewById(R.id.time)).setText(mMatch.getMatchTime());
            // Score index 0 fills the full-time field and index 1 the half-time field; a missing
            // score leaves that field unchanged.
            Score score = mMatch.getScore(Match.SCORE_CURRENT);
            if (score != null) {
                ((TextView) getView().findViewById(R.id.score_full)).setText(score.getScoreString());
            }
            score = mMatch.getScore(Match.SCORE_HALF_TIME);
            if (score != null) {
                ((TextView) getView().findViewById(R.id.score_half)).setText(score.getScoreString());
            }
            ((TextView) getView().findViewById(R.id.team_home)).setText(mMatch.getHomeTeamName().toUpperCase());
            ((TextView) getView().findViewById(R.id.team_away)).setText(mMatch.getAwayTeamName().toUpperCase());
        }
    }

    /**
     * Used to show and hide live score navigation bar.
     * @param match Match user has clicked.
     */
    public void onMatchClicked(Match match) {
        // mMatch is updated even when match is null, so later tab clicks pass null on.
        mMatch = match;
        if (match != null) {
            getView().findViewById(R.id.live_score_navigation).setVisibility(View.VISIBLE);
            // Relies on setLayout having already run, since the Statistika views are looked up
            // there.
            mStatistikaTextView.setTextColor(getResources().getColor(R.color.mozzart_orange));
            mStatistikaImageView.setImageResource(R.drawable.stats_active);
        }
        else {
            getView().findViewById(R.id.live_score_navigation).setVisibility(View.GONE);
        }
    }

    /**
     * Parse Json string and create Match object.
     *
     * @param jsonMatchCast Match detailed information provided in Json format.
     */
    @Override
    public void jsonFetched(String jsonMatchCast, int consumerId) {
        // The download may finish after the fragment was detached, when getView() would be null. A
        // null string leaves the current match and views untouched.
        if (!isAdded() || jsonMatchCast == null) {
            return;
        }

        // The parsed match fully replaces the previous one, and then setLayout, or a subclass
        // override of it, redraws the screen from it.
        mMatch = JSONParserLivescore.parseMatchCast(jsonMatchCast);
        setLayout();
    }
}
