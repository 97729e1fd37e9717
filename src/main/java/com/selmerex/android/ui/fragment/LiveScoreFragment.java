/*
 * Lists live scores grouped by category in an expandable list. Matches for a time frame are taken
 * from the application object's cache, or downloaded when the cache is empty. Every download
 * result arrives in jsonFetched. Results tagged ID_MATCHCAST_REQUESTED replace one match with its
 * detailed version, and all other results are parsed as the full list and rebuilt into groups. The
 * selected row is kept in the adapter's expandedGroup and expandedPosition and in mMatch; it is
 * saved with the instance state and reopened in onActivityCreated. The host must be HomeActivity,
 * because loading progress is reported to it through casts.
 */
package com.selmerex.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selmerex.android.R;
import com.selmerex.android.async.JsonDownloadAsyncTask;
import com.selmerex.android.controller.ContentManager;
import com.selmerex.android.controller.JSONParserLivescore;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.internal.model.MatchGroup;
import com.selmerex.android.ui.HomeActivity;
import com.selmerex.android.ui.MozzartApp;
import com.selmerex.android.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LiveScoreFragment extends LiveScoreNavigationFragment {

	public static final String TAG = "LiveScoreFragment";

	public static final String EXTRA_SPORT_ID = "ExtraSportId";
	public static final String EXTRA_TIME_FRAME = "ExtraTimeFrame";
	public static final String EXTRA_TIME_FROM = "ExtraTimeFrom";
	public static final String EXTRA_TIME_TO = "ExtraTimeTo";
	public static final String EXTRA_LIVE = "ExtraLive";
	public static final String EXTRA_MATCH = "ExtraMatch";
	private static final String EXTRA_POSITION = "ExtraPosition";
	private static final String EXTRA_GROUP = "ExtraPosition";

	private int mSportId;
	private int mTimeFrame;
	private Match mMatch;
	private long mTimeFrom;
	private long mTimeTo;
	private boolean isLive;

	/**
	 * Rebuilt by displayMatches, one group per category in the order the categories first appear;
	 * the adapter's expandedGroup indexes into this list.
	 */
	public ArrayList<MatchGroup> groups = new ArrayList<MatchGroup>();
	private ExpandableListView expandableListView;
	private ScoresAdapter mScoresAdapter;

	public ArrayList<Match> mMatches;
    /**
     * -1 means no group has been expanded yet.
     */
    private int mLastExpandedPosition = -1;

	private View mErrorEmptyView;
	private View mLoadingEmptyView;

	/**
	 * jsonFetched sends results with this id to the match-detail branch; it treats every other id
	 * as a full list download.
	 */
	private static final int ID_MATCHCAST_REQUESTED = 0;

	public static LiveScoreFragment newInstance(int sportId, int timeFrame, long timeFrom, long timeTo, boolean isLive, Match match) {
		LiveScoreFragment f = new LiveScoreFragment();
		Bundle args = new Bundle();

		args.putInt(EXTRA_SPORT_ID, sportId);
		args.putInt(EXTRA_TIME_FRAME, timeFrame);
		args.putLong(EXTRA_TIME_FROM, timeFrom);
		args.putLong(EXTRA_TIME_TO, timeTo);
		args.putBoolean(EXTRA_LIVE, isLive);
		args.putParcelable(EXTRA_MATCH, match);
		f.setArguments(args);

		return f;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checking the host here makes the later casts to HomeActivity fail early, at attach time,
        // rather than in a callback.
        if (!(getActivity() instanceof HomeActivity)) {
            throw new ClassCastException("LiveScoreFragment must be hosted by HomeActivity.");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		mSportId = extras.getInt(EXTRA_SPORT_ID);
		mTimeFrame = extras.getInt(EXTRA_TIME_FRAME);
		mTimeFrom = extras.getLong(EXTRA_TIME_FROM);
		mTimeTo = extras.getLong(EXTRA_TIME_TO);
		isLive = extras.getBoolean(EXTRA_LIVE);
		mMatch = extras.getParcelable(EXTRA_MATCH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_livescore, container, false);

		mErrorEmptyView = view.findViewById(R.id.livescore_error_panel);
		mLoadingEmptyView = view.findViewById(R.id.livescore_loading);
		view.findViewById(R.id.livescore_retry).setOnClickListener(onRetry);

		// The loading panel shows until displayMatches hides it or a failure swaps in the error
		// panel.
		switchLoadingEmptyView();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Runs first so that mScoresAdapter and expandableListView exist before the cached list is
		// shown or a selection is restored.
		setLayout();

		// These are cached internally in MozzartApp.

		mMatches = MozzartApp.get().getLiveScoreMatches(mTimeFrame);
		if (mMatches != null && !mMatches.isEmpty()) {
			displayMatches();
		} else {
			requestLivescore();
		}

		// A saved match, from before a recreation, takes precedence over the one passed in the
		// arguments.
		if (savedInstanceState != null) {
			mMatch = savedInstanceState.getParcelable(EXTRA_MATCH);
		}

        if (mMatch != null) {
			// On the cache path, groups is already filled here. When a download has just started,
			// groups is still empty, getGroup returns null, and no row is reopened.
			MatchGroup group = getGroup(mMatch.getCategoryId());
			if (group != null) {
				mScoresAdapter.expandedGroup = groups.indexOf(group);
				mScoresAdapter.expandedPosition = group.indexOfMatch(mMatch.getMatchId());
				expandableListView.expandGroup(mScoresAdapter.expandedGroup);
				onMatchClicked(mMatch);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Both values are stored under the same key, so the second put overwrites the first. The
		// selected match is saved, and onActivityCreated opens its row again.
		outState.putInt(EXTRA_POSITION, mScoresAdapter.expandedGroup);
		outState.putInt(EXTRA_POSITION, mScoresAdapter.expandedPosition);
		outState.putParcelable(EXTRA_MATCH, mMatch);
	}

	@Override
	protected void setLayout() {

		super.setLayout();

		mStatistikaTextView.setTextColor(getResources().getColor(R.color.mozzart_orange));
		mStatistikaImageView.setImageResource(R.drawable.pregled_active);

		mScoresAdapter = new ScoresAdapter(this);
		expandableListView = getView().findViewById(R.id.list);
		expandableListView.setAdapter(mScoresAdapter);
		expandableListView.setOnChildClickListener(mOnChildClickListener);
		expandableListView.setOnGroupClickListener(mOnGroupClickListener);
		expandableListView.setOnGroupExpandListener(mOnGroupExpandListener);
	}

	/**
	 * Switches to a new time frame or range; this path always downloads and does not read the
	 * cache.
	 */
	public void requestScoreUpdate(int timeframeIndex, long timeFrom, long timeTo, boolean isLive) {
		mTimeFrame = timeframeIndex;
		mTimeFrom = timeFrom;
		mTimeTo = timeTo;
		this.isLive = isLive;
		requestLivescore();
	}

	/**
	 * Tells the activity that loading has started, shows the loading panel, and downloads the list
	 * built from the sport, the time range and the live flag.
	 */
	private void requestLivescore() {

		((HomeActivity)getActivity()).onArticlesLoadStart();

		switchLoadingEmptyView();

		String url = ContentManager.get(getActivity().getApplicationContext())
			.getLiveScoreUrl(mSportId, mTimeFrom, mTimeTo, isLive);
		Logger.debug("url " + url);

        JsonDownloadAsyncTask task = new JsonDownloadAsyncTask(
			getActivity().getApplicationContext(),
			new WeakReference<JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder>(this));
        task.execute(url);
	}

	private void switchLoadingEmptyView() {

		mLoadingEmptyView.setVisibility(View.VISIBLE);
		mErrorEmptyView.setVisibility(View.GONE);
	}

	private void switchErrorEmptyView() {

		mLoadingEmptyView.setVisibility(View.GONE);
		mErrorEmptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void jsonFetched(String json, int consumerId) {

		// The download can finish after the fragment has left its activity, when getActivity would
		// return null.
		if (!isAdded()) {
			return;
		}

		((HomeActivity)getActivity()).onArticlesLoaded(-1);

		if (consumerId == ID_MATCHCAST_REQUESTED) {
			// Swaps in the detailed match everywhere the summary was held: the flat list, its
			// group, and the selected match. The loop keeps the last index that matches the id; a
			// failed download parses to null and changes nothing.
			Match match = JSONParserLivescore.parseMatchCast(json);
			int index = -1;
			for (int i=0; match != null && i<mMatches.size(); ++i) {
				Match m = mMatches.get(i);
				if (m.getMatchId() == match.getMatchId()) {
					index = i;
				}
			}
			if (index != -1) {
				match.matchcastFetched = true;
				mMatches.set(index, match);
				MatchGroup group = getGroup(match.getCategoryId());
				if (group != null) {
					int ix = group.indexOfMatch(match.getMatchId());
					group.getMatches().set(ix, match);
				}
				if (mMatch != null && mMatch.getMatchId() == match.getMatchId()) {
					mMatch = match;
					mScoresAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// A null body means the download failed; the error panel offers the retry button.
			if (json == null) {

				switchErrorEmptyView();

			} else {

				mMatches = JSONParserLivescore.parseMatches(json, 100);

				displayMatches();
			}
		}
	}

	/**
	 * Groups matches by category in order of first appearance. For example, categories 5, 7, 5
	 * give two groups: 5 holding the first and third match, and 7 holding the second. The list is
	 * then cached under the current time frame and bound to a new adapter.
	 */
	private void displayMatches() {

		((HomeActivity)getActivity()).onArticlesLoaded(-1);

		if (mMatches == null) {

			// A null list here means the parser returned nothing usable, so the error panel is
			// shown.
			switchErrorEmptyView();

		} else {

			groups.clear();

			for (Match match : mMatches) {
				MatchGroup group = getGroup(match.getCategoryId());
				if (group == null) {
					group = new MatchGroup();
					group.setCategoryId(match.getCategoryId());
					group.setCategoryName(match.getCategoryName());
					groups.add(group);
				}

				group.getMatches().add(match);
			}

			MozzartApp.get().setLiveScoreMatches(mTimeFrame, mMatches);

			mScoresAdapter = new ScoresAdapter(this);
			expandableListView = getView().findViewById(R.id.list);
			expandableListView.setAdapter(mScoresAdapter);

			mLoadingEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search over groups; returns null when no group has that category.
	 */
	private MatchGroup getGroup(int categoryId) {
		for (MatchGroup group : groups) {
			if (group.getCategoryId() == categoryId) {
				return group;
			}
		}

		return null;
	}

	/**
	 * Tapping the row that is already expanded clears the selection. Tapping any other row selects
	 * its match, shows it, and requests its details as long as matchcastFetched is still false.
	 */
	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

			if (mScoresAdapter.expandedPosition == childPosition) {

				mScoresAdapter.expandedPosition = -1;
				onMatchClicked(null);

			} else {

				mScoresAdapter.expandedPosition = childPosition;

				if (mScoresAdapter.expandedGroup != -1 && mScoresAdapter.expandedPosition != -1) {
					try {
						// If the stored indices no longer fit the groups, the exception is printed
						// and mMatch keeps its earlier value.
						mMatch = groups.get(mScoresAdapter.expandedGroup).getMatches().get(mScoresAdapter.expandedPosition);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				} else {
					mMatch = null;
				}

				onMatchClicked(mMatch);

				if (mMatch != null && !mMatch.matchcastFetched) {
					String url = getString(R.string.api_livescore_match_url) + mMatch.getMatchId();
					new JsonDownloadAsyncTask(
						getActivity().getApplicationContext(),
						new WeakReference<JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder>(LiveScoreFragment.this),
						ID_MATCHCAST_REQUESTED).execute(url);
				}
			}
			mScoresAdapter.notifyDataSetChanged();

			// The target is the sum of the two indices; for example, group 2 and child 3 scroll to
			// position 5.
			expandableListView.smoothScrollToPosition(mScoresAdapter.expandedGroup + childPosition);

			// Returning false leaves the list's default click handling in place.
			return false;
		}
	};

	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

			// Returns false so that the list still expands or collapses the group after it is
			// marked selected and scrolled to.
			view.setSelected(true);
			expandableListView.smoothScrollToPosition(groupPosition);
			return false;
		}
	};

	/**
	 * Keeps at most one group open: expanding group 3 while group 1 is open collapses group 1.
	 * Each expansion also clears the shown match.
	 */
	private ExpandableListView.OnGroupExpandListener mOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {

			if (mLastExpandedPosition != -1 && groupPosition != mLastExpandedPosition) {
				expandableListView.collapseGroup(mLastExpandedPosition);
			}
			mLastExpandedPosition = groupPosition;
			onMatchClicked(null);
		}
	};

    /**
     * Retries the same list request with the current sport, time range and live flag.
     */
    private View.OnClickListener onRetry = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestLivescore();
        }
    };
}
