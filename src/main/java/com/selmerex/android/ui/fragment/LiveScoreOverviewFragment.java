/*
 * Shows a match's event list as one tab of Live Score, together with the navigation bar inherited
 * from LiveScoreNavigationFragment. The match travels in the fragment arguments from newInstance
 * and is read back in onCreate, and onCreateView installs a MatchCastAdapter on the list.
 * onActivityCreated either renders at once, when the match already carries events, or downloads
 * the match by id. The download result reaches the inherited jsonFetched, which parses it and
 * calls the setLayout override here. The adapter reads rows straight from mMatch.events, so it
 * draws whichever match is currently held.
 */
package com.selmerex.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.JsonDownloadAsyncTask;
import com.selmerex.android.internal.model.Match;

import java.lang.ref.WeakReference;

/**
 * Shows overview of match. Represents a tab in Live Score.
 *
 * @see LiveScoreNavigationFragment
 */
public class LiveScoreOverviewFragment extends LiveScoreNavigationFragment {
    /**
     * The Pregled tab listener passes this tag to HomeActivity to select this fragment.
     */
    public static final String TAG = "LiveScoreOverviewFragment";
    private MatchCastAdapter mMatchCastAdapter;

    /**
     * Creates new instance of fragment.
     *
     * @param match Match user has clicked on.
     * @return Instance of fragment.
     */
    public static LiveScoreOverviewFragment newInstance(Match match) {
        LiveScoreOverviewFragment f = new LiveScoreOverviewFragment();
        Bundle args = new Bundle();
        // The match is stored under the key "match", which onCreate reads back, so it survives the
        // fragment being recreated from its arguments.
        args.putParcelable("match", match);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMatch = getArguments().getParcelable("match");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.frag_livescore_overview, container, false);
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // ArrayAdapter default.
        mMatchCastAdapter = new MatchCastAdapter(getActivity().getApplicationContext(), 0);
        ((ListView) v.findViewById(R.id.list)).setAdapter(mMatchCastAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If match has been earlier passed to fragment, data does not have to be downloaded from server.
        // Without a match there is no id to download, and only the navigation is set up.
        if (mMatch != null && mMatch.events == null) {
            // The match id is appended directly to the base URL resource, with no separator added.
            String mobileUrl = getString(R.string.api_livescore_match_url) + mMatch.getMatchId();
            // The task holds this fragment only through a WeakReference, so a pending download
            // does not keep a closed fragment alive. Its result comes back through jsonFetched.
            JsonDownloadAsyncTask task = new JsonDownloadAsyncTask(getActivity()
                    .getApplicationContext(), new WeakReference<JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder>(this));
            task.execute(mobileUrl);
        }
        else {
            setLayout();
        }
    }

    /**
     * Initialize layout views.
     */
    @Override
    protected void setLayout() {
        // The parent call must come first because it looks up mPregledTextView and
        // mPregledImageView, which are used below.
        super.setLayout();

        if (mMatch != null) {
            mPregledTextView.setTextColor(getResources().getColor(R.color.mozzart_orange));
            mPregledImageView.setImageResource(R.drawable.pregled_active);
            setHeaderLayout();

            // Without events, only the header and the highlighted tab are shown and the list stays
            // empty.
            if (mMatch.events == null) {
                return;
            }
            // This fills the adapter's own list, while the row count and content still come from
            // mMatch.events through getCount and getView.
            for (Match.Event event : mMatch.events) {
                mMatchCastAdapter.add(event);
            }
            mMatchCastAdapter.notifyDataSetChanged();
        }



    }

    /**
     * Adapter for Match Cast list.
     */
    private class MatchCastAdapter extends ArrayAdapter<Match.Event> {
        public MatchCastAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // Returns zero rows when there is no match or no event list, so the list can be
            // attached before any data arrives.
            return mMatch != null && mMatch.events != null ? mMatch.events.size() : 0;
        }

        @Override
         public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled, which is why every branch below sets the text and image on both
            // sides instead of only the active side.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.score_list_item_overview, null);
            }

            // Rows index mMatch.events directly, so position must be below getCount(). A team
            // value of 1 is drawn on the home side and any other value on the away side.
            Match.Event event = mMatch.events.get(position);
            ImageView activeImage;
            ImageView inactiveImage;

            // Home Team
            if (event.team == Match.TEAM_HOME) {
                ((TextView) view.findViewById(R.id.list_item_score_overview_text_home)).setText(event.text);
                ((TextView) view.findViewById(R.id.list_item_score_overview_text_away)).setText("");
                activeImage = view.findViewById(R.id.list_item_score_overview_image_home);
                inactiveImage = view.findViewById(R.id.list_item_score_overview_image_away);
            }
            // Guest Team
            else {
                ((TextView) view.findViewById(R.id.list_item_score_overview_text_away)).setText(event.text);
                ((TextView) view.findViewById(R.id.list_item_score_overview_text_home)).setText("");
                activeImage = view.findViewById(R.id.list_item_score_overview_image_away);
                inactiveImage = view.findViewById(R.id.list_item_score_overview_image_home);
            }

            activeImage.setVisibility(View.VISIBLE);
            inactiveImage.setVisibility(View.GONE);
            // Clearing the hidden image's drawable stops a recycled row from keeping the icon of
            // its previous event.
            inactiveImage.setImageResource(0);
            // The event type string picks the icon on the team's side. type must be non-null, and
            // an unrecognised type clears the icon with resource 0.
            if (event.type.equals("30")) {
                activeImage.setImageResource(R.drawable.fudbalska_lopta_s);
            }
            else if (event.type.equals("Yellow_card")) {
                activeImage.setImageResource(R.drawable.zuti_karton);
            }
            else if (event.type.equals("Red_card")) {
                activeImage.setImageResource(R.drawable.crveni_karton);
            }
            else if (event.type.equals("substitution")) {
                activeImage.setImageResource(R.drawable.izmena);
            }
            else {
                activeImage.setImageResource(0);
            }

            return view;
        }
    }
}
