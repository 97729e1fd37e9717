/*
 * Draws a possession ring made of two arcs sized by the home and away values, with each value
 * shown as a whole percentage beside the ring. The ring is centred horizontally and fills the
 * view's height. The grey away arc starts at the top and the red home arc continues clockwise from
 * where it ends. Values start at 50 each, and setValues only stores them.
 */
package com.selmerex.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selmerex.android.R;

public class MatchPossessionView extends TextView {

    private float mAwayPossession;
    private float mHomePossession;
    private Paint mPaint;
    private float mStrokeWidth;
    private RectF mRect;
    private float mTextSize;
    private float mTextMargin;

    public MatchPossessionView(Context context) {
        super(context);
        init();
    }

    public MatchPossessionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mHomePossession = 50;
        mAwayPossession = 50;
        mStrokeWidth = getResources().getDimension( R.dimen.live_score_performance_possession_circle_stroke );
        mPaint = new Paint();
        mPaint.setStrokeWidth( mStrokeWidth );
        mPaint.setStyle( Paint.Style.STROKE );
        mTextSize = getResources().getDimension( R.dimen.live_score_performance_possession_text_size );
        mTextMargin = getResources().getDimension( R.dimen.live_score_performance_possession_text_margin );
        mPaint.setTextSize( mTextSize );
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        // Any text of the TextView itself is drawn first, beneath the ring.
        super.onDraw( canvas );

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The radius keeps the stroke inside the view. Height 100 and stroke 10 give radius 45,
        // and with width 200 the bounds run from 55 to 145 across and 5 to 95 down.
        float radius = ( height - mStrokeWidth ) / 2 ;

        mRect = new RectF( width/2 - radius, mStrokeWidth/2, width/2 + radius, height - mStrokeWidth/2 );

        mPaint.setStrokeWidth( mStrokeWidth );
        mPaint.setColor( getContext().getResources().getColor( R.color.mozzart_gray_3 ) );
        Path awayArc = new Path();
        // -90 degrees points to twelve o'clock, and positive sweeps go clockwise.
        int startingAngle = -90;
        // Sweeps are shares of 360: home 60 and away 40 give 216 and 144 degrees; both 0 give half
        // each.
        float awaySweepAngle = mAwayPossession + mHomePossession == 0 ? 180 : mAwayPossession * 360 / (mAwayPossession + mHomePossession);
        float homeSweepAngle = mAwayPossession + mHomePossession == 0 ? 180 : mHomePossession * 360 / (mAwayPossession + mHomePossession);
        awayArc.addArc(mRect, startingAngle, awaySweepAngle);
        canvas.drawPath( awayArc, mPaint);

        mPaint.setColor(getContext().getResources().getColor(R.color.mozzart_red_performance));
        Path homeArc = new Path();
        homeArc.addArc( mRect, startingAngle + awaySweepAngle, homeSweepAngle );
        canvas.drawPath(homeArc, mPaint);

        mPaint.setColor( getContext().getResources().getColor( R.color.mozzart_blue_white) );
        // Hairline text; the arcs above set the ring's stroke width again on every draw.
        mPaint.setStrokeWidth(0);

        // Home percent sits left of the ring and away percent to its right, each past the stroke
        // by the margin. With centre alignment, x is the label's centre. Values are cast to int,
        // so 59.6 shows as 59%.
        canvas.drawText(Integer.toString((int) mHomePossession) + "%", width / 2 - radius - mStrokeWidth - mTextMargin , mStrokeWidth / 2 + radius + mTextSize / 2, mPaint);
        canvas.drawText(Integer.toString((int) mAwayPossession) + "%", width / 2 + radius + mStrokeWidth + mTextMargin, mStrokeWidth / 2 + radius + mTextSize / 2, mPaint);
    }

    /**
     * Does not invalidate; the caller must redraw.
     */
    public void setValues( float homeValue, float awayValue ) {
        mHomePossession = homeValue;
        mAwayPossession = awayValue;
    }
}
