/*
 * Static helpers for Android UI code: an integer check for strings, loading a picked image as an
 * avatar Bitmap, choosing an icon for a sport id, and checks on the device API level.
 * getBitmapFromUri first resolves the URI through MediaStore to a file path, used only to measure
 * file size. It then decodes the image through the ContentResolver and rejects it with a toast
 * unless size and dimensions fit.
 */
package com.selmerex.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selmerex.android.R;
import com.selmerex.android.controller.ContentManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
	
	/**
	 * Only whether parseInt throws matters: null, "", "1.5", " 7" and "2147483648" (above int
	 * range) all give false, while "-42" gives true.
	 */
	public static boolean isNumber(String someString){
		
		boolean isNumber = false;
		
		try{
			Integer.parseInt(someString);
			
			isNumber = true;
		}
		catch(NumberFormatException e){
			
		}
		
		return isNumber;
	}
	
	/**
	 * Returns null when context is null, when the stream cannot be opened, or when the image fails
	 * the checks. The MediaStore query inside runs synchronously on the calling thread.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri selectedImageUri){
		
		Bitmap selectedImage = null;
		
		if(context != null){
			String picturePath = getRealPathFromImagesURI(context, selectedImageUri);
			File file = new File(picturePath);
		    long length = file.length();
		    // Bytes become MiB: 1,572,864 bytes gives 1.5 and is rejected, while exactly 1,048,576
		    // gives 1.0 and passes.
		    double sizeInMB = (double)length / 1024 / 1024;
		    
			InputStream imageStream;
			try {
				imageStream = context.getContentResolver().openInputStream(selectedImageUri);
				
				if(imageStream == null)
					return null;
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			
		    // decodeStream returns null for data it cannot decode, which fails the checks below.
		    selectedImage = BitmapFactory.decodeStream(imageStream);
		    try {
		    	imageStream.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		    
		    int imageHeight = selectedImage == null ? 0 : selectedImage.getHeight();
		    int imageWidth = selectedImage == null ? 0 : selectedImage.getWidth();
		    
		    // The image must be square, at least 96 px on each side and no larger than 1 MiB. For
		    // example, 96x96 passes, while 95x95 and 200x180 fail; a failed decode gives 0x0 and
		    // fails.
		    if(sizeInMB > 1 || imageHeight < 96 || imageWidth < 96 || imageHeight != imageWidth){
		    	
		    	Toast.makeText(context, R.string.avatar_upload_dimensions_warning, Toast.LENGTH_LONG).show();
		    	
		    	// The decoded bitmap is dropped, so the caller sees only null for a rejected
		    	// image.
		    	selectedImage = null;
		    }
		}

	    return selectedImage;
	}
	
	/**
	 * Reads one row of the MediaStore DATA column for contentUri, and returns "" when context is
	 * null.
	 */
	private static String getRealPathFromImagesURI(Context context, Uri contentUri) {
	
		String realImagePath = "";
		
		if(context != null) {
			
			String[] proj = {MediaStore.Images.Media.DATA};
			
			CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
			
			Cursor cursor = loader.loadInBackground();
			
			// getColumnIndex returns -1 when the query result lacks the column, and the guard
			// below checks for that.
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			
			// Only the first row is read; the DATA column supplies a file system path. Without it
			// the path stays "" and the file's size counts as 0.
			if (column_index >= 0 && cursor.moveToFirst() && cursor.getString(column_index) != null)
				realImagePath = cursor.getString(column_index);
			
			cursor.close();
		}
		
	    return realImagePath;
	}
	
	/**
	 * Sets a Drawable resource for a sport id.
	 * @param imageView The ImageView for the Drawable icon.
	 * @param sportId The sport id.
	 */
	public static void setDrawableResourceForSportId(ImageView imageView, int sportId){
		
		if(imageView != null){
			
			// Visibility is set back to VISIBLE first, so a view that was hidden for an unknown id
			// shows again when it is reused with a known one.
			imageView.setVisibility(View.VISIBLE);
			
			// Case labels must be compile-time constants, so the ContentManager sport ids have to
			// stay constant int fields for this switch to compile.
			switch(sportId){
			
			case ContentManager.SPORT_ID_FOOTBALL: // Fudbal
				imageView.setImageResource(R.drawable.fudbal);
				break;
				
			case ContentManager.SPORT_ID_BASKETBALL: // Kosarka
				imageView.setImageResource(R.drawable.kosarka);
				break;
				
			case ContentManager.SPORT_ID_TENNIS: // Tenis
				imageView.setImageResource(R.drawable.tenis);
				break;
				
			case ContentManager.SPORT_ID_AMERICAN_SPORTS: // Americki sport
				imageView.setImageResource(R.drawable.americki_sportovi);
				break;
				
			case ContentManager.SPORT_ID_OTHERS: // Vaterpolo
				imageView.setImageResource(R.drawable.vaterpolo);
				break;
				
			default: // Unknown sport, hide the ImageView in this case
				imageView.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Each of these checks compares the running device's SDK_INT to the named release and is true
	 * on that API level and any later one.
	 */
	public static boolean hasFroyo() {
	   
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
	   
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
	  
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasJellyBean() {
	    
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasKitKat() {
	    
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
	}
}
