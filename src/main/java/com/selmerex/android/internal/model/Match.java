/*
 * Holds one match as an Android Parcelable. It stores identity and category, team names and
 * colours, five score slots, a status code, per-team card and goal lists and two Stats blocks.
 * Callers fill it through setters, addGoal and addCard. The per-team lists then feed both the
 * comma-joined summary strings and getMatchcast, which merges them into one Event list ordered
 * latest first. writeToParcel and the Parcel constructor must keep the same field order, and the
 * nested Stats parcels itself the same way.
 */
package com.selmerex.android.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Class for writing match info. Including scores, event and statistics.
 */
public class Match implements Parcelable {

    /**
     * Indexes into the five-slot scores list built by constructScores; getScore and setScore take
     * these values, and any value outside 0 to 4 fails with an IndexOutOfBoundsException.
     */
    public static final int SCORE_CURRENT = 0;
    public static final int SCORE_HALF_TIME = 1;
    public static final int SCORE_NORMAL_TIME = 2;
    public static final int SCORE_OVERTIME = 3;
    public static final int SCORE_PENALTIES = 4;

    /**
     * Team selectors for addGoal and addCard and the value stored in Event.team; addGoal and
     * addCard ignore any other value.
     */
    public static final int TEAM_HOME = 1;
    public static final int TEAM_AWAY = 2;

    /**
     * Colour selectors for addCard; a colour other than these two means the card is not stored.
     */
    public static final int CARD_YELLOW = 1;
    public static final int CARD_RED = 2;

    /**
     * Values meant for the winner field; setWinner stores any int without checking it against this
     * set.
     */
    public static final int WINNER_UNKNOWN = 0;
    public static final int WINNER_HOME = 1;
    public static final int WINNER_AWAY = 2;
    public static final int WINNER_DRAW = 3;


    /**
     * Status codes are sparse values kept as-is in statusCode; setStatusCode accepts any int, so
     * nothing here limits a code to this set.
     */
    public static final int STATUS_NOT_STARTED = 0;
    public static final int STATUS_FIRST_HALF = 6;
    public static final int STATUS_SECOND_HALF = 7;
    public static final int STATUS_HALFTIME = 31;
    public static final int STATUS_AWAITING_EXTRA_TIME = 32;
    public static final int STATUS_EXTRA_TIME_HALFTIME = 33;
    public static final int STATUS_FIRST_EXTRA = 41;
    public static final int STATUS_SECOND_EXTRA = 42;
    public static final int STATUS_AWAITING_PENALTIES = 34;
    public static final int STATUS_PENALTIES = 50;
    public static final int STATUS_POSTPONED = 60;
    public static final int STATUS_START_DELAYED = 61;
    public static final int STATUS_CANCELED = 70;
    public static final int STATUS_INTERRUPTED = 80;
    public static final int STATUS_SUSPENDED = 81;
    public static final int STATUS_ENDED = 100;
    public static final int STATUS_ENDED_AET = 110;
    public static final int STATUS_ENDED_AP = 120;

    /**
     * Strings that getMatchcast puts into Event.type for each merged card or goal.
     */
    public static final String EVENT_TYPE_GOAL = "1";
    public static final String EVENT_TYPE_YELLOW_CARD = "2";
    public static final String EVENT_TYPE_RED_CARD = "3";



    /**
     * Rebuilds a Match through the Parcel constructor, which must read fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        public Match[] newArray(int size) {
            return new Match[size];
        }
    };
    // Match
    private int categoryId; // Used as flag path
    private String categoryName;
    private String tournamentName;
    private int matchId;
    private long matchStarted;
    private String matchTime;

    // Teams
    private String homeTeamName;
    private String awayTeamName;
    private int homeTeamColor;
    private int awayTeamColor;
    /**
     * Five slots indexed by the SCORE_ constants; a slot never set holds null.
     */
    private ArrayList<Score> scores;
    private int winner;

    // Match lineup and info
    public String formationHome;
    public String formationAway;
    public ArrayList<Player> onFieldHome;
    public ArrayList<Player> onFieldAway;
    public ArrayList<Player> substitutionsHome;
    public ArrayList<Player> substitutionsAway;

    // Match score
    private int statusCode;

