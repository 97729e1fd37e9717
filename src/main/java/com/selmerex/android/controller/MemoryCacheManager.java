package com.selmerex.android.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Process-wide memory cache of decoded images, keyed by their URL, sized to an eighth of the
 * heap. Bitmaps pushed out of the cache are kept softly so a later decode can reuse their memory.
 */
public class MemoryCacheManager {

	private static MemoryCacheManager instance;

	private final LruCache<String, BitmapDrawable> mMemoryCache;
	private final Set<SoftReference<Bitmap>> mReusableBitmaps =
			Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

	private MemoryCacheManager() {
		final int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSizeKb) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				final Bitmap bitmap = value.getBitmap();
				return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
				final Bitmap bitmap = oldValue.getBitmap();
				if (bitmap != null && bitmap.isMutable()) {
					mReusableBitmaps.add(new SoftReference<Bitmap>(bitmap));
				}
			}
		};
	}

	public static synchronized MemoryCacheManager getInstance() {
		if (instance == null) {
			instance = new MemoryCacheManager();
		}
		return instance;
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
		if (key != null && drawable != null) {
			mMemoryCache.put(key, drawable);
		}
	}

	/**
	 * A bitmap pushed out of the cache that can hold the image the options describe, taken out of
	 * the reusable set; null when there is none.
	 */
	public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
		synchronized (mReusableBitmaps) {
			final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
			while (iterator.hasNext()) {
				final Bitmap item = iterator.next().get();
				if (item == null || !item.isMutable()) {
					iterator.remove();
				} else if (canUseForInBitmap(item, options)) {
					iterator.remove();
					return item;
				}
			}
		}
		return null;
	}

	private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
		final int sampleSize = Math.max(1, options.inSampleSize);
		final int width = options.outWidth / sampleSize;
		final int height = options.outHeight / sampleSize;
		final Bitmap.Config config = options.inPreferredConfig == null ? Bitmap.Config.ARGB_8888 : options.inPreferredConfig;
		final int bytesPerPixel = config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444 ? 2
				: config == Bitmap.Config.ALPHA_8 ? 1 : 4;
		return width * height * bytesPerPixel <= candidate.getAllocationByteCount();
	}
}
