package com.gemius.sdk.adocean.internal.billboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gemius.sdk.adocean.AdStateListener;
import com.gemius.sdk.adocean.internal.model.AdData;
import com.gemius.sdk.adocean.internal.model.AdRequest;
import com.gemius.sdk.adocean.internal.model.AppContext;
import com.gemius.sdk.adocean.internal.mraid.MraidBridge;
import com.gemius.sdk.adocean.internal.mraid.MraidListener;
import com.gemius.sdk.adocean.internal.mraid.OrientationProperties;
import com.gemius.sdk.adocean.internal.mraid.PlacementType;
import com.gemius.sdk.adocean.internal.network.TrackingQueue;
import com.gemius.sdk.adocean.internal.util.Logger;
import com.gemius.sdk.adocean.internal.util.SdkUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaseBillboardAd extends FrameLayout implements MraidListener {
	private final String logTag = "BillboardAd";

	private String placementId;
	private boolean highResAllowed = true;

	AdData adResponse;
	Context context;
	MraidBridge eventListener;
	private BroadcastReceiver screenReceiver;
	private Timer reloadTimer;
	private int reloadInterval;
	boolean adVisible;
	AdStateListener adStateListener;

	AdRequest requestParams = new AdRequest();
	String layoutWidth;
	String layoutHeight;

	Thread requestThread;
	BillboardBannerView currentView;
	BillboardBannerView pendingView;
	final Runnable loadRunnable = new AdLoadRunnable(this);

	Handler handler = new Handler();	

	
	public void setAdStateListener(AdStateListener l) {
		adStateListener = l;
	}
	
	public void setOrientationProperties(OrientationProperties p) {
		//	Ignore, not implemented in billboard
	}
			
	/**
	 * Sets placement id
	 * @param id new placement id
	 */
	public void setPlacementId(String id) {
		if(TextUtils.isEmpty(id))
			throw new IllegalArgumentException("Placement id cannot be null nor empty");
		
		placementId = id; 
		requestParams.adId = placementId;
	}
		
	/**
	 * Sets keywords
	 * @param keywords string collection
	 */
	public void setKeywords(List<String> keywords) {
		requestParams.setKeywords(keywords);
	}
	
	/**
	 * Set custom cluster variables.
	 * This method set cluster variables. Any previously set custom cluster variables are cleared.
	 * @param variables map containing cluster name and its cluster indexes; if null the variables are not used
	 */
	public void setClusterVariables(final Map<String, List<Integer>> variables) {
		requestParams.setClusterVariables(variables);
	}

	/**
	 * Sets a custom request parameter
	 * @param name parameter name
	 * @param value parameter value
	 */
	public void setCustomRequestParam(String name, String value) {
		requestParams.addParam(name, value);
	}
	
	/**
	 * Set custom numerical variables.
	 * This method set numerical variables. Any previously set numerical variables are cleared.
	 * @param variables map containing variable name and value; if null the variables are not used
	 */
	public void setNumericalVariables(Map<String, Number> variables) {
		requestParams.setNumericalVariables(variables);
    }
	
	/**
	 * @param seconds reload interval in seconds
	 */
	public void setReloadInterval(int seconds) {
		reloadInterval = seconds;
	}	

	public BaseBillboardAd(Context context) {
		super(context);
		init(context);
	}

	public BaseBillboardAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		readLayoutSize(attrs);
		init(context);
	}

	public BaseBillboardAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readLayoutSize(attrs);
		init(context);
	}

	public BaseBillboardAd(Context context, String placementId) {
		super(context);
		setPlacementId(placementId);
		init(context);
	}
	
	private void readLayoutSize(AttributeSet attrs) {
		if(attrs != null) {
			String widthSpec = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
			String heightSpec = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
			Logger.debug(logTag + " requested layout size: " + widthSpec + " , " + heightSpec);
			layoutWidth = widthSpec;
			layoutHeight = heightSpec;
		}
	}
	
	private void init(Context context) {
		this.context = context;
		setVisibility(GONE);
		reloadInterval = 30;
		AppContext.context = context.getApplicationContext().getApplicationContext();
		eventListener = new MraidBridge(PlacementType.BILLBOARD, this);
		// Registered while attached to a window, in onAttachedToWindow.
		screenReceiver = new ScreenStateReceiver(this);
        
        //	On low memory devices we don't try to request rich ads.
		highResAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && SdkUtils.getMemoryClass() > 16;
	}

	/**
	 * This function is to be called when we need to show an error and close the ad in a single step.
	 * @param err error message
	 */
	void onLoadFailed(String err) {
		Logger.warn(logTag + " - loading ad failed: " + err);
		scheduleClose();
		handler.post(new AdReadyRunnable(this));
	}

	private void unregisterScreenReceiver() {
		try {
			context.unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			Logger.error(logTag + " Failed to unregister screen state broadcast receiver (never registered).");
		} 		
	}

	/**
	 * Starts a background request for a new ad, unless one is already running.
	 */
	public void load() {
		//	If there's no placement id we will not try to request ad
		if(TextUtils.isEmpty(placementId)) {
			Logger.debug(logTag + " - placement id not set, skipping load");
			return;
		}
		
		//	If current devices is not capable of rich presentation, we won't try to request rich ad
		if(!highResAllowed) {
			Logger.warn("Cannot request rich adds on low memory devices");
			return;
		}
		
		Logger.debug(logTag + " load content");

		//	We don't allow parallel requests.
		//	We do not produce an error here. User may assume that previous
		//	request did not finish (either by failure or timing out) and consider calling load again
		if (requestThread == null) {            
			requestThread = new Thread(new AdRequestRunnable(this));
			requestThread.setUncaughtExceptionHandler(new AdRequestExceptionHandler(this));
			requestThread.start();
		}
	}

	final void cancelReloadTimer() {
		if (reloadTimer != null) {
			try {
				Logger.debug(logTag + " cancel reload timer");
				reloadTimer.cancel();
				reloadTimer = null;
			} catch (Exception ce) {
				Logger.error(logTag + " unable to cancel mReloadTimer", ce);
			}
		}
	}

	final void refreshAd() {
		Logger.debug(logTag + " response: " + adResponse);
		if (adResponse != null && adResponse.getReloadInterval() > 0) {
			startReloadTimer();
		} else {
			if (adResponse != null && currentView != null) {
				//No need to reload here because ad already contains info about reload and it was <= 0.
				return;
			}
			load();
		}
	}

	final void startReloadTimer() {
		Logger.debug(logTag + " start reload timer");
		if (reloadTimer != null) {
			reloadTimer.cancel();
			reloadTimer = null;
		}
		//	Take reload interval either from ad response or this ad's interval property.
		//	If the ad's interval is not positive, we use fixed default of 30 seconds interval.
		int sec = 0;
		if (adResponse != null) {
			adResponse.setDefaultReloadInterval(reloadInterval);
			if (adResponse.getReloadInterval() > 0)
				sec = adResponse.getReloadInterval();
			else
				return;
		} else {
			if(reloadInterval > 0)
				sec = reloadInterval;
		}
		if(sec == 0)
			sec = 30;
		
		//Calculate timer parameters
		sec *= 1000;
		reloadTimer = new Timer();
		Logger.debug(logTag+" set timer: " + sec);

		//Set up timer to reload add after given period
		TimerTask tt = new ScheduledTask(this);
		reloadTimer.schedule(tt, sec);
	}

	final void scheduleClose() {
		handler.post(new AdCloseRunnable(this));
	}

	final void loadNextAd() {
		Logger.debug(logTag + " load next ad");
		load();
	}

	/*************************************************** MRAID implementation ******************************************************************/

	@Override
	public void openUrl(String url) {
		if (SdkUtils.openUrlIntent(url))
			TrackingQueue.enqueue(adResponse.getHitUrl(url));
	}

	@Override
	public void closeWidget() {
		unregisterScreenReceiver();
		TrackingQueue.enqueue(adResponse.getCloseHitUrl());
		handler.post(new AdHideRunnable(this));
	}

	@Override
	public void useCustomClose(boolean p) {
		//	Ignore
	}

	/****************************************************** Life cycle ******************************************************/
	@Override
	protected void finalize() throws Throwable{
		unregisterScreenReceiver();
		super.finalize();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterScreenReceiver();
		eventListener.setIsAdVisible(false);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			adVisible = true;
			refreshAd();
		} else {
			adVisible = false;
			cancelReloadTimer();
		}
	}	
}
