/*
 * Submits a comment on an article in the background through ContentManager and reports the boolean
 * outcome to a weakly held holder, if it still exists.
 */
package com.selmerex.android.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selmerex.android.controller.ContentManager;

import java.lang.ref.WeakReference;

public class CommentSubmitTask extends AsyncTask<String, Integer, Boolean> {
    private WeakReference<ICommentSubmitTaskHolder> mHolder;
    private Context mContext;

    public CommentSubmitTask(WeakReference<ICommentSubmitTaskHolder> holder, Context context) {
        mHolder   = holder;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String articleId    = params[0];
        String commentText  = params[1];
        // Expects params[0] as the article id and params[1] as the comment text. If either is null
        // or empty, short-circuit evaluation returns false without calling submitArticleComment.
        return !TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(commentText) && ContentManager.get(mContext).submitArticleComment(articleId, commentText);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ICommentSubmitTaskHolder holder = mHolder.get();
        if (holder != null) { holder.commentSubmitted(result); }
    }

    public interface ICommentSubmitTaskHolder {
        void commentSubmitted(boolean result);
    }
}
