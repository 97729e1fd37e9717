/*
 * Tests changing the avatar from the drawer. Gallery, registered under the "media" authority,
 * serves PNGs that the test writes to temp files, and picked() builds content URIs that name those
 * files in a query parameter. pick() clicks the drawer avatar, checks the picker intent and hands
 * the URI back to HomeActivity as the picker's result. uploads() counts the server's
 * "/avatar/upload" requests to tell whether the app sent the image. One test checks that a square
 * 128 px image is shown and uploaded, including through a cursor without a DATA column. The other
 * checks that each wrong image gets the warning toast and sends nothing.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selmerex.android.DataTests;
import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Change avatar: the drawer's avatar, the image picker, the checks, the upload. */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAvatarTest {

	/** The device's gallery: each image's file path (MediaStore's DATA column, none for "nopath") and its bytes. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single column is DATA unless the URI carries "nopath", in which case it is
			// "_id". A DATA lookup then finds no column, but the row still holds the path, and the
			// first test expects the upload to happen anyway.
			MatrixCursor cursor = new MatrixCursor(new String[] {uri.getQueryParameter("nopath") == null ? MediaStore.Images.Media.DATA : "_id"});
			cursor.addRow(new Object[] {uri.getQueryParameter("file")});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file named by the "file" query parameter, read-only. A URI without that
			// parameter makes new File(null) throw NullPointerException.
			return ParcelFileDescriptor.open(new File(uri.getQueryParameter("file")), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Reports PNG for every URI, including the text file that the warning test saves under
			// a .png name.
			return "image/png";
		}

		/**
		 * Writes are not supported here: insert returns null, and delete and update report zero
		 * rows changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private StandInServer server;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = Device.prepare();
		Robolectric.setupContentProvider(Gallery.class, "media");
		assertEquals("", DataTests.login(org.robolectric.RuntimeEnvironment.getApplication(), "jelena", "secret8"));
		// Launches only after the login, so the drawer opens already logged in.
		home = Device.<HomeActivity>launch().get();
	}

	/** An image in the gallery: a PNG file of the given size, noise when large is asked for. */
	private static Uri image(int width, int height, boolean noise) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The fixed seed makes the noise image identical on every run. The full random ints fill
		// all RGB bits, so the 600x600 case has 600 × 600 × 3 = 1,080,000 raw bytes, which is
		// already over 1,048,576. The later size check confirms that the PNG stays above 1 MiB.
		Random random = new Random(1);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) image.setRGB(x, y, noise ? random.nextInt() : 0x3366cc);
		}
		File file = Files.createTempFile("gallery", ".png").toFile();
		ImageIO.write(image, "png", file);
		return picked(file);
	}

	private static Uri picked(File file) {
		// Every image shares media id 1. Only the "file" parameter tells the images apart, and
		// Gallery reads nothing else.
		return Uri.parse("content://media/external/images/media/1").buildUpon()
				.appendQueryParameter("file", file.getPath()).build();
	}

	/** Taps the drawer's avatar and returns the picked image to the picker's caller. */
	private void pick(Uri image) {
		home.findViewById(R.id.user_info_change_img).performClick();
		// getNextStartedActivityForResult takes the recorded start off the list, so each pick
		// needs its own click.
		Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals("image/*", picker.getType());
		// Delivers RESULT_OK with the image URI as the result's data, as the gallery app would.
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
	}

	private long uploads() {
		return server.received().stream().filter(r -> r.path.equals("/avatar/upload")).count();
	}

	@Test
	public void pickedSquareImageIsUploadedAndShownInTheDrawer() throws Exception {
		pick(image(128, 128, false));
		ImageView avatar = (ImageView) home.findViewById(R.id.user_info_img);
		Device.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 128);
		// TYPE_INT_RGB ignores alpha, so the 0x3366cc fill decodes as opaque 0xff3366cc. A
		// matching centre pixel shows that the drawer holds the picked image.
		assertEquals(0xff3366cc, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(64, 64));
		assertEquals(1, uploads());

		// The same image again, but through the cursor without a DATA column.
		pick(image(128, 128, false).buildUpon().appendQueryParameter("nopath", "1").build());
		// Waits on the upload count, because the drawer would look the same as after the first
		// pick.
		Device.waitFor(() -> uploads() == 2);
	}

	@Test
	public void aWrongImageGetsTheWarningAndIsNotUploaded() throws Exception {
		File text = Files.createTempFile("gallery", ".png").toFile();
		Files.writeString(text.toPath(), "not an image");
		// The four cases: 128x100 is not square, 64x64 is square but smaller than the accepted
		// 128, the 600x600 noise image is square but its file exceeds 1 MiB, and the text file is
		// not an image.
		Uri[] wrong = {image(128, 100, false), image(64, 64, false), image(600, 600, true), picked(text)};
		long before = uploads();
		for (Uri image : wrong) {
			// Resetting the toast means the wait sees only the toast from this pick. Using the URI
			// as the assertion message names the case that failed.
			ShadowToast.reset();
			pick(image);
			Device.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(image.toString(), home.getString(R.string.avatar_upload_dimensions_warning), ShadowToast.getTextOfLatestToast());
		}
		// Confirms that the noise case really covers an oversized file rather than a bad size.
		assertTrue(new File(wrong[2].getQueryParameter("file")).length() > 1024 * 1024);
		// Comparing to the count taken before the loop shows that none of the four picks reached
		// the upload path.
		assertEquals(before, uploads());
	}
}
