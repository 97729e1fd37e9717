/*
 * Loads the bundled close-button PNG from the classpath and wraps it as a Drawable sized for the
 * current screen. loadCloseButton passes the embedded path from the nested Resources holder to
 * loadDrawable. loadDrawable decodes the stream, scales the bitmap by treating its pixel size as
 * dp, and returns null when decoding fails or anything is thrown. It closes the stream whenever
 * one was opened.
 */
package com.gemius.sdk.adocean.internal.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.gemius.sdk.Config;
import com.gemius.sdk.adocean.internal.util.Logger;

import java.io.InputStream;

class ResourceManager {
    /**
     * May return null, so callers must be ready to show no image.
     */
    public static Drawable loadCloseButton(Context context) {
        return loadDrawable(context, Resources.DRAWABLE_INTERSTITIAL_CLOSE_BUTTON);
    }

    private static Drawable loadDrawable(final Context context, final String path) {
        InputStream in = null;
        try {
            in = ResourceManager.class.getResourceAsStream(path);
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            } else {
                // The image size is treated as dp and scaled to the display's pixels.
                int sourceWidth = bitmap.getWidth();
                int sourceHeight = bitmap.getHeight();
                final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // For example, a 20-pixel-wide image at density 2.0 becomes 40 pixels, while at
                // 1.5 a 25-pixel side gives 37.5, which the cast truncates to 37.
                int destinationWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sourceWidth, displayMetrics));
                int destinationHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sourceHeight, displayMetrics));
                // At density 1.0 both sizes match, so the decoded bitmap is used as is instead of
                // allocating a scaled copy; false turns off filtering while scaling.
                Bitmap b = (destinationWidth == sourceWidth && destinationHeight == sourceHeight) ? bitmap : Bitmap.createScaledBitmap(bitmap, destinationWidth, destinationHeight, false);
                return new BitmapDrawable(context.getResources(), b);
            }
        } catch (Exception e) {
            Logger.info("ResourceManager cannot find resource " + path);
            return null;
        } catch (Throwable e) {
            if (Config.isLoggingEnabled()) {
                Log.i("GemiusSDK", "Cannot load resource " + path, e);
            }
            return null;
        } finally {
            // A failure while closing is ignored so that it cannot replace the result already
            // chosen.
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                }
        }

    }

    /**
     * Contains paths to embedded resources.
     */
    static final class Resources {
        /**
         * Close button stored as drawable (PNG)
         */
        static final String DRAWABLE_INTERSTITIAL_CLOSE_BUTTON = "/res/drawable/adoceansdk_close_interstitial_button.png";

        private Resources() {
        }
    }
}
