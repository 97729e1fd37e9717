/*
 * Section header row of view type 0 that shows its left text in upper case. newView stores a
 * ViewHolder as the inflated view's plain tag and bindView reads it back, so bindView needs a view
 * made by newView. getTag returns the tag given to the constructor, and getData returns the
 * HeaderData object itself.
 */
package com.selmerex.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selmerex.android.R;

public class HeaderListItem implements CompositeItem {

    public static final int VIEW_TYPE = 0;

    /**
     * Caches the left text view so rebinding avoids findViewById.
     */
    static class ViewHolder {

        TextView left;

    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing header item.
     */
    public class HeaderData {

        boolean isDividerVisible;
        String left;
        String right;
        Object tag;

    }

    private HeaderData headerData = new HeaderData();

    public HeaderListItem( String left, String right, boolean isDividerVisible, Object tag ) {
        headerData.isDividerVisible = isDividerVisible;
        headerData.left = left;
        headerData.right = right;
        headerData.tag = tag;
    }

    @Override public HeaderData getData() {
        return headerData;
    }

    @Override
    public Object getTag() {
        return headerData.tag;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View newView( Context context, LayoutInflater inflater ) {
        final View headerSection = inflater.inflate( R.layout.list_section, null, false );
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.left = (TextView) headerSection.findViewById( R.id.section_left_text );
        headerSection.setTag( viewHolder );
        return headerSection;
    }

    @Override public void bindView( Context context, View cellView, View.OnClickListener customListener ) {
        ViewHolder viewHolder = (ViewHolder) cellView.getTag();

        // A null left text clears whatever text the recycled view showed before.
        if ( headerData.left != null ) {
            viewHolder.left.setText( headerData.left.toUpperCase() );
        }
        else {
            viewHolder.left.setText( null );
        }
    }

}
