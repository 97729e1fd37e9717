/*
 * Full-screen activity that shows one interstitial ad. onCreate reads the AdData from the intent
 * extra and builds a black root layout holding a screen-sized BillboardBannerView with a close
 * image at top right. It then sends the visible tracking hit and registers a receiver for the
 * finish broadcast. It is also the MraidListener for its MraidBridge, handling close, URL,
 * orientation and custom-close requests from the ad. finish() does the teardown: it unregisters
 * the receiver, tells the bridge the ad closed and, for the interstitial type, calls
 * InterstitialAd.closeRunningAd.
 */
package com.gemius.sdk.adocean.internal.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gemius.sdk.adocean.internal.billboard.BillboardBannerView;
import com.gemius.sdk.adocean.internal.model.AdData;
import com.gemius.sdk.adocean.internal.mraid.MraidBridge;
import com.gemius.sdk.adocean.internal.mraid.MraidListener;
import com.gemius.sdk.adocean.internal.mraid.OrientationProperties;
import com.gemius.sdk.adocean.internal.mraid.PlacementType;
import com.gemius.sdk.adocean.internal.network.TrackingQueue;
import com.gemius.sdk.adocean.internal.preview.PreviewSettings;
import com.gemius.sdk.adocean.internal.util.Logger;
import com.gemius.sdk.adocean.internal.util.SdkUtils;

@SuppressLint("RtlHardcoded")
public class BaseAdActivity extends Activity implements MraidListener {
	
	/**
	 * Key of the Serializable AdData extra, used both in the intent that starts this activity and
	 * in the finish broadcast.
	 */
	public static final String AD_DATA_INTENT_EXTRA = "ad_data";
	/**
	 * Action that finishReceiver is registered for; closeRunningAd broadcasts it.
	 */
	public static final String FINISH_ACTIVITY_ACTION="finish_intersitial_ad_activity";
	
	/**
	 * Values for activityType; onCreate only ever sets TYPE_INTERSTITIAL, and only that value
	 * makes finish() call closeRunningAd.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_INTERSTITIAL = 1;
	
	private BillboardBannerView adView;
	private FrameLayout rootLayout;
	private int screenWidth;
	private int screenHeight;
	private MraidBridge controller;
	private int activityType;
	ImageView closeButton;
	AdData adData;
	/**
	 * Set to true only by CloseClickListener and passed to closeRunningAd as its closed flag.
	 */
	boolean closeRequested;
	private DisplayMetrics displayMetrics;
	
    View.OnClickListener closeClickListener = new CloseClickListener(this);
	/**
	 * Registered at the end of onCreate and unregistered at the start of finish().
	 */
	BroadcastReceiver finishReceiver = new AdCloseReceiver(this);

	
	private void setOrientation(int orientation) {
		setRequestedOrientation(orientation);
	}
	
	// Hides the default close image when the ad draws its own close control
	void updateCloseButton(boolean useCustomClose) {
		if (useCustomClose) {
			// With a null drawable the close view keeps its size and click listener, so tapping
			// that corner still closes the ad.
			closeButton.setImageDrawable(null);
		} else {
			closeButton.setImageDrawable(ResourceManager.loadCloseButton(this));
		}
	}
	
	@Override
	public void closeWidget() {
		finish();
	}
	
