/*
 * Public entry point for interstitial ads. load() starts an AdRequestTask thread that fills
 * adData. open() either starts that load with openPending set or launches AdActivity with the ad
 * data. Opened ads go into the static runningAds map keyed by timestamp, so closeRunningAd, called
 * from the activity's finish(), can find the owner and post onAdClosed. Listener callbacks are
 * posted through handler, which is bound to the thread that constructed the instance.
 */
package com.gemius.sdk.adocean.internal.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.gemius.sdk.Config;
import com.gemius.sdk.adocean.AdActivity;
import com.gemius.sdk.adocean.AdStateListener;
import com.gemius.sdk.adocean.internal.model.AdData;
import com.gemius.sdk.adocean.internal.model.AdRequest;
import com.gemius.sdk.adocean.internal.model.AppContext;
import com.gemius.sdk.adocean.internal.network.TrackingQueue;
import com.gemius.sdk.adocean.internal.util.Logger;
import com.gemius.sdk.adocean.internal.util.SdkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAd {
	/**
	 * Static and overwritten by each constructor, so the newest instance's context sends every
	 * close broadcast and is the Activity used by open().
	 */
	private static Context context;
	private String placementId;
	AdData adData;
	AdRequest request = new AdRequest();
	boolean openPending;
	AdStateListener listener;
	/**
	 * Non-null while a request runs; load() will not start another until AdRequestTask or
	 * AdRequestExceptionHandler sets it back to null.
	 */
	Thread requestThread;
	Handler handler;
	private boolean supportsRichAds = true;
	
	/**
	 * Maps each opened ad's timestamp in milliseconds to the instance that opened it;
	 * closeRunningAd removes the entry.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Long, InterstitialAd> runningAds = 
			Collections.synchronizedMap(new HashMap<Long, InterstitialAd>());

    public InterstitialAd(Context context, String placementId) {
    	AppContext.context = context.getApplicationContext().getApplicationContext();
    	InterstitialAd.context = context;
		this.placementId = placementId;
		
		request.adId = this.placementId;
		requestThread = null;
		handler = new Handler();
		
        // Checked after the fields and the shared contexts are assigned; a null or empty id makes
        // the constructor throw IllegalArgumentException.
        if (placementId == null || placementId.length() == 0) {
            Logger.error("Placement id cannot be null or empty");
            throw new IllegalArgumentException(
            		"Placement id cannot be null or empty");
        }
		Logger.debug("InterstitialAd Publisher Id:"+this.placementId);
		
		// Do not request rich ads on old or low memory devices
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ||
				SdkUtils.getMemoryClass() <=16) {
			// With rich ads off, load() only logs a warning, so open() never gets an ad.
			supportsRichAds = false;
		}
    }
    
	/**
	 * Used when a response arrives but cannot be shown. It cancels a pending open, posts
	 * onAdReady(false) and drops adData so the next open() loads again.
	 */
	void reportLoadError(String message) {
		Logger.warn("Loading interstitial ad failed: "+
				message);
		openPending = false;
		if(listener!=null) {
			handler.post(new NotifyNotReady(this));
		}
		adData = null;
	}
	
	/**
	 * Used for exceptions and network problems. It posts onFail with the throwable but leaves
	 * adData as it is, so an ad that failed to open can be opened again.
	 */
	void reportLoadError(Throwable ex) {
		Logger.warn("Loading interstitial ad failed: "+
				ex.toString());
		openPending = false;
		if(listener!=null) {
			handler.post(new NotifyFailure(this, ex));
		}
	}

	/**
	 * Uses the static context, so an instance must have been constructed first. If no entry
	 * matches the ad's timestamp, that is only logged and no listener is notified.
	 */
	public static void closeRunningAd(AdData ad, boolean closed) {
		TrackingQueue.enqueue(ad.getCloseHitUrl());
		Intent intent = new Intent(BaseAdActivity.FINISH_ACTIVITY_ACTION);
		intent.putExtra(BaseAdActivity.AD_DATA_INTENT_EXTRA, ad);
		context.sendBroadcast(intent);
		InterstitialAd adFrame = runningAds.remove(ad.getTimestamp());
		if(adFrame==null) {
			Logger.debug("Cannot find InterstitialAd with running ad: "+
					ad.getTimestamp());
		} else {
			Logger.debug("Notify closing event to InterstitialAd with running ad: "+
					ad.getTimestamp());
			if(adFrame.listener!=null) {
				adFrame.handler.post(new NotifyClosed(adFrame));
			}
		}
	}
	
	public void close() {
		openPending = false;
		// Before a load completes, or after a failed one, there is no ad to close.
		if(adData!=null) closeRunningAd(adData, false);
	}

    public void load() {

 	if(!supportsRichAds) {
    	Logger.warn("Cannot request rich adds on low memory devices");
	} else if(requestThread==null) {
		// Cleared first, so an open() during the request starts no activity with an older ad.
		adData=null;
		requestThread = new Thread(new AdRequestTask(this));
		requestThread.setUncaughtExceptionHandler(new AdRequestExceptionHandler(this));
		requestThread.start();
	} else {
		Logger.warn("Request thread already running");
	}    }

    public void open() {
    	if(adData==null) {
    		openPending=true;
    		load();
    	} else {
    		openPending=false;
    		
    		AdData ad = adData;
    		try {
	    		// If context is not an Activity, the ClassCastException reaches the generic catch
	    		// and is reported through onFail.
	    		Activity currentActivity = (Activity)context;
	    		if(SdkUtils.isNetworkAvailable()) {
	    			// The timestamp must be set before the ad is put in the intent: the activity's
	    			// copy carries it back to closeRunningAd, which uses it as the runningAds key.
	    			ad.setTimestamp(System.currentTimeMillis());
	                if(Config.isLoggingEnabled()) {
	                	Log.v("GemiusSDK", "Opening full screen ad");
	                }
	                Intent intent = new Intent(currentActivity, AdActivity.class);
	                intent.putExtra(BaseAdActivity.AD_DATA_INTENT_EXTRA, ad);
	                currentActivity.startActivityForResult(intent, 0);
	    			runningAds.put(ad.getTimestamp(), this);
	    		} else {
	    			reportLoadError(new RuntimeException(
	    					"Cannot open full screen ad. No network available."));
	    		} 
    		} catch (ActivityNotFoundException ex) {
    			reportLoadError(ex);
            	Logger.error("Cannot open full screen ad - activity com.gemius.sdk.adocean.AdActivity "+
            			"has to be declared in AndroidManifest.xml");
    		} catch (Exception ex) {
    			reportLoadError(ex);
            	Logger.error("Unknown exception while opening full screen ad", ex);
    		}
    	}
    }

    public void setAdStateListener(AdStateListener listener) {
    	this.listener = listener;
    }

    public void setClusterVariables(Map<String, List<Integer>> clusterVariables) {
    	request.setClusterVariables(clusterVariables);
    }

    public void setCustomRequestParam(String paramName, String paramValue) {
    	request.addParam(paramName, paramValue);
    }

    public void setKeywords(List<String> keywords) {
    	request.setKeywords(keywords);
    }

    public void setNumericalVariables(Map<String, Double[]> numericalVariables) {
    	request.setNumericalVariables(numericalVariables);
    }
}
