/*
 * Summarises a list of items, counting distinct view types and checking whether every item is
 * enabled, both computed once in the constructor.
 */
package com.selmerex.android.ui.widget;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompositeMetaInfo {

    private int viewTypesCount;
    private boolean areItemsEnabled;

    public CompositeMetaInfo( List<CompositeItem> cItems ) {
        doViewTypes( cItems );
        doAreAllItemsEnabled( cItems );
    }

    /**
     * A null list leaves the count at 0. Types 0, 1, 1 count as 2.
     */
    private void doViewTypes( List<CompositeItem> cItems ) {
        if ( cItems != null ) {
            Set<Integer> viewTypes = new HashSet<>();

            for ( CompositeItem compositeItem : cItems ) {
                viewTypes.add( compositeItem.getViewType() );
            }

            viewTypesCount = viewTypes.size();
        }
    }

    /**
     * Ends false only when some item is disabled. A null or empty list gives true.
     */
    private void doAreAllItemsEnabled( List<CompositeItem> cItems ) {
        if ( cItems != null ) {
            for ( CompositeItem compositeItem : cItems ) {
                if ( !compositeItem.isEnabled() ) {
                    areItemsEnabled = false;
                    return;
                }
            }

            areItemsEnabled = true;
        }

        areItemsEnabled = true;
    }

    public int getViewTypesCount() {
        return viewTypesCount;
    }

    public boolean areItemsEnabled() {
        return areItemsEnabled;
    }
}
