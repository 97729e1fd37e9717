package com.gemius.sdk.adocean.internal.billboard;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gemius.sdk.adocean.internal.model.AdType;
import com.gemius.sdk.adocean.internal.network.TrackingQueue;
import com.gemius.sdk.adocean.internal.util.Logger;

final class AdLoadRunnable implements Runnable {
	final BaseBillboardAd ad;

	AdLoadRunnable(BaseBillboardAd ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		try {
			//Check for content - make sure it actually can produce a view of it
			if (ad.adResponse.getType() == AdType.BILLBOARD) {
				String code = ad.adResponse.getCode();
				if(code == null || TextUtils.isEmpty(code.trim())) {
					ad.onLoadFailed("Received empty ad");
					return;
				}
	
				ad.setVisibility(View.VISIBLE);
				
				//	Create new banner. It will load it's own contents.
				if(ad.layoutWidth != null && ad.layoutHeight != null)
					ad.pendingView = new BillboardBannerView(ad.context, ad.adResponse, ad.eventListener, ad.layoutWidth, ad.layoutHeight);
				else
					ad.pendingView = new BillboardBannerView(ad.context, ad.adResponse, ad.eventListener);
				ad.pendingView.adStateListener = ad.adStateListener;
				
				//	Create new layout to fit the view
				ViewGroup.LayoutParams p = ad.pendingView.getLayoutParams();
				FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(p.width, p.height, Gravity.CENTER);
	
				//	Add banner into the layout
				ad.addView(ad.pendingView, newParams);
	
				//	Throw away old view
				if(ad.currentView != null) {
					ad.removeView(ad.currentView);
				}
				ad.currentView = ad.pendingView;
	
				TrackingQueue.enqueue(ad.adResponse.getVisibleHitUrl());
				
				//Notify MRAID bridge that the ad became visible
				ad.eventListener.setIsAdVisible(true);
			} else if (ad.adResponse.getType() == AdType.EMPTY) {
				ad.onLoadFailed("Received empty placement");
			} else {
				ad.onLoadFailed("Loaded ad is not a billboard");
			}
			ad.startReloadTimer();
		} catch (Exception e) {
			Logger.warn("BillboardAd - loading ad failed: " + e.toString());
			ad.scheduleClose();
			ad.handler.post(new AdFailRunnable(ad, e));
		}
	}
}
