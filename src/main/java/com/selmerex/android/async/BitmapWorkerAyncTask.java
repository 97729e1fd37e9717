package com.selmerex.android.async;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmerex.android.R;
import com.selmerex.android.controller.CacheManager;
import com.selmerex.android.controller.MemoryCacheManager;
import com.selmerex.android.ui.widget.RecyclingBitmapDrawable;
import com.selmerex.android.util.DimensionCalculator;
import com.selmerex.android.util.Utils;

import java.lang.ref.WeakReference;

/**
 * Loads an image for an ImageView in the background, caching it in memory and resizing its
 * container to the screen width.
 */
public class BitmapWorkerAyncTask extends AsyncTask<Integer, Void, BitmapDrawable> {
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<View> containerReference;
    private int width;
    private int height;
    public String data;

    // Shared placeholder shown while small images are loading
    private static Bitmap sPlaceHolderBitmap;

    private Context mContext;

    /**
     * Views are held weakly so a pending load never keeps a recycled row or closed screen alive.
     */
    private BitmapWorkerAyncTask(Context context, String data, View coverContainerImage, ImageView coverImage) {
        this.imageViewReference = new WeakReference<>(coverImage);
        this.containerReference = new WeakReference<>(coverContainerImage);
        mContext            = context;
        this.data = data;
    }

    /**
     * Load an image specified by the data parameter into an ImageView.
     * If the image is found in the memory cache, it is set immediately, otherwise an {@link AsyncTask}
     * will be created to asynchronously load the bitmap.
     *
     * @param data      The URL of the image to download.
     * @param container Container Layout.
     * @param imageView Target {@link ImageView} to set the downloaded image to.
     */
    public static void loadBitmap(Context context, String data, View container, ImageView imageView, int width, int height) {
        // Width and height both 0 means a full-size image; the "_L" suffix keeps it apart from
        // scaled copies of the same URL, e.g. "x.jpg_L" versus "x.jpg".
        final String memoryCacheKey = (width == 0 && height == 0) ? data + "_L" : data;                 // Add suffix for large cached bitmaps

        // Check memory cache to see if the bitmap is in memory
        final BitmapDrawable value = MemoryCacheManager.getInstance().getBitmapFromMemCache(memoryCacheKey);
        if (value != null) {
        // Bitmap found in memory cache
            setImageView(container, imageView, value);
        } else if (cancelPotentialWork(data, imageView)) {
            final Bitmap placeHolderBitmap;

            // Full-size images show no placeholder while loading.
            if (width != 0 || height != 0) {    // Small bitmap, use placeholder
                placeHolderBitmap = getPlaceHolderBitmap(context);
            } else {
                placeHolderBitmap = null;
            }

            final BitmapWorkerAyncTask task = new BitmapWorkerAyncTask(context, data, container, imageView);        // Load the image in the background
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeHolderBitmap, task);
            // The view now points to this task through the drawable, which lets later calls cancel
            // or reject it.
            imageView.setImageDrawable(asyncDrawable);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, width, height); } else { task.execute(width, height); }
        }
    }

    @Override
    protected BitmapDrawable doInBackground(Integer... params) {
        width   = params[0];
        height  = params[1];
        // The bitmap may be null; a drawable is still built and cached under the key.
        final Bitmap bitmap = CacheManager.loadImage(mContext, data, params[0], params[1]);
        BitmapDrawable drawable = null;

        if (Utils.hasHoneycomb()) { // Honeycomb or greater, use standard BitmapDrawable
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        } else {    // Otherwise, use RecyclingBitmapDrawable
            drawable = new RecyclingBitmapDrawable(mContext.getResources(), bitmap);
        }
        // Add the bitmap to the memory cache for future use
        final String memoryCacheKey = (width == 0 && height == 0) ? data + "_L" : data;                 // Add suffix for large cached bitmaps
        MemoryCacheManager.getInstance().addBitmapToMemoryCache(memoryCacheKey, drawable);

        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable value) {
        if (isCancelled()) {
            value = null;
        }
        if (imageViewReference != null && value != null) {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerAyncTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            // Binds only if this task is still the one attached to the view; a recycled view
            // started by a newer task keeps its own image.
            if (this == bitmapWorkerTask && imageView != null) {
                setImageView(containerReference.get(), imageView, value);
            }
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work is in progress.
     * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
     * required, and makes sure that only the last started worker task can bind its result.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so dropping the task does not depend on the drawable being released.
         */
        private final WeakReference<BitmapWorkerAyncTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerAyncTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerAyncTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns the placeholder bitmap for bitmap workers, decoding it on first use.
     *
     * @param c context used to access resources
     * @return Placeholder bitmap
     */
    private static Bitmap getPlaceHolderBitmap(Context c) {
        // Decoded once and shared by all tasks.
        if (sPlaceHolderBitmap == null) {
            sPlaceHolderBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.no_img_rectangle);
        }
        return sPlaceHolderBitmap;
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in
     * progress on this image view.
     * Returns false if the work in progress deals with the same data. The work is not
     * stopped in that case.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerAyncTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            // An empty or different URL means the running load is stale and is interrupted.
            if (TextUtils.isEmpty(bitmapData) || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                return true;
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active image download task (if any) associated with this imageView.
     * Null if there is no such task.
     */
    private static BitmapWorkerAyncTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Called when the processing is complete and the final drawable should be
     * set on the ImageView.
     *
     * @param drawable drawable
     */
    private static void setImageView(View container, ImageView imageView, BitmapDrawable drawable) {
        final Bitmap bitmap = drawable.getBitmap();
        if (container != null && bitmap != null) {
            int screenWidth = DimensionCalculator.getInstance().getScreenWidth();
            // Scales to fill the screen width, e.g. screen 1080 and bitmap 540x300 give scale 2
            // and container height 600.
            float scale     = (float) screenWidth / bitmap.getWidth();
            float h         = scale * bitmap.getHeight();
            if (scale != 1) {
                Matrix matrix = imageView.getImageMatrix();
                matrix.setScale(scale, scale);
                imageView.setImageMatrix(matrix);
            }
            // The container must be a child of a LinearLayout for these layout params to apply.
            container.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, Math.round(h)));   // Resize container
        }
        imageView.setImageDrawable(drawable);
    }
}
