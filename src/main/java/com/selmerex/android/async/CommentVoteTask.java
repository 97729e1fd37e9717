/*
 * Sends a like or dislike for a comment as an HTTP POST with the Apache HttpClient. It returns
 * true only when the server answers 200 OK. The URL is assembled from string resources and the
 * comment id, and the client is shut down after every attempt.
 */
package com.selmerex.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.selmerex.android.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommentVoteTask extends AsyncTask<String, Integer, Boolean> {
    private Context         mContext;
    // Http request params
    private String  commentId;
    private boolean isLike;

    public CommentVoteTask(Context context) {
        mContext     = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (mContext == null) {
            return false;
        }
        commentId   = params[0];
        // Boolean.parseBoolean selects like only for "true" in any letter case; any other text, or
        // null, means dislike.
        isLike      = Boolean.parseBoolean(params[1]);

        // Mobile app API url
        StringBuilder mobileBuilder = new StringBuilder();
        // The URL is the base, then the like or dislike path, then the comment id, a '/' and the
        // API key; for id 42 it reads base + path + "42/" + key.
        mobileBuilder.append(mContext.getString(R.string.api_base_url));
        mobileBuilder.append(isLike ? mContext.getString(R.string.api_comment_like) : mContext.getString(R.string.api_comment_dislike));
        mobileBuilder.append(commentId);
        mobileBuilder.append('/');
        mobileBuilder.append(mContext.getString(R.string.api_key));

        String mobileUrl = mobileBuilder.toString();

        // Create Http Client
        HttpClient httpClient   = new DefaultHttpClient();
        HttpPost httpPost       = null;
        boolean success;

        try {
            httpPost        = new HttpPost(mobileUrl);
            HttpResponse httpResponse   = httpClient.execute(httpPost);
            int statusCode              = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity httpEntity   = httpResponse.getEntity();
                // The body is consumed even though it is not read, so the response content is
                // released before shutdown.
                httpEntity.consumeContent();
                success = true;
            } else {
                success = false;
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, gives false instead of
            // being thrown.
            e.printStackTrace();
            success = false;
        } finally {
            // Errors during cleanup are swallowed so they cannot replace the result already
            // computed.
            try {
                httpPost.abort();
                httpClient.getConnectionManager().shutdown();
            } catch (Exception ex) {
            }
        }
        return success;
    }
}
