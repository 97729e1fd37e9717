/*
 * Wraps one Article as a list row, inflating a grid cell and filling it with the article's title,
 * relative date, sport icon, comment count and image. newView looks up each child view once and
 * stores it on the cell as a keyed tag, and bindView reads those tags back, so a recycled cell is
 * rebound without new lookups. Clicks on the image and the comment views go to the listener that
 * CompositeAdapter.add supplies through setCustomListener, so that call must come before binding.
 * The share icon opens a system share chooser for the article link.
 */
package com.selmerex.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerex.android.R;
import com.selmerex.android.async.BitmapWorkerAyncTask;
import com.selmerex.android.controller.ContentManager;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.util.DateUtils;
import com.selmerex.android.util.Utils;

public class ArticleListItem implements CompositeItem {

    /**
     * View type 1, distinct from the header rows' 0, so articles and headers are recycled
     * separately.
     */
    public static final int VIEW_TYPE = 1;

    private final Article article;
    /**
     * Null until setCustomListener runs; bindView attaches whatever it holds at bind time.
     */
    private CompositeAdapter.CompositeItemOnClickListener mCompositeItemOnClickListener;

    public ArticleListItem( Article article ) {
        this.article = article;
    }

    @Override
    public Object getData() {
        return article;
    }

    @Override
    public Object getTag() {
        return this.article.getArticleUrl();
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
        // inflate view
        final View cellView = inflater.inflate( R.layout.list_item_basic_grid, null, false );

        // save views for later use
        final ImageView articleImage = (ImageView) cellView.findViewById( R.id.item_image );
        final TextView dateText = (TextView) cellView.findViewById( R.id.item_date );
        final ImageView share = (ImageView) cellView.findViewById( R.id.item_share );
        final TextView title = (TextView) cellView.findViewById( R.id.item_title );
        final ImageView sportIcon = (ImageView) cellView.findViewById( R.id.item_sport_icon );
        final ImageView commentsNumber = (ImageView) cellView.findViewById( R.id.item_comments_number );
        final TextView commentsNumberText = (TextView) cellView.findViewById( R.id.item_comments_number_text );

        // Each child is keyed by its own resource id, since setTag(int, Object) accepts only
        // resource ids as keys.
        cellView.setTag( R.id.item_image, articleImage );
        // The clicked view's id is compared with item_image by the adapter's listener, so an image
        // click reports false as the comment flag.
        articleImage.setId( R.id.item_image );
        cellView.setTag( R.id.item_date, dateText );
        cellView.setTag( R.id.item_share, share );
        cellView.setTag( R.id.item_title, title );
        cellView.setTag( R.id.item_sport_icon, sportIcon );
        cellView.setTag( R.id.item_comments_number, commentsNumber );
        cellView.setTag( R.id.item_comments_number_text, commentsNumberText );
        // Any id other than item_image reports true, so clicks on these two views count as comment
        // clicks.
        commentsNumber.setId( R.id.item_comments_number );
        commentsNumberText.setId( R.id.item_comments_number_text );

        return cellView;
    }

    @Override
    public void bindView( final Context context, View cellView, View.OnClickListener customListener ) {
        ImageView articleImage = (ImageView) cellView.getTag( R.id.item_image );
        TextView dateText = (TextView) cellView.getTag( R.id.item_date );
        final ImageView share = (ImageView) cellView.getTag( R.id.item_share );
        TextView title = (TextView) cellView.getTag( R.id.item_title );
        ImageView sportIcon = (ImageView) cellView.getTag( R.id.item_sport_icon );
        ImageView commentsNumber = (ImageView) cellView.getTag( R.id.item_comments_number );
        TextView commentsNumberText = (TextView) cellView.getTag( R.id.item_comments_number_text );

        final String articleUrl = article.getArticleUrl();

        // The image view carries the article URL as its plain tag, separate from the keyed tags on
        // the cell.
        articleImage.setTag( articleUrl );
        articleImage.setOnClickListener( mCompositeItemOnClickListener );
        commentsNumber.setOnClickListener( mCompositeItemOnClickListener );
        commentsNumberText.setOnClickListener( mCompositeItemOnClickListener );
        Utils.setDrawableResourceForSportId( sportIcon, article.getSportId() );
        // A new listener on each bind captures this article's URL and the bind context.
        share.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                Intent sendIntent = new Intent();
                sendIntent.setAction( Intent.ACTION_SEND );
                sendIntent.setType( "text/plain" );
                // The article URL is appended directly to the string resource, with no separator
                // added.
                sendIntent.putExtra( Intent.EXTRA_TEXT, context.getString( R.string.web_site_read_news_url ) + articleUrl  );
                Intent chooser = Intent.createChooser( sendIntent, context.getString( R.string.share ) );
                // NEW_TASK lets the chooser start even when the context is not an Activity.
                chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                context.startActivity( chooser );
            }
        } );

        title.setText( article.getTitle() );
        dateText.setText( DateUtils.getDateDifference( article.getDate() ) );
        final String commentsCount = article.getCommentsCount();
        // Null or empty hides and clears the count, so a recycled cell never shows an earlier
        // article's number.
        if ( !TextUtils.isEmpty(commentsCount) ) {
            commentsNumberText.setText(commentsCount);
            commentsNumberText.setVisibility( View.VISIBLE );
        }
        else {
            commentsNumberText.setText("");
            commentsNumberText.setVisibility( View.GONE );
        }

        // Before the first layout pass the measured height is 0, so the dimension resource, already
        // in pixels, is used as the requested bitmap height instead.
        float imageHeight = articleImage.getMeasuredHeight();
        if ( imageHeight == 0 ) {
            imageHeight = context.getResources().getDimension( R.dimen.grid_item_img_height );
        }

        // The image URL is the content manager's base URL plus the article's image path. The width
        // passed is the measured width, which is 0 before layout. A height of 120.4 px is
        // requested as 120.
        BitmapWorkerAyncTask.loadBitmap( context, ContentManager.get( context ).getBaseUrl() + article.getImageUrl(), null, articleImage, articleImage.getMeasuredWidth(), Math.round( imageHeight ) );
    }

    public void setCustomListener( CompositeAdapter.CompositeItemOnClickListener customListener ) {
        mCompositeItemOnClickListener = customListener;
    }

}
