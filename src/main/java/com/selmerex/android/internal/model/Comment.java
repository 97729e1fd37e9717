/*
 * Holds one comment's id, author, date string, text and like and dislike counts as plain mutable
 * fields; voteUp and voteDown add one to a count in place, beside the setters that replace it
 * outright.
 */
package com.selmerex.android.internal.model;

/**
 * One reader comment on an article, with its like and dislike counts.
 */
public class Comment {

    private int id;
    private String author;
    private String date;
    private String text;
    /**
     * Both counts are whatever the setters last stored plus any local votes; nothing here keeps
     * them non-negative or in step with the server.
     */
    private int votesUp;
    private int votesDown;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getVotesUp() {
        return votesUp;
    }

    public void setVotesUp(int votesUp) {
        this.votesUp = votesUp;
    }

    public int getVotesDown() {
        return votesDown;
    }

    public void setVotesDown(int votesDown) {
        this.votesDown = votesDown;
    }

    /** Counts the user's like locally. */
    public void voteUp() {
        // Adds one on every call, so two calls count two likes; nothing here stops a repeated
        // vote.
        votesUp++;
    }

    /** Counts the user's dislike locally. */
    public void voteDown() {
        votesDown++;
    }
}
