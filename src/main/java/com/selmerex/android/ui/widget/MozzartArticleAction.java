/*
 * Shows one button described by JSON with a text, an icon type and a URL, and passes the URL and
 * type to the hosting activity when tapped. prepare reads the three fields, constructView inflates
 * the button and wires the click, and updateView applies the text and, for the video type, an
 * icon. updateView needs constructView to have run, and it shows the JSON values only after
 * prepare.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmerex.android.R;
import com.selmerex.android.ui.fragment.ArticleFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MozzartArticleAction extends MozzartAbstract {

    public static final String DATA_TITLE = "text";
    public static final String DATA_ICON_ID = "icon_id";
    public static final String DATA_URL = "url";

    public static final int ID = 170;

    public static final int TYPE_VIEW_VIDEO = 1;
    public static final int TYPE_LINK = 2;

    /**
     * Filled by prepare. typeId holds the value read from the icon_id key.
     */
    private Button button;
    private String title;
    private String url;
    private int typeId;

    public MozzartArticleAction(JSONObject data) {
        super(data);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    public boolean constructView(Activity parent) {
        try {
            mInflatedView = LinearLayout.inflate( parent, R.layout.mozzart_article_action, null );
            button = (Button) mInflatedView.findViewById( R.id.mozzart_article_action );
            // The cast happens at click time, so the activity passed in must implement
            // IArticleFragmentHolder. The URL and type sent are whatever the fields hold at that
            // moment.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( parent != null ) {
                        final ArticleFragment.IArticleFragmentHolder listener = (ArticleFragment.IArticleFragmentHolder) parent;
                        listener.onArticleUrlClick(url, typeId);
                    }
                }
            });
            return true;
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean prepare() {
        try {
            // A missing or mistyped key throws JSONException, and prepare returns false. Fields
            // read before the failing key keep their new values.
            typeId = mData.getInt( DATA_ICON_ID );
            title = mData.getString( DATA_TITLE );
            url = mData.getString( DATA_URL );

            return true;
        }
        catch ( JSONException jse ) {
            jse.printStackTrace();
        }

        return false;
    }

    @Override
    public void updateView(Context c) {
        if ( c != null ) {
            int icon = -1;
            // Only TYPE_VIEW_VIDEO maps to an icon. TYPE_LINK or any other value leaves icon at
            // -1, so no drawable is set.
            switch ( typeId ) {
                case TYPE_VIEW_VIDEO:
                    icon = R.drawable.ic_video;
                    break;
            }

            if ( icon != -1 ) {
                // The icon gets its intrinsic size as its bounds, so it is drawn.
                button.setCompoundDrawablesWithIntrinsicBounds( c.getResources().getDrawable( icon ), null, null, null );
            }

            button.setText( title );
        }
    }
}