    /**
     * Filled by addCard; the list sizes are the counts returned by getHomeYellowCards and its
     * siblings.
     */
    private ArrayList<Card> homeYellowCards;
    private ArrayList<Card> homeRedCards;

    private ArrayList<Card> awayYellowCards;
    private ArrayList<Card> awayRedCards;

    /**
     * Filled by addGoal and read by the goal strings and getMatchcast.
     */
    private ArrayList<Goal> homeGoals;
    private ArrayList<Goal> awayGoals;

    // Timeline
    public ArrayList<Event> events;
    public ArrayList<Comment> comments;

    // Stats
    private Stats homeTeamStats;
    private Stats awayTeamStats;

    public boolean matchcastFetched = false;

    /*
     * Constructors
     */
    public Match() {
        // Both constructors create the seven lists, so the add, count and string methods can use
        // them without null checks.
        this.scores = constructScores();
        this.homeYellowCards = new ArrayList<Card>();
        this.homeRedCards = new ArrayList<Card>();
        this.awayYellowCards = new ArrayList<Card>();
        this.awayRedCards = new ArrayList<Card>();
        this.homeGoals = new ArrayList<Goal>();
        this.awayGoals = new ArrayList<Goal>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change in one needs the same
     * change in the other, or every later value is read into the wrong field.
     */
    public Match(Parcel in) {
        // Match
        this.categoryId = in.readInt();
        this.categoryName = in.readString();
        this.tournamentName = in.readString();
        this.matchId = in.readInt();
        this.matchStarted = in.readLong();

        // Teams
        this.homeTeamName = in.readString();
        this.awayTeamName = in.readString();
        this.homeTeamColor = in.readInt();
        this.awayTeamColor = in.readInt();
        this.winner = in.readInt();

        // Match score
        this.statusCode = in.readInt();
        this.matchTime = in.readString();


        // The lists must exist before readTypedList, which fills a given list rather than creating
        // one. For scores it overwrites the five null slots in place with the five written
        // entries, null entries included.
        this.scores = constructScores();
        this.homeYellowCards = new ArrayList<Card>();
        this.homeRedCards = new ArrayList<Card>();
        this.awayYellowCards = new ArrayList<Card>();
        this.awayRedCards = new ArrayList<Card>();
        this.homeGoals = new ArrayList<Goal>();
        this.awayGoals = new ArrayList<Goal>();

        in.readTypedList(this.scores, Score.CREATOR);
        in.readTypedList(this.homeYellowCards, Card.CREATOR);
        in.readTypedList(this.homeRedCards, Card.CREATOR);
        in.readTypedList(this.awayYellowCards, Card.CREATOR);
        in.readTypedList(this.awayRedCards, Card.CREATOR);
        in.readTypedList(this.homeGoals, Goal.CREATOR);
        in.readTypedList(this.awayGoals, Goal.CREATOR);

        // Stats
        this.homeTeamStats = in.readParcelable(Stats.class.getClassLoader());
        this.awayTeamStats = in.readParcelable(Stats.class.getClassLoader());

    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lineups, events, comments and matchcastFetched are not written, so a Match rebuilt from the
     * parcel has them at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Match
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.tournamentName);
        dest.writeInt(this.matchId);
        dest.writeLong(this.matchStarted);

        // Teams
        dest.writeString(this.homeTeamName);
        dest.writeString(this.awayTeamName);
        dest.writeInt(this.homeTeamColor);
        dest.writeInt(this.awayTeamColor);
        dest.writeInt(this.winner);

        // Match score
        dest.writeInt(this.statusCode);
        dest.writeString(this.matchTime);
        // writeTypedList keeps null entries, so unset score slots come back as null.
        dest.writeTypedList(this.scores);
        dest.writeTypedList(this.homeYellowCards);
        dest.writeTypedList(this.homeRedCards);
        dest.writeTypedList(this.awayYellowCards);
        dest.writeTypedList(this.awayRedCards);
        dest.writeTypedList(this.homeGoals);
        dest.writeTypedList(this.awayGoals);

        // Stats
        dest.writeParcelable(this.homeTeamStats, flags);
        dest.writeParcelable(this.awayTeamStats, flags);
    }

