/*
 * Shows one reader comment with author, date and body. prepare copies the three strings from the
 * JSON, and constructView inflates the comment layout and finds its three labels. updateView
 * copies the strings into those labels, so it needs both earlier steps to have succeeded.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerex.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MozzartComment extends MozzartAbstract {

    public static final String DATA_AUTHOR = "author";
    public static final String DATA_DATE = "date";
    /**
     * The comment body is read from the "text" key, not "comment".
     */
    public static final String DATA_COMMENT = "text";

    public static final int    ID = 150;

    // UI controls
    private TextView  authorView;
    private TextView  dateView;
    private TextView  commentView;

    // Controls values
    private String author;
    private String date;
    private String comment;

    public MozzartComment(JSONObject data){
        super(data);
    }

    @Override public int getId() {
        return ID;
    }

    @Override public boolean constructView(final Activity parent) {
        try {
            mInflatedView = LinearLayout.inflate(parent, R.layout.mozzart_comment, null);

            authorView = (TextView) mInflatedView.findViewById(R.id.mozzart_comment_name);
            dateView = (TextView) mInflatedView.findViewById(R.id.mozzart_comment_date);
            commentView = (TextView) mInflatedView.findViewById(R.id.mozzart_comment);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean prepare() {
        try {
            // All three keys are required; if any one is missing, prepare returns false and the
            // comment is not added to the list.
            author = mData.getString(DATA_AUTHOR);
            date = mData.getString(DATA_DATE);
            comment = mData.getString(DATA_COMMENT);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override public void updateView(final Context context) {
        authorView.setText(author);
        // The date string is shown exactly as received, with no parsing or formatting.
        dateView.setText(date);
        commentView.setText(comment);
    }
}
