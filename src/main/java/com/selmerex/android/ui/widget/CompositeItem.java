/*
 * Contract for a list row: data, tag, view type, enabled state, and the newView then bindView pair
 * the adapter calls to create and fill a view.
 */
package com.selmerex.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface CompositeItem {

    Object getData();
    Object getTag();

    int getViewType();

    boolean isEnabled();

    View newView( Context context, LayoutInflater inflator );
    void bindView( Context context, View cellView, View.OnClickListener customListener );
}
