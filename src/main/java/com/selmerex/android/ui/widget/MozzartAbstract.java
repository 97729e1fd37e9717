/*
 * Base for components built from a JSON object, holding the data and the view the subclass
 * inflates; isConstructed is true once that view exists. createAndUpdateParent runs constructView
 * and then updateView. It adds the view to the parent only if construction succeeded, and
 * otherwise logs the component id.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selmerex.android.util.Logger;

import org.json.JSONObject;

public abstract class MozzartAbstract implements MozzartComponent {

    protected JSONObject mData;
    protected View mInflatedView;

    public MozzartAbstract(JSONObject data) {
        this.mData = data;
    }

    protected JSONObject getData() {
        return mData;
    }

    @Override public View getView() {
        return mInflatedView;
    }

    @Override public boolean isConstructed() {
        return mInflatedView != null;
    }

    public static void createAndUpdateParent(ViewGroup parent, MozzartComponent mc, Activity activity ) {

        if ( mc.constructView( activity ) ) {
            mc.updateView( activity );
            parent.addView( mc.getView() );
        }
        else {
            Logger.error( mc.getId() + " not constructed!" );
        }
    }
}
