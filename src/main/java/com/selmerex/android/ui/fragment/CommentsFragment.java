/*
 * Shows the comments of one article in a list and lets the user vote each one up or down. The
 * article id comes from the arguments set by newInstance. onActivityCreated then downloads the
 * comments JSON, parses JSON kept from an earlier pass, or re-attaches the adapter when the list
 * already exists. jsonFetched stores the downloaded text, and createCommentsList turns it into
 * Comment objects that CommentsAdapter reads through the shared mCommentsList field. A vote click
 * updates the row's counter, disables both vote controls and passes the vote to the host activity
 * through ArticleCommentsListener.
 */
package com.selmerex.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.JsonDownloadAsyncTask;
import com.selmerex.android.internal.model.Comment;
import com.selmerex.android.ui.MozzartApp;
import com.selmerex.android.util.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a list of comments for a news article. Also keeps track of up/down votes.
 */
public class CommentsFragment extends ListFragment implements
        JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder {

    public static String TAG = CommentsFragment.class.getSimpleName();
    private String mArticleId;
    /**
     * Raw JSON of the last successful download, kept on the instance so a later onActivityCreated
     * can rebuild the list without downloading again.
     */
    private String mCommentsJson;
    /**
     * Null until the first parse. getCount treats null as zero rows, and a non-null value tells
     * onActivityCreated that nothing needs loading.
     */
    private ArrayList<Comment> mCommentsList;
    private CommentsAdapter mCommentsAdapter;
    /**
     * The list's empty view; its text switches between the empty string and the error string once
     * loading ends.
     */
    private TextView mEmtpyView;
    private ArticleCommentsListener mListener;

    /**
     * Stores the article id under "ExtraArticleId", the key onCreate reads back; a fragment
     * created any other way has no arguments, and onCreate throws.
     */
    public static CommentsFragment newInstance(String articleId) {
        CommentsFragment cf = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("ExtraArticleId", articleId);
        cf.setArguments(args);
        return cf;
    }

    /**
     * The container Activity must implement this interface so the frag can deliver messages.
     */
    public interface ArticleCommentsListener {
        /**
         * Called after a vote click with the article id, the comment id as a string, and true for
         * an up vote or false for a down vote.
         */
        public void onCommentVote(String articleId, String itemId, boolean vote);
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        /*
        Verify that the host activity implements the callback interface*
         */
        if (!(getActivity() instanceof ArticleCommentsListener)) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException("Activity must implemented ArticleCommentsListener.");
        }
        mListener = (ArticleCommentsListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("Article ID can not be found in ArticleFragment.");
        }
        mArticleId = args.getString("ExtraArticleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_comments, container, false);
        mEmtpyView = v.findViewById(android.R.id.empty);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter outlives the view, so on a recreated view the same instance is kept; it is
        // cleared from the list view before setListAdapter sets it again.
        if (mCommentsAdapter == null) {
            mCommentsAdapter = new CommentsAdapter();
        } else {
            getListView().setAdapter(null);
        }

        setListAdapter(mCommentsAdapter);


        /*
            Set the empty text and disable click listener (not needed).
         */
        if (mCommentsList != null) {
            // A list already exists, so only the empty text is set; if zero comments were parsed,
            // the list shows comments_empty.
            mEmtpyView.setText(R.string.comments_empty);
            getListView().setOnItemClickListener(null);
        }
        if (mCommentsList == null) {
            // No JSON yet, so it is downloaded. The URL is the base URL, the comments path, the
            // article id, "/" and the API key, all but the id taken from string resources. The
            // task holds this fragment only weakly.
            if (mCommentsJson == null) {

                String mobileUrl = getString(R.string.api_base_url) + getString(R.string.api_comments) +
                        mArticleId + "/" + getString(R.string.api_key);

                new JsonDownloadAsyncTask(getActivity().getApplicationContext(),
                        new WeakReference<JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder>(this))
                        .execute(mobileUrl);

            } else {
                // The JSON survived but the list did not, so it is parsed again without a network
                // call.
                createCommentsList();
            }
        }
    }

    @Override
    public void jsonFetched(String json, int consumerId) {
        // A null or empty result, or a fragment that is no longer added, shows the error text and
        // leaves mCommentsList and mCommentsJson as they were.
        if (!isAdded() || TextUtils.isEmpty(json)) {
            mEmtpyView.setText(R.string.comments_error);
        } else {
            mEmtpyView.setText(R.string.comments_empty);
            // Stored before parsing so that a recreated view can rebuild the list from it.
            mCommentsJson = json;
            createCommentsList();
        }
    }

    /*
        Handles the up/down voting.
     */
    private final View.OnClickListener mVoteListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Both containers carry the row's ViewHolder as their tag, so either click yields the
            // same holder, with the row's current position and comment id.
            CommentsAdapter.ViewHolder holder = (CommentsAdapter.ViewHolder) view.getTag();
            /*
                Disable both views during processing.
             */
            holder.containerVoteUp.setEnabled(false);
            holder.containerVoteDown.setEnabled(false);

            /*
                Fetch the comment which got its vote state changed.
             */
            Comment comment = mCommentsAdapter.getItem(holder.position);
            String commentId = String.valueOf(holder.commentId);
            // A click on the up container counts as an up vote; a click on the down container
            // counts as a down vote.
            boolean isLike = view.equals(holder.containerVoteUp);
            /*
                Update the state of the vote for this specific comment.
             */
            MozzartApp.get().flagComment(holder.commentId);
            // The Comment object is changed as well as the clicked counter text, so a later rebind
            // through getView shows the same count.
            if (isLike) {
                comment.voteUp();
                holder.voteUpButton.setText(String.valueOf(comment.getVotesUp()));
            } else {
                comment.voteDown();
                holder.voteDownButton.setText(String.valueOf(comment.getVotesDown()));
            }
            // The host receives the vote only after the local count and the controls have changed.
            mListener.onCommentVote(mArticleId, commentId, isLike);
        }
    };

    /**
     * Replaces the whole list on every call; a parse failure part way keeps the comments read so
     * far, shows the error text and still notifies the adapter.
     */
    private void createCommentsList() {
        mCommentsList = new ArrayList<>();

        try {
            final JSONArray jsonArray = new JSONArray(mCommentsJson);
            JSONObject jsonComment;

            // Every key is required: a missing key or a wrong type throws JSONException and ends
            // the loop. For example, in an array of five where the third item lacks "likes_count",
            // only the first two comments are kept.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonComment = jsonArray.getJSONObject(i);
                Comment comment = new Comment();
                comment.setId(jsonComment.getInt("id"));
                comment.setAuthor(jsonComment.getString("username"));
                comment.setDate(jsonComment.getString("datetime"));
                comment.setText(jsonComment.getString("content"));
                comment.setVotesUp(jsonComment.getInt("likes_count"));
                comment.setVotesDown(jsonComment.getInt("dislikes_count"));
                mCommentsList.add(comment);
            }

        } catch (final JSONException e) {
            e.printStackTrace();
            mEmtpyView.setText(R.string.comments_error);
        }
        mCommentsAdapter.notifyDataSetChanged();
    }

    /**
     * Reads rows straight from mCommentsList, so a newly built list shows once
     * notifyDataSetChanged runs.
     */
    protected class CommentsAdapter extends BaseAdapter {
        private final LayoutInflater layoutInflater;

        public CommentsAdapter() {
            // Needs getActivity() at construction, so the adapter can only be built while the
            // fragment is attached, as in onActivityCreated.
            this.layoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return mCommentsList != null ? mCommentsList.size() : 0;
        }

        @Override
        public Comment getItem(int position) {
            // Indexes mCommentsList directly. The vote handler passes the position saved in the
            // holder at the last bind.
            return mCommentsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position and by the comment id kept
            // in the holder.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final Comment comment = getItem(position);
            // A new row looks up its views once and stores one ViewHolder as the tag of the row,
            // both containers and both counters; a recycled row just reads it back.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_comment, parent, false);

                holder = new ViewHolder();
                holder.voteUpButton = convertView.findViewById(R.id.comment_vote_up);
                holder.voteDownButton = convertView.findViewById(R.id.comment_vote_down);
                holder.authorView = convertView.findViewById(R.id.comment_name);
                holder.dateView = convertView.findViewById(R.id.comment_date);
                holder.textView = convertView.findViewById(R.id.comment_text);
                holder.containerVoteUp = convertView.findViewById(R.id.comment_vote_up_container);
                holder.containerVoteUp.setOnClickListener(mVoteListener);
                holder.containerVoteUp.setTag(holder);
                holder.containerVoteDown = convertView.findViewById(R.id.comment_vote_down_container);
                holder.containerVoteDown.setOnClickListener(mVoteListener);
                holder.containerVoteDown.setTag(holder);
                // up/down text views carry the holder as well.
                holder.voteUpButton.setTag(holder);
                holder.voteDownButton.setTag(holder);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.authorView.setText(comment.getAuthor());
            holder.dateView.setText(DateUtils.getDateDifference(comment.getDate()));
            holder.textView.setText(Html.fromHtml(comment.getText()));

            holder.voteUpButton.setText(String.valueOf(comment.getVotesUp()));
            holder.voteDownButton.setText(String.valueOf(comment.getVotesDown()));

            // Position and id are rewritten on every bind, because a recycled row may now show a
            // different comment; the vote handler reads these values.
            holder.position = position;
            holder.commentId = comment.getId();

            // Both containers are disabled when MozzartApp reports the comment as voted and
            // enabled otherwise, which also clears any disabled state left on a recycled row.
            final boolean isVoted = MozzartApp.get().isCommentVoted(holder.commentId);
            holder.containerVoteUp.setEnabled(!isVoted);
            holder.containerVoteDown.setEnabled(!isVoted);

            return convertView;
        }

        /**
         * Per-row cache of the row's views, plus the position and comment id it currently shows.
         */
        protected class ViewHolder {
            TextView voteUpButton;
            TextView voteDownButton;
            View containerVoteUp;
            View containerVoteDown;
            TextView authorView;
            TextView dateView;
            TextView textView;
            int position;
            int commentId;
        }
    }

}
