package com.selmerex.android.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goal: the scorer, the minute and the score it made, e.g. "1:0"; the team is given by the
 * list Match keeps it in.
 */
public class Goal implements Parcelable {

    public static final Parcelable.Creator<Goal> CREATOR = new Parcelable.Creator<Goal>() {
        public Goal createFromParcel(Parcel in) {
            return new Goal(in);
        }

        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };

    public String player;
    public int time;
    public String score;

    public Goal() {
    }

    private Goal(Parcel in) {
        player = in.readString();
        time = in.readInt();
        score = in.readString();
    }

    /** The minute and the scorer, e.g. "23' A", as Match joins them. */
    @Override
    public String toString() {
        return time + "' " + player;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(player);
        dest.writeInt(time);
        dest.writeString(score);
    }
}
