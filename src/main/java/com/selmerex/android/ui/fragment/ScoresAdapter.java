/*
 * Binds live-score data to an expandable list: each group is a MatchGroup from the fragment's
 * groups list and each child is one of that group's Match objects. The fragment is held only
 * weakly, and every data accessor reads it fresh, so once it is gone the list sees no groups and
 * no children. Group rows show the category name, an expand arrow and a flag image loaded
 * asynchronously from a URL built from the category id. Child rows show time, teams, cards, goals,
 * the current and half-time scores and optional team statistics. The expandedGroup and
 * expandedPosition fields pick the single child whose details panel is open, and the expand and
 * collapse callbacks keep them in step with the list.
 */
package com.selmerex.android.ui.fragment;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.BitmapWorkerAyncTask;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.internal.model.MatchGroup;
import com.selmerex.android.internal.model.Score;
import com.selmerex.android.ui.widget.MatchPerformanceView;
import com.selmerex.android.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

class ScoresAdapter extends BaseExpandableListAdapter {
    /**
     * -1 means no row is open; a child shows its details only when groupPosition equals
     * expandedGroup and childPosition equals expandedPosition, so group 2, row 0 needs
     * expandedGroup 2 and expandedPosition 0.
     */
    public int expandedPosition = -1;
    public int expandedGroup = -1;
    /**
     * A weak reference does not keep the fragment reachable, so each accessor below must handle
     * get() returning null.
     */
    private WeakReference<LiveScoreFragment> weakLiveScoreFragment;
    private LayoutInflater layoutInflater;
    private AssetManager assets;

    /**
     * Caches one child row's views so findViewById runs only when a row is first inflated; the
     * holder rides on the row as its tag. The card views and firstHalfView are null-checked before
     * use, so a layout that lacks those ids still binds.
     */
    class ViewHolder {
        TextView matchTimeView;
        TextView homeTeamView;
        TextView awayTeamView;
        TextView homeYellowCardsView;
        TextView homeRedCardsView;
        TextView awayYellowCardsView;
        TextView awayRedCardsView;

        TextView firstHalfView;
        ImageView expandView;
        TextView matchResultView;
        View detailsView;
        View detailsDividerView;
        View detailsDividerBottomView;

        TextView triangleView;
        TextView homeScoreView;
        TextView awayScoreView;
        MatchPerformanceView performanceShotsTargetView;
        MatchPerformanceView performanceShotsWideView;
        MatchPerformanceView performanceCornersView;
        MatchPerformanceView performanceOffsidesView;
        MatchPerformanceView performanceBlocksView;
        MatchPerformanceView performanceFoulsView;
        RelativeLayout performanceContainer;
    }

    class ViewHolderGroup {
        TextView nameTextView;
        ImageView groupIndicatorImageView;
        ImageView flagImageView;
    }

    /**
     * getActivity() is called right away, so the fragment must already be attached when the
     * adapter is built.
     */
    public ScoresAdapter(LiveScoreFragment liveScoreFragment) {
        super();
       weakLiveScoreFragment = new WeakReference<LiveScoreFragment>(liveScoreFragment);
        layoutInflater = LayoutInflater.from(liveScoreFragment.getActivity());
        assets = liveScoreFragment.getActivity().getAssets();
    }

