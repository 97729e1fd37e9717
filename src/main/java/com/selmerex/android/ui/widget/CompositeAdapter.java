/*
 * Shows a mixed list of CompositeItem rows, letting each item inflate and bind its own view while
 * the adapter handles view types, click routing and paging. The holder, kept only through a weak
 * reference, receives article clicks and is asked for more articles when the last row is bound.
 * Callers add items, then call setMetaInfo. Until then getViewTypeCount returns 0 and
 * areAllItemsEnabled returns false.
 */
package com.selmerex.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selmerex.android.R;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.ui.MozzartApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CompositeAdapter extends ArrayAdapter<CompositeItem> {

    public interface ICompositeAdapterHolder {
        public void loadMoreArticles();
        public void onItemClick( String articleUrl, boolean isCommentClicked );
        public boolean shouldRequestMoreArticles();
    }

    /**
     * Sends the row's URL to the holder, with the comment flag true for any view whose id is not
     * item_image. Does nothing once the holder is collected.
     */
    static public class CompositeItemOnClickListener implements View.OnClickListener {

        private WeakReference<ICompositeAdapterHolder> mWeakHolder;
        private String mUrl;

        public CompositeItemOnClickListener( WeakReference<ICompositeAdapterHolder> weakHolder, String url ) {
            this.mWeakHolder = weakHolder;
            this.mUrl = url;
        }

        @Override public void onClick( View v ) {
            if ( mWeakHolder != null && mWeakHolder.get() != null ) {
                mWeakHolder.get().onItemClick(mUrl, v.getId() != R.id.item_image);
            }
        }
    }

    /**
     * Copy of the added items used only to build the meta info; getItem and getCount read the
     * ArrayAdapter's own list.
     */
    private ArrayList<CompositeItem> mItems = new ArrayList<>();
    private CompositeMetaInfo mMetaInfo;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private WeakReference<ICompositeAdapterHolder> mWeakHolder;

    private boolean mLazyLoading;

    public CompositeAdapter(Context context, ICompositeAdapterHolder holder ) {
        super( context, 0 );

        // A null context falls back to the application context for inflation and binding.
        this.mContext = context == null ? MozzartApp.getContext() : context;
        this.mLayoutInflater = LayoutInflater.from( this.mContext );
        mWeakHolder = new WeakReference<>( holder );
    }

    /**
     * True only for a non-null, non-empty list, since only then is at least one view type counted.
     */
    public static final boolean isCompositeItemListValid( List<CompositeItem> compositeItemList ) {
        final CompositeMetaInfo metaInfo = new CompositeMetaInfo( compositeItemList );

        if ( metaInfo.getViewTypesCount() > 0 ) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void add( CompositeItem object ) {
        // Items already present by equals are skipped, so none is added twice or given a second
        // listener.
        if ( !mItems.contains( object ) ) {
            super.add( object );
            mItems.add( object );

            // Only article rows get a click listener, bound to their article URL.
            if ( object.getViewType() == ArticleListItem.VIEW_TYPE ) {
                final Article article = (Article) object.getData();
                String url = article.getArticleUrl();
                CompositeItemOnClickListener customListener = new CompositeItemOnClickListener( mWeakHolder, url );
                ((ArticleListItem)object).setCustomListener( customListener );
            }
        }
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    @Override
    public int getItemViewType( int position ) {
        return getItem( position ).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return mMetaInfo == null ? 0 : mMetaInfo.getViewTypesCount();
    }

    @Override
    public boolean isEnabled( int position ) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mMetaInfo == null ? false : mMetaInfo.areItemsEnabled();
    }

    @Override
    public View getView( final int position, View cellView, ViewGroup container ) {
        final CompositeItem cItem = getItem( position );

        if ( cellView == null ) {
            cellView = cItem.newView( mContext, mLayoutInflater );
        }

        cItem.bindView( mContext, cellView, null );

        // With 20 rows, binding position 19 calls loadMoreArticles if the holder wants more and
        // setLazyLoading(true) is not in effect.
        if ( mWeakHolder.get() != null ) {
            if ( mWeakHolder.get().shouldRequestMoreArticles() ) {
                if ( position == getCount() - 1 && !mLazyLoading ) {
                    mWeakHolder.get().loadMoreArticles();
                }
            }
        }

        return cellView;
    }

    public void setLazyLoading( boolean lazyLoad ) {
        this.mLazyLoading = lazyLoad;
    }

    public void setMetaInfo() {
        this.mMetaInfo = new CompositeMetaInfo( mItems );
    }
}
