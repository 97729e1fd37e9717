/*
 * Renders the header block of an article: title, description and a comment counter that opens the
 * comments when tapped. The factory builds it from a JSON object and calls prepare, which copies
 * the title, description and comment count into fields. constructView inflates the layout and
 * looks up the views, and updateView writes the fields into them, so both must succeed before
 * updateView runs. setNumberOfComments lets callers refresh the counter later, once the views
 * exist.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.ui.fragment.ArticleFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MozzartArticleHeader extends MozzartAbstract {

    public static final String DATA_TITLE = "title";
    public static final String DATA_DESCRIPTION = "description";
    public static final String DATA_COMMENTS = "comments";
    /**
     * Component type code; MozzartFactory matches the script's id against it to pick this class.
     */
    public static final int    ID = 100;

    private TextView titleView;
    private TextView descriptionView;
    private TextView numberOfCommentsView;
    private View commentsView;

    private int numberOfComments;
    private String title;
    private String description;

    public MozzartArticleHeader(JSONObject data){
        super(data);
    }

    @Override public int getId() {
        return ID;
    }

    @Override public boolean constructView(final Activity parent) {
        try {
            mInflatedView = RelativeLayout.inflate(parent, R.layout.mozzart_article_header, null);

            titleView = (TextView) mInflatedView.findViewById(R.id.mozzart_article_header_title);
            descriptionView = (TextView) mInflatedView.findViewById(R.id.mozzart_article_header_description);
            numberOfCommentsView = (TextView) mInflatedView.findViewById(R.id.mozzart_article_header_comments);
            commentsView = mInflatedView.findViewById(R.id.mozzart_article_header_left);

            // The containing activity must implement ArticleFragment.IArticleFragmentHolder, or
            // the cast inside throws ClassCastException on the first tap, after constructView has
            // already returned true.
            commentsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(parent!=null)
                    {
                        ArticleFragment.IArticleFragmentHolder listener = (ArticleFragment.IArticleFragmentHolder) parent;
                        listener.onCommentAction();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean prepare() {
        try {

            // A missing key or a non-numeric count makes these calls throw, so prepare returns
            // false and the factory drops the component.
            numberOfComments = mData.getInt(DATA_COMMENTS);
            title = mData.getString(DATA_TITLE);
            description = mData.getString(DATA_DESCRIPTION);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override public void updateView(final Context context) {

        titleView.setText(title);
        descriptionView.setText(description);

        // -1 means comments are not available for this article
        if(numberOfComments!=-1)
            numberOfCommentsView.setText(String.valueOf(numberOfComments));
        else
            mInflatedView.findViewById(R.id.mozzart_article_header_left).setVisibility(View.GONE);

    }

    public String getTitle(){
        return title;
    }

    /**
     * Parses the string before showing it: "12" stores 12 and displays "12", while "abc" clears
     * the label but leaves the stored count unchanged. It does not change whether the comments
     * area is visible, and it needs constructView to have run first.
     */
    public void setNumberOfComments(String numOfComments){
        try {
            numberOfComments = Integer.parseInt(numOfComments);
            numberOfCommentsView.setText(numOfComments);
        } catch (NumberFormatException nfe) {
            numberOfCommentsView.setText("");
        }
    }
    public int getNumberOfComments(){
        return numberOfComments;
    }
}
