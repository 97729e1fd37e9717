/*
 * Shows the commentary events of one match in a list, using the header and state inherited from
 * LiveScoreNavigationFragment. The match comes from the arguments set by newInstance. If it has no
 * comments they are downloaded with JsonDownloadAsyncTask; otherwise setLayout fills the list at
 * once. MatchCastAdapter reads rows straight from mMatch.comments and pairs each text with its
 * minute and an icon picked by the comment type.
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

public class LiveScoreCommentsFragment extends LiveScoreNavigationFragment {
    public static final String TAG = LiveScoreCommentsFragment.class.getSimpleName();

    private MatchCastAdapter mMatchCastAdapter;

    /**
     * Stores the match under "match", the key onCreate reads; a fragment created any other way has
     * null arguments, and onCreate fails.
     */
    public static LiveScoreCommentsFragment newInstance(Match match) {
        LiveScoreCommentsFragment fragment = new LiveScoreCommentsFragment();
        Bundle args = new Bundle();
        args.putParcelable("match", match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMatch is inherited from the parent fragment; the arguments hold the match under the
        // key "match", or none.
        mMatch = getArguments().getParcelable("match");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_livescore_overview, container, false);
        // getView inflates its own row layout, so the resource id given to ArrayAdapter is not
        // used for rows.
        mMatchCastAdapter = new MatchCastAdapter(getActivity().getApplicationContext(), 0);
        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(mMatchCastAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Comments are loaded only when the match arrived without them; otherwise, or with no
        // match, the layout is built at once.
        if (mMatch != null && mMatch.comments == null) {
            // The URL is the match URL resource followed by the match id; the task holds this
            // fragment only weakly, as the holder that receives the JSON.
            String mobileUrl = getString(R.string.api_livescore_match_url) + mMatch.getMatchId();
            new JsonDownloadAsyncTask(getActivity().getApplicationContext(),
                    new WeakReference<JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder>(this))
                    .execute(mobileUrl);
        } else {
            setLayout();
        }
    }

    @Override
    protected void setLayout() {
        super.setLayout();
        if (mMatch != null) {
            // With a match present, the mKomentari text and image are switched to their orange and
            // active resources before the header is filled.
            mKomentariTextView.setTextColor(getResources().getColor(R.color.mozzart_orange));
            mKomentariImageView.setImageResource(R.drawable.komentari_2_active);

            setHeaderLayout();

            if (mMatch.comments != null) {
                // Each call appends every comment to the adapter's own store, but row count and
                // content still come from mMatch.comments, so repeated calls do not duplicate rows
                // on screen.
                for (Match.Comment comment : mMatch.comments) {
                    mMatchCastAdapter.add(comment);
                }
                mMatchCastAdapter.notifyDataSetChanged();
            }

        }
    }

    private class MatchCastAdapter extends ArrayAdapter<Match.Comment> {

        public MatchCastAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // Counts mMatch.comments, not the items added to the adapter; with no match or no
            // comments the list is empty.
            return ((mMatch != null) && (mMatch.comments != null)) ? mMatch.comments.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent ignores the layout params of the row's root
                // element.
                convertView = vi.inflate(R.layout.score_list_item_overview, null);
            }

            // The text is the minute, an apostrophe and the comment; for example, time 45 and text
            // abc give "45' abc".
            Match.Comment comment = mMatch.comments.get(position);

            ((TextView) convertView.findViewById(R.id.list_item_score_overview_text_home)).setText(comment.time + "' " + comment.text);
            ((TextView) convertView.findViewById(R.id.list_item_score_overview_text_away)).setText("");
            // Both image states are reset on every bind, because a recycled row may have hidden
            // the home image in the else branch below; the away side is always blanked.
            convertView.findViewById(R.id.list_item_score_overview_image_home).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.list_item_score_overview_image_away).setVisibility(View.GONE);

            // Types 1, 7, 10 and 6 each select a drawable for the home image; any other type
            // clears the image and hides the view.
            if (comment.type == 1)
                ((ImageView) convertView.findViewById(R.id.list_item_score_overview_image_home)).setImageResource(R.drawable.fudbalska_lopta_s);
            else if (comment.type == 7)
                ((ImageView) convertView.findViewById(R.id.list_item_score_overview_image_home)).setImageResource(R.drawable.zuti_karton);
            else if (comment.type == 10)
                ((ImageView) convertView.findViewById(R.id.list_item_score_overview_image_home)).setImageResource(R.drawable.crveni_karton);
            else if (comment.type == 6)
                ((ImageView) convertView.findViewById(R.id.list_item_score_overview_image_home)).setImageResource(R.drawable.izmena);
            else {
                ((ImageView) convertView.findViewById(R.id.list_item_score_overview_image_home)).setImageResource(0);
                convertView.findViewById(R.id.list_item_score_overview_image_home).setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
