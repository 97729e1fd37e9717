/*
 * Shows one match's live commentary: a header with flag, category, team names, time and scores,
 * then one row per match event, all stacked into a single vertical LinearLayout. newInstance
 * stores the match as a parcelable argument, and onCreate reads it back along with its event list.
 * onCreateView inflates the root and the header and caches the header views; onActivityCreated
 * then fills them. updateHeader picks the scores to show from the match status, and both
 * insertScoreInfo and updateContent only append rows after the header, never removing any, so row
 * order follows call order.
 */
package com.selmerex.android.ui.fragment;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.internal.model.Score;
import com.selmerex.android.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class MatchcastFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the match and onCreate reads it back.
     */
    public static final String EXTRA_MATCH = "ExtraMatch";

    private Match mMatch;
    /**
     * Events in the order their rows are drawn; an empty list makes updateContent show a single
     * no-data row instead.
     */
    private LinkedList<Match.Event> mEvents;

    private TextView mTimeView;
    private TextView mCategoryNameView;
    private ImageView mFlagView;
    private TextView mHomeTeamNameView;
    private TextView mAwayTeamNameView;
    private TextView mHighlightHomeView;
    private TextView mHighlightAwayView;
    private View mPenalties;
    private View mPenaltiesSemaphore;
    private TextView mPenaltiesHomeView;
    private TextView mPenaltiesAwayView;

    private LinearLayout mContentView;

    /**
     * The match goes into the fragment's arguments rather than a constructor parameter, so the
     * framework can restore it when it recreates the fragment.
     */
    public static MatchcastFragment newInstance(Match match) {
        MatchcastFragment f = new MatchcastFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_MATCH, match);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs creation through newInstance: without arguments getArguments() returns null.
        mMatch = getArguments().getParcelable(EXTRA_MATCH);
        mEvents = mMatch.getMatchcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_matchcast, container, false);
        mContentView = root.findViewById(R.id.matchcast_content);
        // The header is inflated without a parent and added as the first child of mContentView, so
        // score rows and event rows appended later appear below it.
        View headerView = inflater.inflate(R.layout.header_matchcast, null, false);
        mContentView.addView(headerView);

        // Matchcast header.
        mFlagView = headerView.findViewById(R.id.matchcast_flag);
        mCategoryNameView = headerView.findViewById(R.id.matchcast_category);
        mHomeTeamNameView = headerView.findViewById(R.id.matchcast_home_team);
        mAwayTeamNameView = headerView.findViewById(R.id.matchcast_away_team);
        mHighlightHomeView = headerView.findViewById(R.id.matchcast_score_highlighted_home);
        mHighlightAwayView = headerView.findViewById(R.id.matchcast_score_highlighted_away);
        mTimeView = headerView.findViewById(R.id.matchcast_time);
        mPenalties = headerView.findViewById(R.id.matchcast_penalties);
        mPenaltiesSemaphore = headerView.findViewById(R.id.matchcast_penalties_semaphore);
        mPenaltiesHomeView = headerView.findViewById(R.id.matchcast_penalties_home);
        mPenaltiesAwayView = headerView.findViewById(R.id.matchcast_penalties_away);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header first: insertScoreInfo appends the HT/FT rows to mContentView, which puts them
        // between the header and the event rows added by updateContent.
        updateHeader();
        updateContent();
        // Layout is requested once, after every row has been appended.
        mContentView.requestLayout();
    }

    private void updateHeader() {
        try {
            // A flag asset that can't be opened only logs the IOException; the rest of the header
            // is still filled.
            InputStream flag = getActivity().getAssets().open(mMatch.getFlagPath(), AssetManager.ACCESS_BUFFER);
            mFlagView.setImageBitmap(BitmapFactory.decodeStream(flag));
            flag.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCategoryNameView.setText(mMatch.getCategoryName().toUpperCase());
        mHomeTeamNameView.setText(mMatch.getHomeTeamName().toUpperCase());
        mAwayTeamNameView.setText(mMatch.getAwayTeamName().toUpperCase());
        String time = mMatch.getMatchTime();
        // A numeric time gets a minute mark, e.g. "67" becomes "67'"; any other text is shown
        // unchanged.
        if (Utils.isNumber(time)) {
            time += "'";
        }
        mTimeView.setText(time);

        // Status codes and score indexes are those used by the match data.
        int statusCode = mMatch.getStatusCode();
        Score score;
        // The highlighted pair shows the latest score that applies, and earlier stages are
        // appended as labelled rows. For example, in the second half the rows are the HT row plus
        // a highlighted current score, and during extra time they are HT then FT plus the current
        // score.
        switch (statusCode) {
            case Match.STATUS_FIRST_HALF:
                score = mMatch.getScore(Match.SCORE_CURRENT);
                updateGreenScore(score);
                break;
            case Match.STATUS_SECOND_HALF:
            case Match.STATUS_HALFTIME:
                score = mMatch.getScore(Match.SCORE_HALF_TIME);
                insertScoreInfo(score, "HT");
                score = mMatch.getScore(Match.SCORE_CURRENT);
                updateGreenScore(score);
                break;
            case Match.STATUS_AWAITING_EXTRA_TIME:
            case Match.STATUS_FIRST_EXTRA:
            case Match.STATUS_SECOND_EXTRA:
                score = mMatch.getScore(Match.SCORE_HALF_TIME);
                insertScoreInfo(score, "HT");
                score = mMatch.getScore(Match.SCORE_NORMAL_TIME);
                insertScoreInfo(score, "FT");
                score = mMatch.getScore(Match.SCORE_CURRENT);
                updateGreenScore(score);
                break;
            case Match.STATUS_AWAITING_PENALTIES:
            case Match.STATUS_PENALTIES:
                score = mMatch.getScore(Match.SCORE_HALF_TIME);
                insertScoreInfo(score, "HT");
                score = mMatch.getScore(Match.SCORE_NORMAL_TIME);
                insertScoreInfo(score, "FT");
                score = mMatch.getScore(Match.SCORE_OVERTIME);
                updateGreenScore(score);
                score = mMatch.getScore(Match.SCORE_PENALTIES);
                // Penalties still running: false keeps the regular semaphore background.
                updatePenalties(score, false);
                break;
            // Unlike the running cases, the ended cases append the oldest score last, so after
            // extra time the rows read FT then HT.
            case Match.STATUS_ENDED:
                score = mMatch.getScore(Match.SCORE_NORMAL_TIME);
                updateGreenScore(score);
                score = mMatch.getScore(Match.SCORE_HALF_TIME);
                insertScoreInfo(score, "HT");
                break;
            case Match.STATUS_ENDED_AET:
                // Overrides the match time set above, so the ET label replaces the clock.
                mTimeView.setText("ET");
                score = mMatch.getScore(Match.SCORE_OVERTIME);
                updateGreenScore(score);
                score = mMatch.getScore(Match.SCORE_NORMAL_TIME);
                insertScoreInfo(score, "FT");
                score = mMatch.getScore(Match.SCORE_HALF_TIME);
                insertScoreInfo(score, "HT");
                break;
            case Match.STATUS_ENDED_AP:
                mTimeView.setText("ET");
                score = mMatch.getScore(Match.SCORE_OVERTIME);
                updateGreenScore(score);
                score = mMatch.getScore(Match.SCORE_NORMAL_TIME);
                insertScoreInfo(score, "FT");
                score = mMatch.getScore(Match.SCORE_HALF_TIME);
                insertScoreInfo(score, "HT");
                score = mMatch.getScore(Match.SCORE_PENALTIES);
                // Penalties finished: true turns the semaphore red.
                updatePenalties(score, true);
                break;
            // Any other status leaves the score views with their layout defaults and adds no rows.
            default:
                break;
        }
    }

    /**
     * A null score leaves the highlighted views unchanged.
     */
    private void updateGreenScore(Score score) {
        if (score != null) {
            mHighlightHomeView.setText(String.valueOf(score.home));
            mHighlightAwayView.setText(String.valueOf(score.away));
        }
    }

    /**
     * Inflates a fresh row on each call and appends it to the end of mContentView; a null score
     * adds no row at all.
     */
    private void insertScoreInfo(Score score, String type) {
        if (score != null) {
            RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(getActivity(), R.layout.header_matchcast_score_info, null);
            TextView homeView = layout.findViewById(R.id.matchcast_score_info_home);
            TextView infoView = layout.findViewById(R.id.matchcast_score_info_type);
            TextView awayView = layout.findViewById(R.id.matchcast_score_info_away);
            homeView.setText(String.valueOf(score.home));
            infoView.setText(type);
            awayView.setText(String.valueOf(score.away));
            mContentView.addView(layout);
        }
    }

    /**
     * The penalties block is shown even when the score is null, and then keeps its previous text.
     */
    private void updatePenalties(Score score, boolean isEnded) {
        if (score != null) {
            mPenaltiesHomeView.setText(String.valueOf(score.home));
            mPenaltiesAwayView.setText(String.valueOf(score.away));
        }
        mPenalties.setVisibility(View.VISIBLE);
        if (isEnded) {
            mPenaltiesSemaphore.setBackgroundResource(R.color.red);
        } else {
            mPenaltiesSemaphore.setBackgroundResource(R.drawable.matchcast_regular_score_bg);
        }
    }

    private void updateContent() {
        // Either one row per event or the single no-data row; the bottom spacer is added in both
        // cases.
        if (! mEvents.isEmpty()) {
            ImageView imageView;
            TextView textView;
            TextView timeView;
            for (Match.Event event : mEvents) {
                View convertView = LinearLayout.inflate(getActivity(), R.layout.list_item_matchcast, null);
                textView = convertView.findViewById(R.id.list_item_matchcast_text);
                // Home events use the left time and icon slots with left-aligned text, and away
                // events use the right ones. Any other team value throws, so one bad event stops
                // the whole view from being built.
                switch (event.team) {
                    case Match.TEAM_HOME:
                        timeView = convertView.findViewById(R.id.list_item_matchcast_time_left);
                        imageView = convertView.findViewById(R.id.list_item_matchcast_type_left);
                        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case Match.TEAM_AWAY:
                        timeView = convertView.findViewById(R.id.list_item_matchcast_time_right);
                        imageView = convertView.findViewById(R.id.list_item_matchcast_type_right);
                        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    default:
                        throw new RuntimeException("Invalid team id.");
                }
                textView.setText(event.text);
                // Event minute with a minute mark, e.g. 23 becomes "23'".
                timeView.setText(String.valueOf(event.time) + "'");
                // Event types other than the three below leave the id at 0, so no icon is shown
                // for them.
                int drawabaleId = 0;
                // Event type: "1" goal, "2" yellow card, "3" red card.
                switch (event.type) {
                    case Match.EVENT_TYPE_GOAL:
                        drawabaleId = R.drawable.ic_goal;
                        break;
                    case Match.EVENT_TYPE_RED_CARD:
                        drawabaleId = R.drawable.ic_red_card;
                        break;
                    case Match.EVENT_TYPE_YELLOW_CARD:
                        drawabaleId = R.drawable.ic_yellow_card;
                        break;
                }
                imageView.setImageResource(drawabaleId);
                mContentView.addView(convertView);
            }
        } else {
            View convertView = LinearLayout.inflate(getActivity(), R.layout.list_item_matchcast_nodata, null);
            mContentView.addView(convertView);
        }

        // An empty spacer of padding_matchcast height closes the list, so the last row is not
        // flush with the bottom of the content.
        LinearLayout paddingBottom = new LinearLayout(getActivity());
        paddingBottom.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.padding_matchcast)));
        mContentView.addView(paddingBottom);
    }
}
