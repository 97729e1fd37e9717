/*
 * Keeps a disk cache of images downloaded by URL under the app's external cache directory, and
 * decodes them into Bitmaps either at full resolution or downsampled to a requested size. One
 * lazily created instance serves every call. loadImage picks the full-size path, which stores
 * files in a "large" subdirectory, when both dimensions are zero, and the sampled path otherwise.
 * Each load refreshes the storage flags, maps the URL to a cache file and tries to decode that
 * file. On a miss it trims the cache if it has grown past its limit, downloads and decodes the
 * image, and writes it back as PNG when storage is writable.
 */
package com.selmerex.android.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

public class CacheManager {

	/**
	 * In milliseconds; used as the connect timeout for image downloads here, and for both the
	 * connection and socket timeouts of the article HTTP client.
	 */
	public static final int TIMEOUT = 30000;
	
	/**
	 * 80 MiB (83,886,080 bytes); once the external cache directory holds more than this, the next
	 * download first triggers a cleanup.
	 */
	private static final long MAX_SIZE = 1024 * 1024 * 80;

	/**
	 * 32 MiB (33,554,432 bytes) is the target for one cleanup pass; deletion stops once at least
	 * this many bytes are counted, so an 85 MiB cache ends at about 53 MiB or less.
	 */
	private static final long DELETE_CHUNK_SIZE = 1024 * 1024 * 32;

	private static CacheManager mInstance;

	/**
	 * Set by updateStorageState before each load; available gates reading the cached file, and
	 * writeable gates both writing it and trimming the cache.
	 */
	protected boolean mExternalStorageAvailable = false;
	protected boolean mExternalStorageWriteable = false;
	/**
	 * Both stay null when getExternalCacheDir returns null, which makes getFileForURL return null,
	 * so every load then goes straight to the network without caching.
	 */
	protected File mDirFile;
	protected File mDirFileLarge;
	/**
	 * Null if MD5 is unavailable; one digest is shared by all calls, so hashing happens inside the
	 * synchronized getFileForURL.
	 */
	protected MessageDigest mMD5;
	protected Context mContext;

	private CacheManager(Context c) {
		mContext = c;
		mMD5 = createMD5();

		// Creates the cache root and its "large" subdirectory up front.
		mDirFile = c.getExternalCacheDir();
		if (mDirFile != null) {
			if (!mDirFile.exists()) {
				mDirFile.mkdirs();
			}
			mDirFileLarge = new File(mDirFile.toString() + "/large");
			if (!mDirFileLarge.exists()) {
				mDirFileLarge.mkdirs();
			}
		}
	}

	/**
	 * Only the first call creates the instance; later contexts are ignored, so the first context
	 * is kept for the life of the process.
	 */
	public static synchronized void initialize(Context c) {
		if (mInstance == null) {
			mInstance = new CacheManager(c);
		}
	}

	/**
	 * Returns null instead of throwing when the algorithm is missing, which disables file lookups
	 * rather than failing construction.
	 */
	private MessageDigest createMD5() {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		}
		
