/*
 * Holds one article from the listing, with an optional JSON body in json. It is Parcelable so it
 * can travel in an Intent or Bundle: writeToParcel writes every field, and CREATOR rebuilds the
 * article through the private constructor, which reads them back in the same order.
 * getArticleFullUrl joins the constant prefix and articleUrl into the address of the article's
 * JSON.
 */
package com.selmerex.android.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news article as listed by the API; its body, the JSON of its components, is fetched from
 * the static content server on demand and kept in {@code json}.
 */
public class Article implements Parcelable {

    /** Where the JSON of an article lives: this prefix followed by the article url. */
    private static final String ARTICLE_JSON_BASE_URL = "http://static.sportsite.example/articles/";

    /**
     * Android finds this by the name CREATOR when it unparcels an Article, so it must stay public,
     * static and named exactly this.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    private String articleUrl;
    private String date;
    private String imageUrl;
    private int sportId;
    private int typeId;
    private String intro;
    private String title;
    /**
     * The two counts are stored as strings, so they are never parsed or checked as numbers.
     */
    private String readingsCount;
    private String commentsCount;
    private String json;

    public Article() {
    }

    /**
     * Fields are read positionally: eight strings and two ints, in exactly the order writeToParcel
     * writes them. Reordering either side silently shifts values into the wrong fields.
     */
    private Article(Parcel in) {
        articleUrl = in.readString();
        date = in.readString();
        imageUrl = in.readString();
        sportId = in.readInt();
        typeId = in.readInt();
        intro = in.readString();
        title = in.readString();
        readingsCount = in.readString();
        commentsCount = in.readString();
        json = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor. Null strings survive the round trip
        // as null.
        dest.writeString(articleUrl);
        dest.writeString(date);
        dest.writeString(imageUrl);
        dest.writeInt(sportId);
        dest.writeInt(typeId);
        dest.writeString(intro);
        dest.writeString(title);
        dest.writeString(readingsCount);
        dest.writeString(commentsCount);
        dest.writeString(json);
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    /** The address of the article's JSON components. */
    public String getArticleFullUrl() {
        // String concatenation turns a null articleUrl into the prefix followed by "null".
        return ARTICLE_JSON_BASE_URL + articleUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReadingsCount(String readingsCount) {
        this.readingsCount = readingsCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