    @Override
    public int getGroupCount() {
        LiveScoreFragment liveScoreFragment = weakLiveScoreFragment.get();
        return liveScoreFragment != null ? liveScoreFragment.groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LiveScoreFragment liveScoreFragment = weakLiveScoreFragment.get();
        // Once the fragment is gone this reports zero children. While it lives, groupPosition must
        // be a valid index into groups.
        return liveScoreFragment != null ? liveScoreFragment.groups.get(groupPosition).getMatches().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        LiveScoreFragment liveScoreFragment = weakLiveScoreFragment.get();
        return liveScoreFragment != null ? liveScoreFragment.groups.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        LiveScoreFragment liveScoreFragment = weakLiveScoreFragment.get();
        return liveScoreFragment != null ? liveScoreFragment.groups.get(groupPosition).getMatches().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group, child and combined id is 0; because hasStableIds returns false, the list
        // does not rely on ids to keep rows across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolderGroup entry;
        final MatchGroup group = (MatchGroup) getGroup(groupPosition);

        // check if the view already exists
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {

            // Inflate the custom row layout from your XML.
            entry = new ViewHolderGroup();
            // Passing parent with false takes layout params from the list without attaching the
            // row; the list attaches the returned view itself.
            convertView = layoutInflater.inflate(R.layout.score_list_item_group, parent, false);
            entry.nameTextView = convertView.findViewById(R.id.name);
            entry.groupIndicatorImageView = convertView.findViewById(R.id.group_indicator);
            entry.flagImageView = convertView.findViewById(R.id.list_item_score_flag);

            // This is confusing that "Tag" is conventionally suggested to use.
            // We can save any hard references to buttons or lists from the inflated XML.
            convertView.setTag(entry);
        } else {
            // Skip all the expensive inflation/findViewById and just get the holder you already made.
            entry =  (ViewHolderGroup) convertView.getTag();
        }
        // Resetting to the placeholder first keeps a recycled row from showing the previous
        // group's flag while the new one loads.
        entry.flagImageView.setImageResource(R.drawable.no_img_square);

        // Re-assign the data.
        entry.nameTextView.setText(group.getCategoryName());
        // isExpanded comes from the list, so the arrow follows the group's real state on every
        // bind.
        entry.groupIndicatorImageView.setBackgroundResource(isExpanded ? R.drawable.arrow_up_active : R.drawable.arrow_down);
        String url = convertView.getContext().getString(R.string.api_flags_url);
        // The URL is a string-resource template whose placeholder token is swapped for the
        // category id; category 5 gives the template with the token replaced by "5".
        url = url.replace("__FLAG_ID_HOLDER__", Integer.toString(group.getCategoryId()));
        // The image view's tag is set to the URL it should now show before the load for that URL
        // is started.
        entry.flagImageView.setTag(url);
        // The load gets the application context rather than the row's activity context.
        BitmapWorkerAyncTask.loadBitmap(convertView.getContext().getApplicationContext(),  url, null, entry.flagImageView, 26, 17);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder entry;
        final Match match = (Match)getChild(groupPosition, childPosition);

        // check if the view already exists
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {

            // Inflate the custom row layout from your XML.
            convertView = layoutInflater.inflate(R.layout.score_list_item, parent, false);
            entry = new ViewHolder();
            entry.matchTimeView = convertView.findViewById(R.id.list_item_score_match_time);
            entry.homeTeamView = convertView.findViewById(R.id.list_item_score_home_team);
            entry.awayTeamView = convertView.findViewById(R.id.list_item_score_away_team);
            entry.homeYellowCardsView = convertView.findViewById(R.id.list_item_score_home_yellow_cards);
            entry.homeRedCardsView = convertView.findViewById(R.id.list_item_score_home_red_cards);
            entry.awayYellowCardsView = convertView.findViewById(R.id.list_item_score_away_yellow_cards);
            entry.awayRedCardsView = convertView.findViewById(R.id.list_item_score_away_red_cards);
            entry.firstHalfView = convertView.findViewById(R.id.list_item_score_first_half);
            entry.expandView = convertView.findViewById(R.id.expand);
            entry.matchResultView = convertView.findViewById(R.id.list_item_score_match_result);
            entry.detailsView = convertView.findViewById(R.id.list_item_score_details);
            entry.detailsDividerView = convertView.findViewById(R.id.list_item_score_details_divider);
            entry.detailsDividerBottomView = convertView.findViewById(R.id.list_item_score_details_divider_bottom);
            entry.triangleView = convertView.findViewById(R.id.triangle);
            entry.homeScoreView = convertView.findViewById(R.id.list_item_score_goals_home);
            entry.awayScoreView = convertView.findViewById(R.id.list_item_score_goals_away);

            // Match performance views
            entry.performanceContainer = convertView.findViewById(R.id.list_item_score_performance_container);
            entry.performanceShotsTargetView = convertView.findViewById(R.id.list_item_score_performance_shots_target);
            entry.performanceShotsWideView = convertView.findViewById(R.id.list_item_score_performance_shots_wide);
            entry.performanceCornersView = convertView.findViewById(R.id.list_item_score_performance_corners);
            entry.performanceOffsidesView = convertView.findViewById(R.id.list_item_score_performance_offsides);
            entry.performanceBlocksView = convertView.findViewById(R.id.list_item_score_performance_shots_blocked);
            entry.performanceFoulsView = convertView.findViewById(R.id.list_item_score_performance_fouls);

            // This is confusing that "Tag" is conventionally suggested to use.
            // We can save any hard references to buttons or lists from the inflated XML.
            convertView.setTag(entry);
        } else {

            // Skip all the expensive inflation/findViewById and just get the holder you already made.
            entry =  (ViewHolder) convertView.getTag();
        }

        // Set update performance data
        if (match.getHomeTeamStats() == null || match.getAwayTeamStats() == null){
            // Both teams' stats are required because every statistic row shows a home value
            // against an away value.
            entry.performanceContainer.setVisibility(View.GONE);
        } else {
            // VISIBLE is set explicitly because a recycled row may arrive with the container GONE.
            entry.performanceContainer.setVisibility(View.VISIBLE);

            // Each performance view gets its label text followed by the home and away values of
            // one statistic.
            entry.performanceShotsTargetView.setValues(convertView.getContext().getString(R.string.live_score_shots_target),
                    match.getHomeTeamStats().getShotsOnTarget(),
                    match.getAwayTeamStats().getShotsOnTarget());
            entry.performanceShotsWideView.setValues(convertView.getContext().getString(R.string.live_score_shots_wide),
                    match.getHomeTeamStats().getShotsOffTarget(),
                    match.getAwayTeamStats().getShotsOffTarget());
            entry.performanceCornersView.setValues(convertView.getContext().getString(R.string.live_score_corners),
                    match.getHomeTeamStats().getCorners(),
                    match.getAwayTeamStats().getCorners());
            entry.performanceOffsidesView.setValues(convertView.getContext().getString(R.string.live_score_offsides),
                    match.getHomeTeamStats().getOffsides(),
                    match.getAwayTeamStats().getOffsides());
            entry.performanceBlocksView.setValues(convertView.getContext().getString(R.string.live_score_blocked),
                    match.getHomeTeamStats().getBlockedShots(),
                    match.getAwayTeamStats().getBlockedShots());
            entry.performanceFoulsView.setValues(convertView.getContext().getString(R.string.live_score_fouls),
                    match.getHomeTeamStats().getFouls(),
                    match.getAwayTeamStats().getFouls());
        }

        // Set updated data
        String matchTime = match.getMatchTime();
        // A purely numeric time such as 67 becomes 67'; any other text is shown unchanged.
        if (Utils.isNumber(matchTime)){
            matchTime += "'";
        }
        // For matches that have not started, this text is overwritten below with the kick-off
        // time.
        entry.matchTimeView.setText(matchTime);
        // Both branches set every details view, the icon and the triangle color, so a recycled row
        // never keeps another row's expanded look.
        if (groupPosition == expandedGroup && childPosition == expandedPosition) {
            entry.detailsView.setVisibility(View.VISIBLE);
            entry.detailsDividerView.setVisibility(View.VISIBLE);
            entry.detailsDividerBottomView.setVisibility(View.VISIBLE);
            entry.expandView.setImageResource(R.drawable.stats_active);
            entry.triangleView.setTextColor(convertView.getResources().getColor(R.color.mozzart_orange));
        } else {
            entry.detailsView.setVisibility(View.GONE);
            entry.detailsDividerView.setVisibility(View.GONE);
            entry.detailsDividerBottomView.setVisibility(View.GONE);
            entry.expandView.setImageResource(R.drawable.stats);
            entry.triangleView.setTextColor(convertView.getResources().getColor(R.color.mozzart_black));
        }

        // Set home team data
        entry.homeTeamView.setText(match.getHomeTeamName());
        // The four card views may be absent from the layout, hence the null checks.
        if(entry.homeYellowCardsView != null) {
            entry.homeYellowCardsView.setText(match.getHomeYellowCardsString());
        }
        if(entry.homeRedCardsView != null) {
            entry.homeRedCardsView.setText(match.getHomeRedCardsString());
        }

        // Set away team data
        entry.awayTeamView.setText(match.getAwayTeamName());
        if(entry.awayYellowCardsView != null) {
            entry.awayYellowCardsView.setText(match.getAwayYellowCardsString());
        }
        if(entry.awayRedCardsView != null) {
            entry.awayRedCardsView.setText(match.getAwayRedCardsString());
        }

        // Set match score data
        entry.homeScoreView.setText(match.getHomeGoalsString());
        entry.awayScoreView.setText(match.getAwayGoalsString());
        int statusCode = match.getStatusCode();
        // The current score, or a dash when the match has none.
        Score score = match.getScore(Match.SCORE_CURRENT);
        if (score != null){
            entry.matchResultView.setText(score.getScoreString());
        } else {
            entry.matchResultView.setText("-");
        }
        // Fills the half-time field from the status code; it does not touch matchTimeView, so its
        // place before the switch does not matter.
        checkMatchStatus(match, entry);

        // The only handled status replaces the match time with the kick-off time as HH:mm.
        switch (statusCode){
            case Match.STATUS_NOT_STARTED:
                // not started yet: show the kick-off time instead
                Calendar cal = Calendar.getInstance();
                // The start value is in seconds and is multiplied by the long 1000L to get
                // milliseconds without int overflow; Calendar.getInstance uses the device's
                // default time zone.
                cal.setTimeInMillis( match.getMatchStarted() * 1000L );
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                String hourString = String.valueOf(hour);
                String minuteString = String.valueOf(minute);
                // Single digits get a leading zero: hour 9 and minute 5 produce "09:05".
                if (hour < 10){
                    hourString = "0" + hourString;
                }
                if (minute < 10){
                    minuteString = "0" + minuteString;
                }
                entry.matchTimeView.setText(hourString + ":" + minuteString);
                break;
        }

        // Kick-off times use 10sp normal text and all other times 14sp bold; both branches set
        // size and typeface because rows are recycled.
        if (statusCode == Match.STATUS_NOT_STARTED){
            entry.matchTimeView.setTextSize(10f);
            entry.matchTimeView.setTypeface(null, Typeface.NORMAL);
        } else {
            entry.matchTimeView.setTextSize(14f);
            entry.matchTimeView.setTypeface(null, Typeface.BOLD);
        }

        return convertView;
    }

