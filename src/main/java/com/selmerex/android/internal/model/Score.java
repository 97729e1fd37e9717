package com.selmerex.android.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Goals of each side in one phase of a match (see Match.SCORE_*); -1 marks a side the feed did
 * not give.
 */
public class Score implements Parcelable {

    public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
        public Score createFromParcel(Parcel in) {
            return new Score(in);
        }

        public Score[] newArray(int size) {
            return new Score[size];
        }
    };

    public int home;
    public int away;

    public Score() {
    }

    private Score(Parcel in) {
        home = in.readInt();
        away = in.readInt();
    }

    /** The score as shown, e.g. "2:1". */
    public String getScoreString() {
        return home + ":" + away;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(home);
        dest.writeInt(away);
    }
}