    /**
     * Pre-fills five null entries so that set(which, ...) works for each SCORE_ index; an empty
     * ArrayList, even with capacity 5, rejects set at any index.
     */
    private ArrayList<Score> constructScores() {
        ArrayList<Score> scores = new ArrayList<Score>(5);
        for (int i = 0; i < 5; ++i) {
            scores.add(null);
        }
        return scores;
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * With categoryId 12 this returns categories/12.png; an id never set gives categories/0.png.
     */
    public String getFlagPath() {
        return "categories/" + String.valueOf(this.categoryId) + ".png";
    }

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

    public String getTournamentName() {
        return tournamentName;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public long getMatchStarted() {
        return matchStarted;
    }

    public void setMatchStarted(long matchStarted) {
        this.matchStarted = matchStarted;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public void setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }

    /**
     * Returns null for a slot never set.
     */
    public Score getScore(int which) {
        return scores.get(which);
    }

    /**
     * Replaces a slot rather than inserting one, so the list keeps exactly five entries.
     */
    public void setScore(int which, Score score) {
        this.scores.set(which, score);
    }

    /**
     * Returns the number of home yellow cards, not the cards themselves.
     */
    public int getHomeYellowCards() {
        return this.homeYellowCards.size();
    }

    /**
     * Joins each card's trimmed text with ", " between entries, so two cards with texts a and b
     * give "a, b"; with no cards it returns "-" rather than an empty string.
     */
    public String getHomeYellowCardsString() {
        StringBuffer sb = new StringBuffer();
        for (Card card : this.homeYellowCards) {
            sb.append(card.toString().trim());
            if (this.homeYellowCards.indexOf(card) < this.homeYellowCards.size() - 1) {
                sb.append(", ");
            }
        }

        return (sb.length() > 0 ? sb.toString() : "-");
    }

    public int getHomeRedCards() {
        return this.homeRedCards.size();
    }

    /**
     * Same joining as the yellow-card string, over the home red cards; an empty list gives "-".
     */
    public String getHomeRedCardsString() {
        StringBuffer sb = new StringBuffer();
        for (Card card : this.homeRedCards) {
            sb.append(card.toString().trim());
            if (this.homeRedCards.indexOf(card) < this.homeRedCards.size() - 1) {
                sb.append(", ");
            }
        }

        return (sb.length() > 0 ? sb.toString() : "-");
    }

    public int getAwayYellowCards() {
        return this.awayYellowCards.size();
    }

    /**
     * Same joining over the away yellow cards; an empty list gives "-".
     */
    public String getAwayYellowCardsString() {
        StringBuffer sb = new StringBuffer();
        for (Card card : this.awayYellowCards) {
            sb.append(card.toString().trim());
            if (this.awayYellowCards.indexOf(card) < this.awayYellowCards.size() - 1) {
                sb.append(", ");
            }
        }

        return (sb.length() > 0 ? sb.toString() : "-");
    }

    public int getAwayRedCards() {
        return this.awayRedCards.size();
    }

    /**
     * Same joining over the away red cards; an empty list gives "-".
     */
    public String getAwayRedCardsString() {
        StringBuffer sb = new StringBuffer();
        for (Card card : this.awayRedCards) {
            sb.append(card.toString().trim());
            if (this.awayRedCards.indexOf(card) < this.awayRedCards.size() - 1) {
                sb.append(", ");
            }
        }

        return (sb.length() > 0 ? sb.toString() : "-");
    }

    public int getWinner() {
        return this.winner;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

    /**
     * Same joining over the home goals, using each goal's trimmed text; no goals gives "-".
     */
    public String getHomeGoalsString() {
        StringBuffer sb = new StringBuffer();
        for (Goal goal : this.homeGoals) {
            sb.append(goal.toString().trim());
            if (this.homeGoals.indexOf(goal) < this.homeGoals.size() - 1) {
                sb.append(", ");
            }
        }

        return (sb.length() > 0 ? sb.toString() : "-");
    }

    /**
     * Same joining over the away goals; no goals gives "-".
     */
    public String getAwayGoalsString() {
        StringBuffer sb = new StringBuffer();
        for (Goal goal : this.awayGoals) {
            sb.append(goal.toString().trim());
            if (this.awayGoals.indexOf(goal) < this.awayGoals.size() - 1) {
                sb.append(", ");
            }
        }

        return (sb.length() > 0 ? sb.toString() : "-");
    }

    /**
     * which picks the list by TEAM_ constant, and any other value leaves both lists unchanged. A
     * null scorer is stored as is, and the string and matchcast methods then dereference it.
     */
    public void addGoal(int which, Goal scorer) {
        switch (which) {
            case Match.TEAM_HOME:
                this.homeGoals.add(scorer);
                break;
            case Match.TEAM_AWAY:
                this.awayGoals.add(scorer);
                break;
        }
    }

    /**
     * A card is stored only when both which and color match a constant; a valid team with an
     * unknown colour adds nothing.
     */
    public void addCard(int which, int color, Card card) {
        switch (which) {
            case Match.TEAM_HOME:
                switch (color) {
                    case Match.CARD_YELLOW:
                        this.homeYellowCards.add(card);
                        break;
                    case Match.CARD_RED:
                        this.homeRedCards.add(card);
                        break;
                }
                break;
            case Match.TEAM_AWAY:
                switch (color) {
                    case Match.CARD_YELLOW:
                        this.awayYellowCards.add(card);
                        break;
                    case Match.CARD_RED:
                        this.awayRedCards.add(card);
                        break;
                }
                break;
        }
    }

    /**
     * Returns all cards and goals of the match as events, sorted by time from latest to earliest.
     *
     * @return the sorted events
     */
    public LinkedList<Event> getMatchcast() {
        // Builds a fresh list on each call from the six card and goal lists, so later addCard or
        // addGoal calls show up in the next call.
        LinkedList<Event> all = new LinkedList<Event>();

        for (Card card : homeYellowCards) {
            all.add(new Event(Match.EVENT_TYPE_YELLOW_CARD, Match.TEAM_HOME, card.time, card.player));
        }

        for (Card card : homeRedCards) {
            all.add(new Event(Match.EVENT_TYPE_RED_CARD, Match.TEAM_HOME, card.time, card.player));
        }

        for (Card card : awayYellowCards) {
            all.add(new Event(Match.EVENT_TYPE_YELLOW_CARD, Match.TEAM_AWAY, card.time, card.player));
        }

        for (Card card : awayRedCards) {
            all.add(new Event(Match.EVENT_TYPE_RED_CARD, Match.TEAM_AWAY, card.time, card.player));
        }

        for (Goal goal : homeGoals) {
            // Goal text is the player followed by goal.score in parentheses; card text is the
            // player alone.
            all.add(new Event(Match.EVENT_TYPE_GOAL, Match.TEAM_HOME, goal.time, goal.player + " (" + goal.score + ")"));
        }

        for (Goal goal : awayGoals) {
            all.add(new Event(Match.EVENT_TYPE_GOAL, Match.TEAM_AWAY, goal.time, goal.player + " (" + goal.score + ")"));
        }

        // Sort descending
        Collections.sort(all);

        // By now all is ordered by Event.compareTo, larger time first. Collections.sort is stable,
        // so events with equal times keep the insertion order above: home yellow, home red, away
        // yellow, away red, home goals, away goals. Times 10, 45 and 30 come out as 45, 30, 10.
        return all;
    }

    public int getHomeTeamColor() {
        return homeTeamColor;
    }

    public void setHomeTeamColor(int homeTeamColor) {
        this.homeTeamColor = homeTeamColor;
    }

    public int getAwayTeamColor() {
        return awayTeamColor;
    }

    public void setAwayTeamColor(int awayTeamColor) {
        this.awayTeamColor = awayTeamColor;
    }

    public Stats getHomeTeamStats() {
        return homeTeamStats;
    }

    public void setHomeTeamStats(Stats homeTeamStats) {
        this.homeTeamStats = homeTeamStats;
    }

    public Stats getAwayTeamStats() {
        return awayTeamStats;
    }

    public void setAwayTeamStats(Stats awayTeamStats) {
        this.awayTeamStats = awayTeamStats;
    }

    /**
     * Two matches are equal when their ids are equal, whatever else differs; hashCode follows.
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof test also accepts subclasses, and a null argument yields false.
        if (o instanceof Match) {
            Match another = (Match) o;
            return (matchId == another.getMatchId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return matchId;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing Match, as in match.new
     * Player(...).
     */
    public class Player {
        public int number;
        public String name;

        public Player(int number, String name) {
            this.number = number;
            this.name = name;
        }
    }


    /**
     * Inner class like Player; it needs an enclosing Match to be created.
     */
    public class Comment implements Comparable<Comment> {
        public int time;
        public int type;
        public String text;

        /**
         * The constructor takes type before time, unlike the field order.
         */
        public Comment(int type, int time, String text) {
            this.time = time;
            this.type = type;
            this.text = text;
        }

        @Override
        public int compareTo(Comment another) {
            // Returns 1 when this time is smaller, so an ascending sort puts larger times first;
            // time 45 against 30 gives -1.
            return (time < another.time) ? 1
                    : ((time > another.time) ? -1 : 0);
        }
    }

    /**
     * Inner class created by getMatchcast with the current Match as its enclosing instance; type
     * holds an EVENT_TYPE_ string and team a TEAM_ constant.
     */
    public class Event implements Comparable<Event> {
        public int time;
        public int team;
        public String type;
        public String text;

        /**
         * Parameter order is type, team, time, text.
         */
        public Event(String type, int team, int time, String text) {
            this.time = time;
            this.team = team;
            this.type = type;
            this.text = text;
        }

        @Override
        public int compareTo(Event another) {
            // Same latest-first order as Comment; it returns 0 for equal times even when team,
            // type or text differ.
            return (time < another.time) ? 1
                    : ((time > another.time) ? -1 : 0);
        }
    }

    /**
     * Static nested class, so it can be created and parcelled without a Match; the no-argument
     * constructor leaves every count at 0.
     */
    public static class Stats implements Parcelable {
        private int shotsOnTarget;
        private int blockedShots;
        private int shotsOffTarget;
        private int corners;
        private int offsides;
        private int yellowCards;
        private int redCards;
        private int fouls;
        private int assists;

        public Stats() {

        }

        /**
         * Android finds this field by its name CREATOR when readParcelable rebuilds a Stats.
         */
        public static final Parcelable.Creator<Stats> CREATOR = new Parcelable.Creator<Stats>() {
            public Stats createFromParcel(Parcel in) {
                return new Stats(in);
            }

            public Stats[] newArray(int size) {
                return new Stats[size];
            }
        };

        public int getShotsOnTarget() {
            return shotsOnTarget;
        }

        public void setShotsOnTarget(int shotsOnTarget) {
            this.shotsOnTarget = shotsOnTarget;
        }

        public int getBlockedShots() {
            return blockedShots;
        }

        public void setBlockedShots(int blockedShots) {
            this.blockedShots = blockedShots;
        }

        public int getShotsOffTarget() {
            return shotsOffTarget;
        }

        public void setShotsOffTarget(int shotsOffTarget) {
            this.shotsOffTarget = shotsOffTarget;
        }

        public int getCorners() {
            return corners;
        }

        public void setCorners(int corners) {
            this.corners = corners;
        }

        public int getOffsides() {
            return offsides;
        }

        public void setOffsides(int offsides) {
            this.offsides = offsides;
        }

        public int getYellowCards() {
            return yellowCards;
        }

        public void setYellowCards(int yellowCards) {
            this.yellowCards = yellowCards;
        }

        public int getRedCards() {
            return redCards;
        }

        public void setRedCards(int redCards) {
            this.redCards = redCards;
        }

        public int getFouls() {
            return fouls;
        }

        public void setFouls(int fouls) {
            this.fouls = fouls;
        }

        public int getAssists() {
            return assists;
        }

        public void setAssists(int assists) {
            this.assists = assists;
        }

        /**
         * Reads the nine ints in the same order writeToParcel writes them; adding a field needs a
         * matching change in both places.
         */
        protected Stats(Parcel in) {
            shotsOnTarget = in.readInt();
            blockedShots = in.readInt();
            shotsOffTarget = in.readInt();
            corners = in.readInt();
            offsides = in.readInt();
            yellowCards = in.readInt();
            redCards = in.readInt();
            fouls = in.readInt();
            assists = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(shotsOnTarget);
            dest.writeInt(blockedShots);
            dest.writeInt(shotsOffTarget);
            dest.writeInt(corners);
            dest.writeInt(offsides);
            dest.writeInt(yellowCards);
            dest.writeInt(redCards);
            dest.writeInt(fouls);
            dest.writeInt(assists);
        }
    }
}
