/*
 * Fetches sports article lists and posts article comments over HTTP through one shared client, and
 * also builds live-score URLs. requestArticlesUpdate builds an endpoint URL from the sport, the
 * type and a per-list paging offset, then reads the JSON array through getResponseForURL.
 * parseArticles turns that array into Article objects and appends each one to an in-memory list
 * keyed by sport and type, which getSportList returns. A successful paged fetch advances that
 * list's offset by one page, and resetOffsets clears both offsets and lists so paging starts over.
 */
package com.selmerex.android.controller;

import android.content.Context;

import com.selmerex.android.R;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentManager {

	/**
	 * JSON keys read from each article object; url, datetime, image_url, intro and title are
	 * required, while the two counts are optional.
	 */
	public static final String ARTICLES_ID = "_id";
	public static final String ARTICLES_TYPE = "type_id";
	public static final String ARTICLES_SPORT_ID = "sport_id";
	public static final String ARTICLES_URL = "url";
	public static final String ARTICLES_IMAGE_URL = "image_url";
	public static final String ARTICLES_DATETIME = "datetime";
	public static final String ARTICLES_INTRO = "intro";
	public static final String ARTICLES_TITLE = "title";
	public static final String ARTICLES_READINGS_COUNT = "readings_count";
	public static final String ARTICLES_COMMENTS_COUNT = "comments_count";

	/**
	 * Type ids select the endpoint in requestArticlesUpdate; 30 serves as both the default sport
	 * type and the newest type, and only 20, 30 and 40 have a case there.
	 */
	public static final int ARTICLES_TYPE_HOME_NEWS = 40;
	public static final int DEFAULT_SPORT_ARTICLES_TYPE = 30;
	public static final int ARTICLES_TYPE_MOST_READ = 20;
	public static final int ARTICLES_TYPE_THE_NEWEST = 30;
	public static final int ARTICLES_TYPE_HIGHLIGHTED = 10;
	/**
	 * Count requested for home news, which is fetched without an offset.
	 */
	public static final int NEWS_MAIN_SINGLE_ARTICLE_COUNT = 10;
	/**
	 * Page size, and offset step, for the most-read and newest lists.
	 */
	private static final int NEWS_SPORTS_PER_PAGE_COUNT = 20;

	public static final int SPORT_ID_TENNIS = 3;
	public static final int SPORT_ID_BASKETBALL = 2;
	public static final int SPORT_ID_AMERICAN_SPORTS = 4;
	public static final int SPORT_ID_FOOTBALL = 1;
	public static final int SPORT_ID_OTHERS = 5;

	private static ContentManager instance = null;

	private final Context mContext;
	private final String mBaseUrl;
	private final HttpClient mHttpClient;
	/**
	 * Holds the next offset per list, keyed by sport id and type joined without a separator; for
	 * example, sport 1 with type 30 gives "130".
	 */
	private final HashMap<String, Integer> mOffsets;

	public static final int ID_HOME = 0;
	public static final int ID_DIFFERENT_ANGLE = 100;

	/**
	 * Lists accumulate page after page until the offsets are reset, which starts them again.
	 */
	private Hashtable<String, ArrayList<Article>> articles = new Hashtable<String, ArrayList<Article>>();

	/**
	 * Reads the static base URL from resources, and sets connect and socket timeouts of
	 * CacheManager.TIMEOUT on the client shared by all requests.
	 */
	private ContentManager(Context context) {
		mContext = context;
		mBaseUrl = context.getString(R.string.api_static_base_url);

		mOffsets = new HashMap<String, Integer>();
		resetOffsets();

		mHttpClient = new DefaultHttpClient();
		final HttpParams params = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CacheManager.TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CacheManager.TIMEOUT);
	}

	/**
	 * The first context passed is kept for every later call.
	 */
	public static synchronized ContentManager get(Context context) {
		if (instance == null) {
			instance = new ContentManager(context);
		}

		return instance;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	/**
	 * An element that is not an object, or lacks a required key, is logged and skipped while the
	 * rest are still parsed. Sport and type come from the arguments, not from the JSON. Each
	 * article is also added to the shared list for its sport and type, so the returned list holds
	 * only this page while the shared list keeps growing.
	 */
	private ArrayList<Article> parseArticles(JSONArray jArticles, int sportID, int articlesType) {
		ArrayList<Article> articleList = new ArrayList<Article>();
		int lenArticles = jArticles.length();
		for (int i = 0; i < lenArticles; i++) {
			JSONObject jArticle = null;
			try {
				jArticle = jArticles.getJSONObject(i);
				Article article = new Article();
				article.setArticleUrl(jArticle.getString(ARTICLES_URL));
				article.setDate(jArticle.getString(ARTICLES_DATETIME));
				article.setImageUrl(jArticle.getString(ARTICLES_IMAGE_URL));
				article.setSportId(sportID);
				article.setTypeId(articlesType);
				article.setIntro(jArticle.getString(ARTICLES_INTRO));
				article.setTitle(jArticle.getString(ARTICLES_TITLE));
				try {
					article.setReadingsCount(jArticle.getString(ARTICLES_READINGS_COUNT));
				} catch (JSONException e) {
				}

				try {
					article.setCommentsCount(jArticle.getString(ARTICLES_COMMENTS_COUNT));
				} catch (JSONException e) {
				}

				addArticle(article, articlesType);

				articleList.add(article);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return articleList;
	}

	/**
	 * Lists are keyed by sport id, an underscore and the type, for example "1_30"; a missing list
	 * is created on first use.
	 */
	private void addArticle(final Article article, int sectionId) {

		final int sportId = article.getSportId();
		final int typeId = sectionId;
		final String id = sportId + "_" + typeId;

		ArrayList<Article> list = articles.get(id);

		if (list == null) {
			list = new ArrayList<Article>();
			articles.put(id, list);
		}

		list.add(article);
	}

	/**
	 * Returns the live shared list, creating an empty one if absent, so callers see later pages
	 * appended to the same object.
	 */
	public ArrayList<Article> getSportList(final int sportId, int typeId) {
		final String id = sportId + "_" + typeId;
		ArrayList<Article> list = articles.get(id);

		if (list == null) {
			list = new ArrayList<Article>();
			articles.put(id, list);
		}

		return list;
	}

	/**
	 * For a 200 answer, returns the response body stream, which the caller must read and close.
	 * Any other status aborts the request and returns null, and so does an exception while
	 * executing.
	 */
	public InputStream getResponseForURL(String urlPath) {
		InputStream is = null;

		HttpGet httpGet = new HttpGet(urlPath);

		final HttpResponse httpResponse;
		try {
			httpResponse = mHttpClient.execute(httpGet);
		} catch (IOException e) {
			e.printStackTrace();
			return is;
		} catch (Exception e) {
			e.printStackTrace();
			return is;
		}

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			final HttpEntity httpEntity = httpResponse.getEntity();
			try {
				is = httpEntity.getContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			httpGet.abort();
		}

		return is;
	}

	/**
	 * Posts a form with the logged-in user's JSON under "data" and the comment under "content".
	 * The URL is the API base, the comment endpoint and the key resource, followed by the article
	 * URL between slashes. Returns true only on status 200; any exception, including one while
	 * building the user data, returns false. The request is aborted in finally either way.
	 */
	public boolean submitArticleComment(String articleUrl, String comment) {
		boolean value = true;

		HttpPost httpPost = null;
		try {
			StringBuilder urlPath = new StringBuilder();

			urlPath.append(mContext.getString(R.string.api_base_url));
			urlPath.append(mContext.getString(R.string.api_comment_add_v2));
			urlPath.append(mContext.getString(R.string.api_key));
			urlPath.append('/');
			urlPath.append(articleUrl);
			urlPath.append('/');

			httpPost = new HttpPost(urlPath.toString());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("data", LoginManager.instance(mContext).getUser()
					.getUserJsonObject().toString()));
			nameValuePairs.add(new BasicNameValuePair("content", comment));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			final HttpResponse httpResponse = mHttpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final HttpEntity httpEntity = httpResponse.getEntity();
				// Consuming the body on success finishes the response before the abort in finally.
				httpEntity.consumeContent();
			} else {
				value = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = false;
		} finally {
			if (httpPost != null) {
				httpPost.abort();
			}
		}
		return value;
	}

	/**
	 * Most-read and newest requests append the sport, the page size 20 and the stored offset; home
	 * news appends the sport and the count 10; any other type leaves just the base URL. Returns
	 * null if the request, the reading or the JSON parsing fails.
	 */
	public ArrayList<Article> requestArticlesUpdate(int sportId, int articlesType) {
		ArrayList<Article> parsedArticles = null;

		StringBuilder newsUrlPath = new StringBuilder();
		newsUrlPath.append(mContext.getString(R.string.api_base_url));

		final Integer offsetObj = mOffsets.get(String.valueOf(sportId) + String.valueOf(articlesType));
		// A list never fetched since the last reset starts at offset 0.
		final int offset = offsetObj == null ? 0 : offsetObj;
		boolean updaterOffset = false;

		switch (articlesType) {

		case ARTICLES_TYPE_MOST_READ:
			newsUrlPath.append(mContext.getString(R.string.api_most_read_articles_url));
			newsUrlPath.append(sportId);
			newsUrlPath.append("/");
			newsUrlPath.append(NEWS_SPORTS_PER_PAGE_COUNT);
			newsUrlPath.append("/");
			newsUrlPath.append(offset);

			updaterOffset = true;
			break;

		case ARTICLES_TYPE_HOME_NEWS:
			newsUrlPath.append(mContext.getString(R.string.api_highlighted_articles_url));
			newsUrlPath.append(sportId);
			newsUrlPath.append("/");
			newsUrlPath.append(NEWS_MAIN_SINGLE_ARTICLE_COUNT);

			break;

		case ARTICLES_TYPE_THE_NEWEST:
			newsUrlPath.append(mContext.getString(R.string.api_the_latest_articles_url));
			newsUrlPath.append(sportId);
			newsUrlPath.append("/");
			newsUrlPath.append(NEWS_SPORTS_PER_PAGE_COUNT);
			newsUrlPath.append("/");
			newsUrlPath.append(offset);

			updaterOffset = true;
			break;
		}

		try {
			InputStream is = getResponseForURL(newsUrlPath.toString());

			String jsonString = NetworkUtils.readInputStream(is);
			JSONArray jArticles = new JSONArray(jsonString);

			parsedArticles = parseArticles(jArticles, sportId, articlesType);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The offset advances only after a successful parse of a paged type, even an empty one, so
		// a failure retries the same page; repeated newest requests go 0, 20, 40.
		if ((parsedArticles != null) && updaterOffset) {
			mOffsets.put(String.valueOf(sportId) + String.valueOf(articlesType), (offset + NEWS_SPORTS_PER_PAGE_COUNT));
		}

		return parsedArticles;
	}

	/**
	 * Also runs from the constructor; clearing the lists means callers still holding an old list
	 * no longer see new pages added to it.
	 */
	public void resetOffsets() {
		mOffsets.clear();
		articles.clear();
	}

	/**
	 * In-progress requests need only the sport id and ignore the times. Otherwise both times must
	 * be nonzero; sport 2 from 100 until 200 gives the full-path resource followed by
	 * ?sport_id=2&from_time=100&until_time=200. When not in progress and either time is zero, the
	 * result is an empty string.
	 */
	public String getLiveScoreUrl(final int sportId, final long fromDatetime, final long untilDatetime,
			final boolean inProgress) {
		StringBuilder liveScoreUrlPath = new StringBuilder();

		if (inProgress) {
			liveScoreUrlPath.append(mContext.getString(R.string.api_live_score_full_path_in_progress));
			liveScoreUrlPath.append("?sport_id=");
			liveScoreUrlPath.append(sportId);
		} else {
			if (fromDatetime != 0 && untilDatetime != 0) {
				liveScoreUrlPath.append(mContext.getString(R.string.api_live_score_full_path));
				liveScoreUrlPath.append("?sport_id=");
				liveScoreUrlPath.append(sportId);
				liveScoreUrlPath.append("&from_time=");
				liveScoreUrlPath.append(fromDatetime);
				liveScoreUrlPath.append("&until_time=");
				liveScoreUrlPath.append(untilDatetime);
			}
		}

		return liveScoreUrlPath.toString();
	}

}
