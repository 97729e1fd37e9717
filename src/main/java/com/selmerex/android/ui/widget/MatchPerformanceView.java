/*
 * Draws a horizontal comparison bar: a count in a circle at each end, a line between them split by
 * the two counts, and a title above the middle. The line runs from the left circle's right edge to
 * the right circle's left edge. The part nearest the left circle is red and the rest grey,
 * matching the outline of the circle beside it. setValues only stores the numbers, so a redraw
 * must be requested separately.
 */
package com.selmerex.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selmerex.android.R;

public class MatchPerformanceView extends View {

    /**
     * Both counts start at 1, so a view whose values are never set splits the line in half.
     */
    private float mLeft;
    private float mRight;
    private String mTitle;
    private Paint mPaint;
    private float mRadius;
    private float mStrokeWidth;
    private float mTextSize;

    public MatchPerformanceView(Context context) {
        super(context);
		mLeft = 1;
		mRight = 1;
        mTitle = "";
		mPaint = new Paint();
        mRadius = getResources().getDimension( R.dimen.live_score_performance_circle_radius );
        // Outline width of 1 dp converted to pixels, e.g. 3 px at density 3.
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mTextSize = getResources().getDimension( R.dimen.live_score_performance_text_size );
        init();
    }

    public MatchPerformanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeft = 1;
        mRight = 1;
        mTitle = "";
        mPaint = new Paint();
        mRadius = getResources().getDimension( R.dimen.live_score_performance_circle_radius );
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mTextSize = getResources().getDimension( R.dimen.live_score_performance_text_size );
        init();
    }

    private void init() {
        mPaint.setStrokeWidth( mStrokeWidth );
        mPaint.setTextSize( mTextSize );
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface( Typeface.create( Typeface.DEFAULT, Typeface.NORMAL ) );
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	// The measured size is read on every draw, so the bar follows whatever size layout gives
    	// it.
    	int width = getMeasuredWidth();
    	int height = getMeasuredHeight();
        // Red part of the line: e.g. width 200, radius 10, left 3, right 1 gives (200 - 40) / 4 *
        // 3 = 120.
        // Both counts 0 split the line in half.
        float frontLineLength = mLeft + mRight == 0 ? (width - 4 * mRadius) / 2 : (width - 4 * mRadius) / (mLeft + mRight) * mLeft ;

        mPaint.setStyle( Paint.Style.FILL );
        mPaint.setColor( getContext().getResources().getColor( R.color.mozzart_black_30percent_opacity ) );
        // Both circles are filled with translucent black first and outlined afterwards, so the
        // fill sits under the coloured ring.
        canvas.drawCircle( mRadius, height / 2, mRadius, mPaint );
        canvas.drawCircle( width - mRadius, height/2, mRadius, mPaint );

    	mPaint.setStyle( Paint.Style.STROKE );
    	mPaint.setStrokeWidth( mStrokeWidth );
    	mPaint.setColor( getContext().getResources().getColor( R.color.mozzart_red_performance )  );
    	canvas.drawCircle( mRadius, height / 2, mRadius, mPaint );
    	// The red line starts at twice the radius, the left circle's right edge, and ends at the
    	// split point.
    	canvas.drawLine( 2 * mRadius, height/2, 2*mRadius +  frontLineLength, height/2, mPaint );

        mPaint.setColor( getContext().getResources().getColor( R.color.mozzart_gray_3 ) );
        canvas.drawCircle( width - mRadius, height/2, mRadius, mPaint );
        canvas.drawLine( 2*mRadius +  frontLineLength, height/2, width -mRadius*2, height/2, mPaint );

        mPaint.setColor(getContext().getResources().getColor(R.color.mozzart_blue_white));
        // Width 0 gives hairline strokes for the text; the outlines above set the stroke width
        // again on every draw.
        mPaint.setStrokeWidth(0);
    	 // Counts are cast to int, so 2.7 shows as 2. Adding half the text size to the centre
    	 // lowers the baseline so the digits sit roughly centred in the circle.
    	 canvas.drawText( Integer.toString((int)mLeft), mRadius, height / 2 + mTextSize / 2, mPaint );
         canvas.drawText(Integer.toString((int)mRight), width - mRadius, height / 2 + mTextSize / 2, mPaint);
         // The title is centred horizontally and raised above the vertical centre by the offset
         // dimension.
         canvas.drawText(mTitle, width / 2, height / 2 - getResources().getDimension(R.dimen.live_score_performance_title_offset), mPaint);
    }

    /**
     * Does not invalidate; the caller must trigger a redraw.
     */
    public void setValues( String title, float left, float right ) {
        mTitle = title;
    	mLeft = left;
    	mRight = right;
    }
}