    /**
     * For the listed status codes, the field shows score index 1, or a dash when that score is
     * missing. Any other code empties the field, so a recycled row does not keep the earlier
     * match's text.
     */
    private void checkMatchStatus(Match match, ViewHolder entry){
        int statusCode = match.getStatusCode();
        Score score;

        // All three case groups set the same half-time text; they differ only in which status
        // codes they list.
        switch (statusCode){
            case Match.STATUS_SECOND_HALF:
            case Match.STATUS_HALFTIME:
                if (entry.firstHalfView != null) {
                    score = match.getScore(Match.SCORE_HALF_TIME);
                    if (score != null) {
                        entry.firstHalfView.setText(score.getScoreString());
                    } else {
                        entry.firstHalfView.setText("-");
                    }
                }
                break;
            case Match.STATUS_AWAITING_EXTRA_TIME:
            case Match.STATUS_FIRST_EXTRA:
            case Match.STATUS_SECOND_EXTRA:
                if (entry.firstHalfView != null) {
                    score = match.getScore(Match.SCORE_HALF_TIME);
                    if (score != null) {
                        entry.firstHalfView.setText(score.getScoreString());
                    } else {
                        entry.firstHalfView.setText("-");
                    }
                }
            break;
            case Match.STATUS_AWAITING_PENALTIES:
            case Match.STATUS_PENALTIES:
            case Match.STATUS_ENDED:
            case Match.STATUS_ENDED_AET:
            case Match.STATUS_ENDED_AP:
                if (entry.firstHalfView != null) {
                    score = match.getScore(Match.SCORE_HALF_TIME);
                    if (score != null) {
                        entry.firstHalfView.setText(score.getScoreString());
                    } else {
                        entry.firstHalfView.setText("-");
                    }
                }
                break;
            default:
                // firstHalfView may be missing from the layout, so it is written only when
                // present.
                if (entry.firstHalfView != null) {
                    entry.firstHalfView.setText("");
                }
                break;
        }
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so the list delivers its clicks.
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only the group is recorded; expandedPosition keeps its value until it is set elsewhere
        // or a collapse resets it.
        expandedGroup =  groupPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // expandedGroup is cleared only when the collapsed group is the stored one, but
        // expandedPosition is cleared for any collapse. Collapsing group 1 while row 2 of group 3
        // is open sets expandedPosition to -1, so that row's details close on its next bind.
        if (expandedGroup == groupPosition) {
            expandedGroup = -1;
        }
        expandedPosition = -1;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Like the other ids, combined ids are always 0.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
}