	@Override
	public void finish() {
		try {
			// Unregistering throws when the receiver was never registered, for example when
			// onCreate failed; the empty catch lets finish() go on.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {}
		// Unregistering before closeRunningAd means the finish broadcast it sends is not delivered
		// back to this activity's receiver. Any exception here, such as from a null controller or
		// adData, is swallowed so super.finish() still runs.
		try {
    		controller.onClosed();
			if (adData != null) {
				Logger.debug("Finish Activity type:"+activityType+" ad Type:"+adData.getType());
				switch(activityType) {
					case TYPE_INTERSTITIAL:
						// Sends the close tracking hit, removes the owner from runningAds by the
						// ad's timestamp and posts onAdClosed to its listener.
						InterstitialAd.closeRunningAd(adData, closeRequested);
						break;
				}				
			}
		} catch (Exception e) {}
		super.finish();
	}

	public int getDipSize(int size) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, 
				getResources().getDisplayMetrics());
	}
	
	public FrameLayout getRootLayout() {
		return rootLayout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// These locals shadow the screenWidth and screenHeight fields; only the ad view is resized
		// to the new screen size, and the fields keep their onCreate values.
		int screenWidth = SdkUtils.getScreenWidth();
		int screenHeight = SdkUtils.getScreenHeight();
		if(adView!=null) {
			FrameLayout.LayoutParams adViewParams = 
					new FrameLayout.LayoutParams(screenWidth, screenHeight, Gravity.CENTER); 
			adView.setLayoutParams(adViewParams); 
		}
	}
	

    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	Logger.debug("AdActivity onCreate");
        super.onCreate(savedInstanceState);

        try {

        	activityType = TYPE_INTERSTITIAL;
        	controller = new MraidBridge(PlacementType.INTERSTITIAL, this);
        	closeRequested = false;

        	/*
        	 * Set default resultCode to canceled so back button will return that to onActivityResult
        	 */
        	super.setResult(Activity.RESULT_CANCELED);
        	
    		Window window = getWindow();
        	window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);

        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	
            // Hardware volume keys control media volume while the ad is on screen.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        	
        	window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        	
    		/*
    		 * Get current size
    		 */
            Display display = getWindowManager().getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            // These sizes are only logged; the ad view is sized from SdkUtils instead.
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
           
        	window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            
            Logger.debug("AdActivity Window Size:("+screenWidth+","+screenHeight+")");

    		// This runs only when no orientation was requested yet. A preview orientation of 2
    		// locks the activity to landscape, and any other value locks it to portrait.
    		if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
    			if(PreviewSettings.getPreviewOrientation()==2) {
    				// USER_ variants exist from API 18 and SENSOR_ variants from API 9; older
    				// devices get the fixed constant.
    				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    				} else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    				} else {
    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    				}
    			} else {
    				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    				} else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    				} else {
    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    				}
    			}
    		}
    		        	
        	FrameLayout.LayoutParams lp;
        	
        	rootLayout = new FrameLayout(this);
        	rootLayout.setBackgroundColor(Color.BLACK);
        	
			// getExtras() is null when the intent has no extras, and the resulting exception
			// reaches the outer catch, which finishes the activity.
			adData = (AdData)getIntent().getExtras().getSerializable(AD_DATA_INTENT_EXTRA);
			
        	controller = new MraidBridge(PlacementType.INTERSTITIAL, this);
        	
			FrameLayout container = new FrameLayout(this);
        	
			final float scale = this.getResources().getDisplayMetrics().density;
			// The ad view fills the whole screen, centred in the container.
			int adWidth = SdkUtils.getScreenWidth();
			int adHeight = SdkUtils.getScreenHeight();
			
        	adView = new BillboardBannerView(this, adData, controller);
			adView.setLayoutParams(new FrameLayout.LayoutParams(adWidth, adHeight, Gravity.CENTER));
			container.addView(adView);
        	
        	// 50 dp in pixels; a density of 1.5 gives 75 px.
        	int buttonSize = (int)(scale*50);
        	
        	closeButton = new ImageView(this);
        	closeButton.setAdjustViewBounds(false);
            lp = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT | Gravity.TOP);
            closeButton.setImageDrawable(ResourceManager.loadCloseButton(this));
            closeButton.setOnClickListener(closeClickListener);
            closeButton.setVisibility(View.VISIBLE);
            // Added after the ad view, so the FrameLayout draws the close image on top of the ad.
            container.addView(closeButton, lp);
            rootLayout.addView(container);
			
			// The visible hit is sent once per created activity, after the views are built and
			// before the content view is set.
			TrackingQueue.enqueue(adData.getVisibleHitUrl());
        	controller.setIsAdVisible(true);
        	
			setContentView(rootLayout);
        	
			// Registered last, so if any earlier step throws, nothing is registered.
			registerReceiver(finishReceiver, new IntentFilter(FINISH_ACTIVITY_ACTION));        	
        	Logger.debug("AdActivity onCreate done");
		} catch (Throwable th) {
			Logger.debug("Exception while creating InterstitialAd activity",th);
			finish();
		}
	}

    @Override
    protected void onDestroy() {
    	Logger.debug("AdActivity onDestroy");
    	// controller stays null only if creating the bridge at the start of onCreate threw.
    	if(controller!=null) controller.setIsAdVisible(false);
    	super.onDestroy();
    }
	
    @Override
    protected void onPause() {
    	Logger.debug("AdActivity onPause");
        super.onPause();
    }
	
    @Override
    protected void onResume() {
    	Logger.debug("AdActivity onResume");
        super.onResume();
    }
	
    @Override
    public void openUrl(String url) {
    	if(SdkUtils.openUrlIntent(url)) {
    		// The click tracking hit is sent only when SdkUtils reports that the URL was opened.
    		TrackingQueue.enqueue(adData.getHitUrl(url));
    	}
    }
	
	public void setOrientationProperties(OrientationProperties newOrientationProperties) {
		// When orientation changes are disallowed, forceOrientation must be non-null. "portrait"
		// and "landscape" lock the orientation, while any other value, or an allowed change, falls
		// through to UNSPECIFIED.
		if (!newOrientationProperties.allowOrientationChange) {
			if (newOrientationProperties.forceOrientation.equals("portrait")) {
				setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return;
			} 
			if (newOrientationProperties.forceOrientation.equals("landscape")) {
				setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				return;
			}
		}

		setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void useCustomClose(final boolean useCustomClose) {
		// Posted with runOnUiThread because the image view may only be changed on the UI thread.
		this.runOnUiThread(new UpdateCloseButtonRunnable(this, useCustomClose));
	}

}
