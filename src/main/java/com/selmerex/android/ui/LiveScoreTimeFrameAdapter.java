/*
 * Lists the time-frame labels through ArrayAdapter's own row handling and recolours the label of
 * the single selected row; setSelectedPosition stores the index and notifies the list so that
 * getView applies the colours again.
 */
package com.selmerex.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmerex.android.R;

/**
 * Rows of the live-score time-frame popup; the label of the chosen row is highlighted, the others
 * are not.
 */
public class LiveScoreTimeFrameAdapter extends ArrayAdapter<String> {

    private final int mTextViewResourceId;
    /**
     * -1 matches no position, so until a selection is set every label gets the unselected colour.
     */
    private int mSelectedPosition = -1;

    public LiveScoreTimeFrameAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        mTextViewResourceId = textViewResourceId;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView label = view.findViewById(mTextViewResourceId);
        // The colour is set on every call, either way, because a recycled convertView may still
        // carry the highlight from the row it showed before.
        label.setTextColor(getContext().getResources().getColor(
            position == mSelectedPosition ? R.color.mozzart_orange : R.color.mozzart_blue_white));
        return view;
    }
}
