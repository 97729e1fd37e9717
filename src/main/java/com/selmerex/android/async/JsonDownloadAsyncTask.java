/*
 * Downloads the body of a URL as a string in the background and passes it to a weakly held holder.
 * A consumer id goes with it, so one holder can tell several downloads apart.
 */
package com.selmerex.android.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selmerex.android.controller.ContentManager;
import com.selmerex.android.util.NetworkUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class JsonDownloadAsyncTask extends AsyncTask<String, Void, String> {

    private Context                                 mContext;
    private WeakReference<IJsonDownloadAsyncTaskHolder> mWeakHolder;
    /**
     * -1 marks a task built with the two-argument constructor, which sets no consumer id.
     */
    private int                                     mConsumerId = -1;

    public JsonDownloadAsyncTask(Context context, WeakReference<IJsonDownloadAsyncTaskHolder> weakHolder) {
        mContext        = context;
        mWeakHolder     = weakHolder;
    }

    public JsonDownloadAsyncTask(Context context, WeakReference<IJsonDownloadAsyncTaskHolder> weakHolder, int consumerId) {
        this(context, weakHolder);
        mConsumerId = consumerId;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The result starts empty, so a null context, an empty URL or a null stream all yield ""
        // rather than null; holders must treat "" as no data.
        String  jsonResponse    = "";
        String  jsonUrl         = strings[0];
        if (mContext != null && !TextUtils.isEmpty(jsonUrl)) {
            InputStream inputStream = ContentManager.get(mContext).getResponseForURL(jsonUrl);
            if (inputStream != null) {
                jsonResponse = NetworkUtils.readInputStream(inputStream);
            }
        }
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(String result) {
        IJsonDownloadAsyncTaskHolder holder = mWeakHolder.get();
        // If the holder has been collected, the downloaded text is discarded.
        if (holder != null) { holder.jsonFetched(result, mConsumerId); }
    }

    public interface IJsonDownloadAsyncTaskHolder {
        void jsonFetched(String json, int consumerId);
    }
}
