/*
 * Holds process-wide state in static fields: the application instance and context, the ids of
 * comments the user has voted on, live-score match lists keyed by an int frame, and a cached
 * display size, plus a lazily built analytics tracker. onCreate starts crash reporting and fills
 * the static fields, so the static getters return useful values only after it has run. Votes and
 * matches are kept only in memory and start out empty in every new process.
 */
package com.selmerex.android.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selmerex.android.R;
import com.selmerex.android.internal.model.Match;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MozzartApp extends Application {
    private static MozzartApp instance;
    // Comment IDs for which current user has voted.
    private static Set<Integer> sVotedComments;
    private static SparseArray<ArrayList<Match>> sMatches;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        instance = this;
        MozzartApp.context = getApplicationContext();

        // Both collections are created fresh in each process, so votes and matches from earlier
        // runs are not kept.
        sVotedComments = new HashSet<Integer>();
        sMatches = new SparseArray<ArrayList<Match>>();
    }

    public static MozzartApp get() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public void flagComment(int commentId) {
        // Creates the set on first use if onCreate has not created it yet.
        if (sVotedComments == null) {
            sVotedComments = new HashSet<Integer>();
        }
        sVotedComments.add(commentId);
    }

    public boolean isCommentVoted(int commentId) {
        // Reports false when the set does not exist yet.
        return sVotedComments != null ? sVotedComments.contains(commentId) : false;
    }

    public void setLiveScoreMatches(int frame, ArrayList<Match> matches) {
        // Replaces any list already stored for the same frame.
        sMatches.put(frame, matches);
    }

    public ArrayList<Match> getLiveScoreMatches(int frame) {
        return sMatches.get(frame);
    }

    public void clearLiveScores() {
        sMatches.clear();
    }

    private static final int MILLION = 1000000;
    public static long timestamp() {
        // Converts nanoTime to milliseconds, counted from an arbitrary origin, so only differences
        // between two calls are meaningful; for example, 5,000,000,000 ns gives 5000.
        return System.nanoTime() / MILLION;
    }

    private static Point sPointDisplaySize;
    public static Point getDisplaySize() {
        // The first result is computed from the default display and then returned for the rest of
        // the process.
        if (sPointDisplaySize == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
            Display display = wm.getDefaultDisplay(); 
            sPointDisplaySize = new Point();
            // API 13 and later fill the Point through getSize; older releases read the width and
            // height separately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(sPointDisplaySize);
            } else {
                sPointDisplaySize.x = display.getWidth();
                sPointDisplaySize.y = display.getHeight();
            }
        }
        return sPointDisplaySize;
    }

    /**
     * Set in onCreate; getContext and getDisplaySize both depend on it.
     */
    private static Context context;

    /**
     * Synchronized, so threads making concurrent first calls all get one shared tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }


}
