/*
 * Displays an HTML text block of an article: prepare reads the markup under "text", constructView
 * inflates a single TextView, and updateView renders it.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerex.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MozzartArticleText extends MozzartAbstract {

    public static final String DATA_TEXT = "text";
    public static final int    ID = 110;

    private TextView textView;
    private String text;

    public MozzartArticleText(JSONObject data){
        super(data);
    }

    @Override public int getId() {
        return ID;
    }

    @Override public boolean constructView(final Activity parent){
        try {
            mInflatedView = LinearLayout.inflate(parent, R.layout.mozzart_text, null);
            textView = (TextView) mInflatedView.findViewById(R.id.mozzart_text);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean prepare() {
        try {
            // A missing "text" key makes prepare fail, so the factory leaves this block out.
            text = mData.getString(DATA_TEXT);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override public void updateView(final Context context){
        if(context!=null){
            // Html.fromHtml turns the markup into styled text, and the LinkMovementMethod set next
            // makes its links respond to taps; a null context skips both.
            textView.setText(Html.fromHtml(text));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
