package com.selmerex.android.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A booking: the player and the minute; the colour and team are given by the list Match keeps it
 * in.
 */
public class Card implements Parcelable {

    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    public String player;
    public int time;

    public Card() {
    }

    private Card(Parcel in) {
        player = in.readString();
        time = in.readInt();
    }

    /** The minute and the player, e.g. "12' A", as Match joins them. */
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
    }
}
