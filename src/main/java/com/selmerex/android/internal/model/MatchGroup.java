package com.selmerex.android.internal.model;

import java.util.ArrayList;

/**
 * The matches of one category (a country or competition), shown under one header with its flag.
 */
public class MatchGroup {

    private int categoryId;
    private String categoryName;
    private final ArrayList<Match> matches = new ArrayList<Match>();

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<Match> getMatches() {
        return matches;
    }

    /** Position of the match with that id in this group, or -1. */
    public int indexOfMatch(int matchId) {
        for (int i = 0; i < matches.size(); i++) {
            if (matches.get(i).getMatchId() == matchId) {
                return i;
            }
        }
        return -1;
    }
}
