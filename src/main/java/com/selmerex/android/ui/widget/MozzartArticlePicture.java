/*
 * Shows an article image with an optional caption. prepare reads a relative image path and a
 * caption from the JSON, and constructView inflates the picture layout. updateView then joins the
 * path to the base URL from ContentManager and hands the load to BitmapWorkerAyncTask.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.BitmapWorkerAyncTask;
import com.selmerex.android.controller.ContentManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MozzartArticlePicture extends MozzartAbstract {

    public static final String DATA_DESCRIPTION = "description";
    public static final String DATA_URL = "url";

    public static final int ID = 120;

    // UI controls
    private ImageView imageView;
    private TextView  descriptionTextView;

    private String description;
    private String url;

    public MozzartArticlePicture(JSONObject data){
        super(data);
    }

    @Override public int getId() {
        return ID;
    }

    @Override public boolean constructView(final Activity parent) {
        try {
            mInflatedView = RelativeLayout.inflate(parent, R.layout.mozzart_picture, null);
            imageView = (ImageView) mInflatedView.findViewById(R.id.mozzart_picture);
            descriptionTextView = (TextView) mInflatedView.findViewById(R.id.mozzart_picture_description);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean prepare() {
        try {
            // Both keys are required; if either is absent, prepare returns false and the picture
            // is skipped.
            url = mData.getString(DATA_URL);
            description = mData.getString(DATA_DESCRIPTION);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override public void updateView(final Context context) {
        // With a null context nothing is shown, not even the caption.
        if(context!=null){

            // The caption is made visible only when non-empty; with an empty or null description
            // the view keeps whatever visibility the layout gives it.
            if(!TextUtils.isEmpty(description)){
                descriptionTextView.setVisibility(View.VISIBLE);
                descriptionTextView.setText(description);
            }

            // Plain string concatenation: no separator is added between the base URL and the
            // script's path.
            String photoUrl = ContentManager.get(context).getBaseUrl() + url;

            BitmapWorkerAyncTask.loadBitmap(context, photoUrl, mInflatedView, imageView, 0, 0);
        }
    }
}
