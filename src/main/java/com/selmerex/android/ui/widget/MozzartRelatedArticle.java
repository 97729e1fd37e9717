/*
 * Shows a tappable link to a related article, with a title and a thumbnail. prepare reads the
 * target URL, title and image URL, and constructView inflates the row and attaches a click handler
 * to the whole row. updateView sets the title and starts the thumbnail load at a width fitted to
 * the image view.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.BitmapWorkerAyncTask;
import com.selmerex.android.ui.fragment.ArticleFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MozzartRelatedArticle extends MozzartAbstract {

    public static final String DATA_URL = "url";
    public static final String DATA_URL_IMAGE = "image_src";
    public static final String DATA_TITLE = "title";

    public static final int    ID = 140;

    // UI controls
    private TextView titleView;
    private ImageView imageView;
    /**
     * Kept in a field and attached to the root view; it reads url only when tapped, so it reports
     * the value set by the latest prepare.
     */
    private View.OnClickListener onClickListener;

    private String title;
    private String url;
    private String imageUrl;

    public MozzartRelatedArticle(JSONObject data){
        super(data);
    }

    @Override public int getId() {
        return ID;
    }

    @Override public boolean constructView(final Activity parent) {
        try {
            mInflatedView = RelativeLayout.inflate(parent, R.layout.mozzart_related_article, null);

            titleView = (TextView) mInflatedView.findViewById(R.id.mozzart_related_news_title);
            imageView = (ImageView) mInflatedView.findViewById(R.id.mozzart_related_news_icon);

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity must implement ArticleFragment.IArticleFragmentHolder, or this
                    // cast throws ClassCastException on tap.
                    if(parent!=null)
                    {
                        ArticleFragment.IArticleFragmentHolder listener = (ArticleFragment.IArticleFragmentHolder) parent;
                        listener.onRelatedArticleClick(url);
                    }
                }
            };
            mInflatedView.setOnClickListener(onClickListener);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean prepare() {
        try {
            url = mData.getString(DATA_URL);
            // The title and image URL are trimmed but the target URL is not; a missing key makes
            // prepare return false.
            title = mData.getString(DATA_TITLE).trim();
            imageUrl = mData.getString(DATA_URL_IMAGE).trim();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override public void updateView(final Context context){
        titleView.setText(title);

        // Fall back to the grid image dimension when the view has not been measured yet
        float widthPx = imageView.getMeasuredWidth();
        // getDimension already returns pixels.
        if(widthPx==0){
            // For example, a 120dp dimension on a screen with density 2.0 gives 240.0, which
            // Math.round below passes on as 240.
            widthPx = context.getResources().getDimension(R.dimen.grid_item_img_height);
        }

        // Unlike the picture component, this uses the image URL as given, without the
        // ContentManager base URL.
        BitmapWorkerAyncTask.loadBitmap(context, imageUrl, null, imageView, Math.round(widthPx), 0);
    }
}
