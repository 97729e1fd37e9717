/*
 * Downloads an image from a URL on a background thread, decodes it to a bitmap and hands it to the
 * given view's UI thread to display. One shared instance queues every request on a single worker
 * thread, so loads run one at a time in the order they were submitted.
 */
package com.selmerex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.selmerex.android.controller.CacheManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {

    private static final BitmapLoader instance = new BitmapLoader();
    /**
     * Only one worker thread runs here, so a slow download delays every later request.
     */
    private final ExecutorService mSingleThreadExecutor;
    private final ExecutorService mMultiThreadExecutor;

    private BitmapLoader() {
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        mMultiThreadExecutor = Executors.newFixedThreadPool(4);
    }

    public static BitmapLoader get() {
        return instance;
    }

    public void execute(final String path, final ImageView imageView) {

        mSingleThreadExecutor.submit(new Runnable() {

            @Override
            public void run() {

                try {

                    final URL url = new URL(path);
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(CacheManager.TIMEOUT);
                    InputStream in = conn.getInputStream();
                    // Decoding returns null for data it cannot read as an image, and that case is
                    // dropped below without touching the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    if (bitmap == null)
                        return;

                    Logger.info("execute " + bitmap.getWidth() + " " + bitmap.getHeight());

                    // The view has to be updated from its UI thread, so the bitmap is posted there
                    // instead of being set from the worker.
                    imageView.post(new Runnable() {

                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
