package com.selmerex.android.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable BitmapWorkerAyncTask wraps a loaded image in before Honeycomb, where bitmap
 * memory has to be released by hand; on later versions a plain BitmapDrawable is used.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
