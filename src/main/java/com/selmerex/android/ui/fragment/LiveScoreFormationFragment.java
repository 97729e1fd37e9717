/*
 * Shows the line-ups of one match: the formation pitch, the bench and the substitutions, for one
 * team at a time. onCreate reads the match from the arguments. onActivityCreated then either
 * starts a download of the match details, when the match has no comments yet, or calls setLayout
 * at once. setLayout fills the header and both formation labels, draws the home side first, and
 * wires the two team toggles. Each toggle redraws the pitch and the bench for its own side.
 * setFormationLayoutToViewStub and setSubstitutionsLayout read mMatch and getView, so they only
 * run once the view exists.
 */
package com.selmerex.android.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.JsonDownloadAsyncTask;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LiveScoreFormationFragment extends LiveScoreNavigationFragment {
    public static final String TAG = "LiveScoreFormationFragment";

    /**
     * The match is stored under the key "match", and onCreate reads it back under the same
     * literal, so the two strings must stay equal.
     */
    public static LiveScoreFormationFragment newInstance(Match match) {
        LiveScoreFormationFragment f = new LiveScoreFormationFragment();
        Bundle args = new Bundle();

        args.putParcelable("match", match);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the fragment to be built through newInstance, because only that path sets the
        // argument bundle this line reads.
        mMatch = getArguments().getParcelable("match");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_livescore_formation, container, false);
        // The pitch starts hidden and is shown only when setFormationLayoutToViewStub finds a
        // known formation and both on-field lists.
        v.findViewById(R.id.formation_scroll).setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Match details not loaded yet, fetch them first; with no match there is nothing to fetch
        if (mMatch != null && mMatch.comments == null) {
            String url = getString(R.string.api_livescore_match_url) + mMatch.getMatchId();
            Logger.debug(url);

            // The weak reference does not keep the fragment from being garbage collected while the
            // download runs, and the application context is not bound to the activity's lifetime.
            JsonDownloadAsyncTask task = new JsonDownloadAsyncTask(getActivity().getApplicationContext(), new WeakReference<JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder>(this));
            task.execute(url);
        } else {
            // The details are already present, so the screen is drawn at once without a download.
            setLayout();
        }
    }

    @Override
    protected void setLayout() {
        super.setLayout();

        // Marks this screen's entry by coloring the inherited mSastaviTextView and switching
        // mSastaviImageView to its active drawable.
        mSastaviTextView.setTextColor(getResources().getColor(R.color.mozzart_orange));
        mSastaviImageView.setImageResource(R.drawable.sastavi_active);

        if (mMatch != null) {

            setHeaderLayout();

            ((TextView) getView().findViewById(R.id.formation_home)).setText(mMatch.formationHome);
            ((TextView) getView().findViewById(R.id.formation_away)).setText(mMatch.formationAway);

            // The home side is the first view; the listeners wired below switch between the sides
            // afterwards.
            setFormationLayoutToViewStub(mMatch.formationHome, true);

            getView().findViewById(R.id.formation_home_container).setOnClickListener(onClickListenerHome);
            getView().findViewById(R.id.formation_away_container).setOnClickListener(onClickListenerAway);

            setSubstitutionsLayout(mMatch.substitutionsHome, true);
        }
    }

    /**
     * Both containers are emptied on every call, so switching teams replaces the rows instead of
     * adding to them. Bench rows come from the list passed in, while substitution rows come from
     * mMatch.events, filtered by side.
     */
    private void setSubstitutionsLayout(ArrayList<Match.Player> substitions, boolean home) {
        LinearLayout containerBench = getView().findViewById(R.id.bench_container);
        containerBench.removeAllViews();
        LinearLayout containerSubstitions = getView().findViewById(R.id.substitutions_container);
        containerSubstitions.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (substitions != null) {

            // One team color backs every bench number. When that color is exactly Color.WHITE, the
            // text is switched to black so the number does not vanish against the background.
            int teamColor = home ? mMatch.getHomeTeamColor() : mMatch.getAwayTeamColor();

            for (final Match.Player p : substitions) {
                View v = inflater.inflate(R.layout.formation_text_element, null);
                TextView elementTextView = v.findViewById(R.id.element_time);
                // Concatenating with the empty string turns the int shirt number into text.
                elementTextView.setText("" + p.number);
                elementTextView.setBackgroundColor(teamColor);
                if (android.graphics.Color.WHITE == teamColor) {
                    elementTextView.setTextColor(getResources().getColor(R.color.mozzart_black));
                }
                ((TextView) v.findViewById(R.id.element_text)).setText(p.name);
                containerBench.addView(v);
            }
        }

        if (mMatch.events != null) {
            for (final Match.Event event : mMatch.events) {
                // Keeps only events of type "substitution" for the requested side. For example,
                // with home true, an away-team substitution or a home-team event of another type
                // is skipped.
                if ((home && event.team != Match.TEAM_HOME) || (!home && event.team != Match.TEAM_AWAY) ||
                    !event.type.equals("substitution")) {
                    continue;
                }

                View v = inflater.inflate(R.layout.formation_text_element, null);
                // Substitution rows have no number cell; only the event text is shown.
                v.findViewById(R.id.element_time).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.element_text)).setText(event.text);
                containerSubstitions.addView(v);
            }
        }
    }

    /**
     * Inflates the layout for the given formation string, such as "4-3-3", into the formation stub
     * and fills in the players. The pitch is hidden unless both teams have a non-empty on-field
     * list, even when only one team is shown, and when the formation is missing or unknown.
     */
    private void setFormationLayoutToViewStub(String formation, boolean home) {

        if ((mMatch.onFieldHome == null) || (mMatch.onFieldAway == null) ||
            (mMatch.onFieldHome.size() == 0) || (mMatch.onFieldAway.size() == 0) || (formation == null)) {
            getView().findViewById(R.id.formation_scroll).setVisibility(View.GONE);
        } else {
            ViewGroup formationLayout = getView().findViewById(R.id.formation_stub);

            if (formationLayout != null) {
                getView().findViewById(R.id.formation_scroll).setVisibility(View.VISIBLE);

                // A new stub is made on each call because a ViewStub replaces itself with its
                // inflated layout and cannot be inflated twice.
                ViewStub stub = new ViewStub(getActivity().getApplicationContext());

                // -1 means "no layout chosen", which leads to the default branch of the second
                // switch.
                int layoutId = -1;

                // Only these twelve exact strings are recognised. Any other value, including one
                // with extra spaces, leaves layoutId at -1 and the default branch below hides the
                // pitch.
                switch (formation) {
                    case "4-4-2":
                        layoutId = 0;
                        break;
                    case "4-4-1-1":
                        layoutId = 1;
                        break;
                    case "4-2-3-1":
                        layoutId = 2;
                        break;
                    case "4-3-3":
                        layoutId = 3;
                        break;
                    case "4-1-4-1":
                        layoutId = 4;
                        break;
                    case "4-1-3-2":
                        layoutId = 5;
                        break;
                    case "4-3-2-1":
                        layoutId = 6;
                        break;
                    case "4-5-1":
                        layoutId = 7;
                        break;
                    case "4-3-1-2":
                        layoutId = 8;
                        break;
                    case "3-5-2":
                        layoutId = 9;
                        break;
                    case "3-4-3":
                        layoutId = 10;
                        break;
                    case "4-2-2-2":
                        layoutId = 11;
                        break;
                }

                // Turns the index chosen above into the layout resource that holds the pitch
                // positions for that formation.
                switch (layoutId) {
                    case 0:
                        stub.setLayoutResource(R.layout.formation_442);
                        break;
                    case 1:
                        stub.setLayoutResource(R.layout.formation_4411);
                        break;
                    case 2:
                        stub.setLayoutResource(R.layout.formation_4231);
                        break;
                    case 3:
                        stub.setLayoutResource(R.layout.formation_433);
                        break;
                    case 4:
                        stub.setLayoutResource(R.layout.formation_4141);
                        break;
                    case 5:
                        stub.setLayoutResource(R.layout.formation_4132);
                        break;
                    case 6:
                        stub.setLayoutResource(R.layout.formation_4321);
                        break;
                    case 7:
                        stub.setLayoutResource(R.layout.formation_451);
                        break;
                    case 8:
                        stub.setLayoutResource(R.layout.formation_4312);
                        break;
                    case 9:
                        stub.setLayoutResource(R.layout.formation_352);
                        break;
                    case 10:
                        stub.setLayoutResource(R.layout.formation_343);
                        break;
                    case 11:
                        stub.setLayoutResource(R.layout.formation_4222);
                        break;
                    default:
                        getView().findViewById(R.id.formation_scroll).setVisibility(View.GONE);
                        return;
                }

                // The order matters: the previous formation is cleared first, and the stub is
                // added to a parent before inflate, since a ViewStub with no parent cannot
                // inflate.
                formationLayout.removeAllViews();
                formationLayout.addView(stub);
                stub.inflate();

                // Runs only after inflate, so the tagged player views this method looks up already
                // exist.
                setPlayersInfo(formationLayout, home);
            }
        }
    }

    /**
     * Pairs the i-th player with the i-th view tagged tag_player_view, in the depth-first order
     * that getViewsByTag returns. The layout therefore needs at least as many tagged views as
     * there are players; for example, 11 players on a 4-4-2 layout fill its first 11 tagged views.
     */
    private void setPlayersInfo(ViewGroup formationLayout, boolean home) {
        if (mMatch != null) {
            ArrayList<Match.Player> players = home ? mMatch.onFieldHome : mMatch.onFieldAway;

            int teamColor = home ? mMatch.getHomeTeamColor() : mMatch.getAwayTeamColor();

            if (players != null) {
                ArrayList<View> playerViews = getViewsByTag(
                    formationLayout, getString(R.string.tag_player_view));

                if (playerViews != null) {

                    for (int index = 0; index < players.size(); ++index) {
                        Match.Player p = players.get(index);

                        View playerView = playerViews.get(index);

                        TextView number = playerView.findViewById(R.id.broj);
                        TextView name   = playerView.findViewById(R.id.ime);

                        // SRC_ATOP tints only the drawn pixels of the number's background drawable
                        // with the team color, so its shape is kept.
                        number.getBackground().setColorFilter(
                            teamColor, PorterDuff.Mode.SRC_ATOP);
                        number.setText(Integer.toString(p.number));
                        name.setText(p.name);
                    }

                }

            }

        }

    }

    /**
     * Walks the tree depth first. Inside each child, matching descendants are listed before the
     * child itself. Returns an empty list, never null, when nothing matches, and a tag counts only
     * when it equals the given string.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }

        return views;
    }

    /**
     * Highlights the home circle, resets the away circle, then redraws the pitch and the bench for
     * the home side.
     */
    private View.OnClickListener onClickListenerHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getView().findViewById(R.id.formation_home_circle).setBackgroundResource(R.drawable.circle_orange);
            getView().findViewById(R.id.formation_away_circle).setBackgroundResource(R.drawable.circle_blue_white);

            setFormationLayoutToViewStub(mMatch.formationHome, true);
            setSubstitutionsLayout(mMatch.substitutionsHome, true);
        }
    };

    /**
     * The mirror of the home listener: it highlights the away circle and redraws both sections
     * with the away data.
     */
    private View.OnClickListener onClickListenerAway = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getView().findViewById(R.id.formation_away_circle).setBackgroundResource(R.drawable.circle_orange);
            getView().findViewById(R.id.formation_home_circle).setBackgroundResource(R.drawable.circle_blue_white);

            setFormationLayoutToViewStub(mMatch.formationAway, false);
            setSubstitutionsLayout(mMatch.substitutionsAway, false);
        }
    };

}
