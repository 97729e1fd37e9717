/*
 * Fetches a list of articles off the UI thread through ContentManager and hands it to a holder
 * that is held only weakly. For the home-news type it requests four fixed sport ids in turn and
 * joins the results into one list. For any other type it makes a single request for the given
 * sport. onPostExecute reads the field mArticlesResponse, not the value passed to it, so the field
 * must hold the final result.
 */
package com.selmerex.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.selmerex.android.controller.ContentManager;
import com.selmerex.android.internal.model.Article;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ArticlesAsyncTask extends AsyncTask {
    private WeakReference<IArticlesAsyncTaskHolder> mHolder;
    private Context                     mContext;
    private int                         mSportId;
    private int                         mArticlesType;
    private ArrayList<Article>          mArticlesResponse;
    /**
     * The order here sets the order of the merged home list: football items come first, then
     * basketball, tennis and the different-angle id.
     */
    private static final int[]          sHomeSports = new int[]{ContentManager.SPORT_ID_FOOTBALL, ContentManager.SPORT_ID_BASKETBALL, ContentManager.SPORT_ID_TENNIS, ContentManager.ID_DIFFERENT_ANGLE};

    public ArticlesAsyncTask(WeakReference<IArticlesAsyncTaskHolder> holder, Context context, int sportId, int articlesType) {
        mContext        = context;
        mSportId        = sportId;
        mArticlesType   = articlesType;
        mHolder         = holder;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // With a null context no request is made and mArticlesResponse stays null, so the holder
        // receives null.
        if (mContext != null) {
            if (mArticlesType == ContentManager.ARTICLES_TYPE_HOME_NEWS) {      // Home article type is combined from several sport requests
                mArticlesResponse = new ArrayList<Article>();
                ArrayList<Article> articlesResponse;
                for (int sportId : sHomeSports) {
                    articlesResponse = ContentManager.get(mContext).requestArticlesUpdate(sportId, mArticlesType);
                    // One failed sport request drops the whole merge: the holder gets null.
                    if (articlesResponse == null) return mArticlesResponse = null;
                    mArticlesResponse.addAll(articlesResponse);
                }
            } else {
                mArticlesResponse = ContentManager.get(mContext).requestArticlesUpdate(mSportId, mArticlesType);
            }
        }
        return mArticlesResponse;
    }

    @Override
    protected void onPostExecute(Object o) {
        IArticlesAsyncTaskHolder holder = mHolder.get();
        if (holder != null) {
            // mSportId is passed back as given, even for home news where the list mixes several
            // sports.
            holder.articlesDataFetched(mArticlesResponse, mSportId);
        }
    }

    public interface IArticlesAsyncTaskHolder {
        void articlesDataFetched(ArrayList<Article> articles, int sportsId);
    }

}
