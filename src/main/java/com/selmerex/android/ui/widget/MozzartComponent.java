/*
 * Contract for one script-driven UI block: an id, its view, and the construct, prepare and update
 * steps.
 */
package com.selmerex.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public interface MozzartComponent {

    public int getId();

    public View getView();

    public boolean isConstructed();

    public boolean constructView(Activity parent);

    public boolean prepare();

    public void updateView(Context context);
}
