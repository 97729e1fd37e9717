/*
 * Lets the user pick the day range for Live Score from a single-choice list and reports the choice
 * to the host activity. newInstance stores the currently selected index in the arguments, and
 * onCreate reads it back to preselect that row. onAttach requires the activity to implement
 * LiveScoreTimeFrameListener, which receives the choice. Choosing a different row converts its
 * index into a start and end time in seconds through calculateFrames and then calls
 * onTimeFrameChanged; every click dismisses the dialog. getTimeFrameName returns the label of an
 * index from the same string array.
 */
package com.selmerex.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selmerex.android.R;

import java.util.Calendar;

/**
 * Time Dialog for choosing Time Frame entries.
 */
public class LiveScoreTimeDialog extends DialogFragment {
    public static final String EXTRA_CURRENT_TIME_FRAME = "ExtraCurrentTimeFrame";
    /**
     * These indices must match the order of entries in the live_score_time_frames array, since the
     * chosen list position is used directly as the frame index.
     */
    public static final int FRAME_LIVE = 0;
    public static final int FRAME_TODAY = 1;
    public static final int FRAME_TOMMOROW = 2;
    public static final int FRAME_YESTERDAY = 3;
    public static final int FRAME_DAY_AFTER_TOMMOROW = 4;
    public static final int FRAME_DAY_BEFORE_YESTERDAY = 5;
    private LiveScoreTimeFrameListener mListener;
    private int mCurrentTimeIndex;

    /**
     * Creates new instance of dialog.
     *
     * @param timeIndex Time index
     * @return Instance of dialog
     */
    public static LiveScoreTimeDialog newInstance(int timeIndex) {
        LiveScoreTimeDialog dialog = new LiveScoreTimeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CURRENT_TIME_FRAME, timeIndex);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LiveScoreTimeFrameListener) {
            mListener = (LiveScoreTimeFrameListener) activity;
        }
        else {
            // Failing at attach time means the click handler can call mListener without a null
            // check.
            throw new RuntimeException("Activity must implements LiveScoreTimeFrameListener.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentTimeIndex = getArguments().getInt(EXTRA_CURRENT_TIME_FRAME);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.live_score_time);
        builder.setSingleChoiceItems(R.array.live_score_time_frames, mCurrentTimeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-selecting the current row makes no callback and only closes the dialog.
                if (which != mCurrentTimeIndex) {
                    final long[] frames = calculateFrames(which);
                    boolean isLive;

                    if (which == FRAME_LIVE) {
                        isLive = true;
                    }
                    else {
                        isLive = false;
                    }

                    // For the live frame calculateFrames returns null, so from and to stay 0 and
                    // isLive is true.
                    long from = 0;
                    long to = 0;
                    if (frames != null) {
                        from = frames[0];
                        to = frames[1];
                    }

                    mListener.onTimeFrameChanged(which, from, to, isLive);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Calculates Time Frame.
     *
     * @param frame Time frame index.
     * @return Array of Long values representing Date From and Date Until.
     * Date is calculated in unix time (seconds since 1970.)
     */
    public static long[] calculateFrames(int frame) {
        if (frame == FRAME_LIVE) {
            return null;
        }

        // Both calendars start at the current moment in the default time zone, and only hour,
        // minute and second are overwritten. The millisecond field keeps its current value, and
        // the division by 1000 below drops it.
        Calendar calBeginning = Calendar.getInstance();
        calBeginning.set(Calendar.HOUR_OF_DAY, 0);
        calBeginning.set(Calendar.MINUTE, 0);
        calBeginning.set(Calendar.SECOND, 0);

        Calendar calEnding = Calendar.getInstance();
        calEnding.set(Calendar.HOUR_OF_DAY, 23);
        calEnding.set(Calendar.MINUTE, 59);
        calEnding.set(Calendar.SECOND, 59);

        // Day shifts set DAY_OF_YEAR, which a lenient Calendar (the default) carries across years.
        // For tomorrow on 31 December of a 365-day year, the code sets day 366, which resolves to
        // 1 January of the next year; for yesterday on 1 January, it sets day 0, which resolves to
        // 31 December.
        int dayOfTheYear = calBeginning.get(Calendar.DAY_OF_YEAR);
        long[] frames = new long[2];

        switch (frame) {
            case FRAME_TODAY:
                break;

            case FRAME_TOMMOROW:
                calBeginning.set(Calendar.DAY_OF_YEAR, dayOfTheYear + 1);
                calEnding.set(Calendar.DAY_OF_YEAR, dayOfTheYear + 1);
                break;

            case FRAME_YESTERDAY:
                calBeginning.set(Calendar.DAY_OF_YEAR, dayOfTheYear - 1);
                calEnding.set(Calendar.DAY_OF_YEAR, dayOfTheYear - 1);
                break;

            case FRAME_DAY_AFTER_TOMMOROW:
                calBeginning.set(Calendar.DAY_OF_YEAR, dayOfTheYear + 2);
                calEnding.set(Calendar.DAY_OF_YEAR, dayOfTheYear + 2);
                break;

            case FRAME_DAY_BEFORE_YESTERDAY:
                calBeginning.set(Calendar.DAY_OF_YEAR, dayOfTheYear - 2);
                calEnding.set(Calendar.DAY_OF_YEAR, dayOfTheYear - 2);
                break;

            // Only indices 1 to 5 reach a valid case here, since live returned earlier; any other
            // index throws.
            default:
                throw new RuntimeException("Illegal time frame index");
        }

        // Integer division turns milliseconds into whole seconds. On a day with no clock change,
        // the end is 86399 seconds after the start.
        frames[0] = calBeginning.getTimeInMillis() / 1000;
        frames[1] = calEnding.getTimeInMillis() / 1000;

        return frames;
    }

    public static String getTimeFrameName(Context context, int index) {
        String[] timeFrames = context.getResources().getStringArray(R.array.live_score_time_frames);
        // Only indices past the end of the array are rejected here with a RuntimeException.
        if (index >= timeFrames.length) {
            throw new RuntimeException("Illegal time frame index");
        }
        return timeFrames[index];
    }

    /**
     * Receives the chosen index, the range start and end in seconds (both 0 for the live frame),
     * and whether live was chosen.
     */
    public interface LiveScoreTimeFrameListener {
        void onTimeFrameChanged(int index, long timeFrom, long timeUntil, boolean isLive);
    }
}
