/*
 * Shows a section heading: prepare reads its title from the JSON through getData, constructView
 * inflates the layout, and updateView displays the title in upper case.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerex.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MozzartSection extends MozzartAbstract {

    public static final String DATA_TITLE = "title";
    public static final int ID = 130;

    private TextView sectionView;
    private String section;

    public MozzartSection(JSONObject data){
        super(data);
    }

    @Override public int getId() {
        return ID;
    }

    @Override public boolean constructView(final Activity parent) {

        try {
            mInflatedView = LinearLayout.inflate(parent, R.layout.mozzart_section, null);
            sectionView = (TextView) mInflatedView.findViewById(R.id.mozzart_section);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean prepare() {
        try {
            // A missing "title" makes prepare fail, so the factory drops the section.
            section = getData().getString(DATA_TITLE);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override public void updateView(final Context context) {
        // section stays null if prepare never succeeded, and the check then leaves the label as
        // the layout defines it; toUpperCase without a locale uses the device default, so the
        // result can vary by language.
        if(section!=null)
            sectionView.setText(section.toUpperCase());
    }
}