		return md5;
	}

	/**
	 * The null check is repeated inside the synchronized initialize, so two threads racing here
	 * still end up with one instance.
	 */
	public static CacheManager get(Context c) {
		if (mInstance == null) {
			initialize(c);
		}
		return mInstance;
	}

	/**
	 * Mounted means readable and writable, mounted read-only means readable only, and any other
	 * state disables both.
	 */
	private void updateStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}

	/**
	 * The file name is the URL's last path segment plus ".mozzart", and the directory comes from
	 * the first three hex digits of that segment's MD5. Large images land directly in the large
	 * directory. Others go into three nested one-character subdirectories, so a hash starting
	 * "a3f" gives root/a/3/f/name.mozzart. Returns null if MD5 or either directory is missing, or
	 * if hashing fails.
	 */
	private synchronized File getFileForURL(String urlPath, boolean large) {
		if ((mMD5 == null) || (mDirFile == null) || (mDirFileLarge == null)) {
			return null;
		}
		// Only the last segment is hashed, so two URLs ending in the same file name map to the
		// same cache file.
		String signiture = urlPath.substring(urlPath.lastIndexOf("/") + 1);

		// The shared digest is reset by digest(), so each call starts fresh.
		mMD5.update(signiture.getBytes(), 0, signiture.length());
		String hash = null;
		try {
			hash = new BigInteger(1, mMD5.digest()).toString(16).substring(0, 3);
		} catch (Exception e) {
			return null;
		}

		if (hash.length() < 3) {
			return null;
		}

		String h1 = String.valueOf(hash.charAt(0));
		String h2 = String.valueOf(hash.charAt(1));
		String h3 = String.valueOf(hash.charAt(2));

		File d = new File(large ? mDirFileLarge.getAbsolutePath() : mDirFile.getAbsolutePath() + "/" + h1 + "/" + h2
				+ "/" + h3);
		
		if (!d.exists()) {
			d.mkdirs();
		}

		return new File(d, signiture + ".mozzart");
	}

	/**
	 * Width and height both zero selects the full-resolution path and the large directory; any
	 * other pair, including one zero and one nonzero value, selects the sampled path.
	 */
	public static Bitmap loadImage(Context c, String urlPath, int width, int height) {
		if (mInstance == null) {
			initialize(c);
		}

		boolean useOptions;
		if ((width == 0) && (height == 0)) {
			useOptions = true;
		} else {
			useOptions = false;
		}

		Bitmap b = null;
		if (useOptions) {
			b = mInstance.loadBitmap(urlPath);
		} else {
			b = mInstance.loadBitmap(urlPath, width, height);
		}

		return b;
	}

	/**
	 * A readable cached file is decoded as is; otherwise the image is downloaded, decoded at
	 * sample size 1 and saved as PNG. Returns null for a null URL, and on a download or decode
	 * failure it returns whatever was decoded so far.
	 */
	private Bitmap loadBitmap(String urlPath) {
		Bitmap bmpFinal = null;
		if (urlPath == null) {
			return bmpFinal;
		}
		
		mInstance.updateStorageState();
		File imageOnSD = mInstance.getFileForURL(urlPath, true);

		if (mInstance.mExternalStorageAvailable && (imageOnSD != null)) {
			bmpFinal = BitmapFactory.decodeFile(imageOnSD.getAbsolutePath());
		}
		
		if (bmpFinal != null) {
			return bmpFinal;
		}

		InputStream is = null;
		FileOutputStream out = null;

		// Trimming is serialized on the instance so that two concurrent misses do not walk and
		// delete the directory at the same time.
		synchronized (this) {
			checkCacheSize();
		}

		try {
			URL url = new URL(urlPath);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(CacheManager.TIMEOUT);
			is = connection.getInputStream();
			bmpFinal = decodeAndScaleBitmap(is);

			// Without writable storage or a cache file, the downloaded bitmap is returned without
			// being cached.
			if (!mInstance.mExternalStorageWriteable || imageOnSD == null) {
				return bmpFinal;
			}

			imageOnSD.getParentFile().mkdirs();
			out = new FileOutputStream(imageOnSD);
			// PNG is lossless, so the quality argument 0 is ignored and the cached copy keeps the
			// decoded pixels.
			bmpFinal.compress(Bitmap.CompressFormat.PNG, 0, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				out.close();
			} catch (Exception e) {
			}
		}

		return bmpFinal;
	}
	
	/**
	 * Follows the same cache-then-network flow as the full-size version, but both the cached file
	 * and the download are decoded with a power-of-two sample size chosen from the requested size.
	 * The cache file lives in the hashed subdirectories. What gets cached is the already sampled
	 * bitmap, so later loads of the same URL resample from that smaller copy.
	 */
	private Bitmap loadBitmap(String urlPath, int reqWidth, int reqHeight) {
		Bitmap bmpFinal = null;
		if (urlPath == null) {
			return bmpFinal;
		}

		mInstance.updateStorageState();
		File imageOnSD = mInstance.getFileForURL(urlPath, false);

		if (mInstance.mExternalStorageAvailable && (imageOnSD != null)) {
			try {
				bmpFinal = decodeSampledBitmapFromFile(imageOnSD, reqWidth, reqHeight);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (bmpFinal != null) {
			return bmpFinal;
		}

		InputStream is = null;
		FileOutputStream out = null;

		synchronized (this) {
			checkCacheSize();
		}
		
		try {
			URL url = new URL(urlPath);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(CacheManager.TIMEOUT);
			is = connection.getInputStream();
			bmpFinal = decodeSampledBitmapFromInputStream(is, reqWidth, reqHeight);

			if (!mInstance.mExternalStorageWriteable || imageOnSD == null) {
				return bmpFinal;
			}

			imageOnSD.getParentFile().mkdirs();
			out = new FileOutputStream(imageOnSD);
			bmpFinal.compress(Bitmap.CompressFormat.PNG, 0, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				out.close();
			} catch (Exception e) {
			}
		}

		return bmpFinal;
	}

	/**
	 * Makes two passes over the file: the first reads only the dimensions into options, and the
	 * second decodes pixels with the sample size computed from them.
	 */
	private Bitmap decodeSampledBitmapFromFile(File sourceFile, int reqWidth, int reqHeight) throws IOException {
		String sourcePath = sourceFile.getCanonicalPath();

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(sourcePath, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(sourcePath, options);
	}

	/**
	 * The stream is copied into a byte array because it is decoded twice, once for bounds and once
	 * for pixels, and a network stream cannot be rewound.
	 */
	private Bitmap decodeSampledBitmapFromInputStream(InputStream is, int reqWidth, int reqHeight) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		IOUtils.copy(is, outStream);
		byte[] baInputStream = outStream.toByteArray();

		BitmapFactory.decodeStream(new ByteArrayInputStream(baInputStream), null, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeStream(new ByteArrayInputStream(baInputStream), null, options);
	}
	
	/**
	 * Buffers the stream like the sampled version but always decodes at sample size 1, so the
	 * bounds pass does not change the result.
	 */
	private Bitmap decodeAndScaleBitmap(InputStream is) throws IOException {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		IOUtils.copy(is, outStream);
		byte[] baInputStream = outStream.toByteArray();

		BitmapFactory.decodeStream(new ByteArrayInputStream(baInputStream), null, options);

		options.inSampleSize = 1;

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeStream(new ByteArrayInputStream(baInputStream), null, options);
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request. For a
	 * 2000x1000 image and a 500x250 request, the halves are 1000x500. Since 1000/1 > 500 and 500/1
	 * > 250, the size becomes 2; then 1000/2 is not above 500, so 2 is returned and the decode is
	 * 1000x500. An image no larger than the request in either dimension gets 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Marks the decode output as mutable; when the cache offers a reusable bitmap for these
	 * options, that bitmap is set as the decode target. Requires API level 11.
	 */
	@TargetApi(11)
	private static void addInBitmapOptions(BitmapFactory.Options options, MemoryCacheManager cache) {
		options.inMutable = true;

		if (cache != null) {
			Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

			if (inBitmap != null) {
				options.inBitmap = inBitmap;
			}
		}
	}

	/**
	 * Measures the whole external cache directory, covering both size tiers, and trims only when
	 * storage is writable.
	 */
	private void checkCacheSize() {
		if (mInstance.mExternalStorageWriteable) {
			File dir = mContext.getExternalCacheDir();
			long size = getDirSize(dir);
			if (size > MAX_SIZE) {
				cleanDir(dir, DELETE_CHUNK_SIZE);
			}
		}
	}

	/**
	 * Deletes the entries of dir recursively, in listing order, until at least bytes have been
	 * counted, and returns that count. Each entry's own length is added before recursing with the
	 * remaining budget, and the entry is deleted after its contents, so a directory is removed
	 * only if the recursion emptied it. Returns 0 when the path cannot be listed.
	 */
	private static long cleanDir(File dir, long bytes) {
		long bytesDeleted = 0;
		
		File[] files = dir.listFiles();
		
		if (files != null) {
			for (File file : files) {
				bytesDeleted += file.length();
	
				bytesDeleted += cleanDir(file, bytes - bytesDeleted);
				file.delete();
	
				if (bytesDeleted >= bytes) {
					break;
				}
			}
		} else {
			bytesDeleted = 0;
		}
		
		return bytesDeleted;
	}

	/**
	 * Sums file lengths recursively; returns 0 for a null or missing directory, and skips any
	 * entry that throws.
	 */
	private static long getDirSize(File dir) {
		long size = 0;
		
		if ((dir != null) && dir.exists()) {
			File[] fileList = dir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				try {
					if (fileList[i].isDirectory()) {
						size += getDirSize(fileList[i]);
					} else {
						size += fileList[i].length();
					}
				} catch (Exception e) {
				}
			}
		}
		
		return size;
	}
}
