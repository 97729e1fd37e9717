/*
 * Runs on the request thread: fetches an ad with the ad's request parameters, stores it in
 * adResponse, posts the load step to the ad's handler and queues the loaded tracking hit. A null
 * response or any thrown error instead schedules a close and posts a failure report.
 */
package com.gemius.sdk.adocean.internal.billboard;

import com.gemius.sdk.adocean.internal.model.AdData;
import com.gemius.sdk.adocean.internal.network.AdLoader;
import com.gemius.sdk.adocean.internal.network.AdServerLoader;
import com.gemius.sdk.adocean.internal.network.TrackingQueue;
import com.gemius.sdk.adocean.internal.util.Logger;

final class AdRequestRunnable implements Runnable {
	final BaseBillboardAd ad;

	AdRequestRunnable(BaseBillboardAd ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		Logger.debug("BillboardAd starting request thread");
		AdLoader loader = new AdServerLoader();
		try{
			ad.adResponse = (AdData) loader.request(ad.requestParams);
			if (ad.adResponse != null) {
				Logger.debug("BillboardAd response received");

				ad.handler.post(ad.loadRunnable);

				TrackingQueue.enqueue(ad.adResponse.getLoadedHitUrl());
			} else {
				Throwable e = new RuntimeException("Empty server response. Is placementId correct?");
				Logger.warn("BillboardAd - loading ad failed: " + e.toString());
				ad.scheduleClose();
				ad.handler.post(new AdFailRunnable(ad, e));
			}

		} catch (Throwable e) {
			Logger.warn("BillboardAd - loading ad failed: " + e.toString());
			ad.scheduleClose();
			ad.handler.post(new AdFailRunnable(ad, e));
		}

		// Reached on success and failure alike, since the catch does not return.
		ad.requestThread = null;
		Logger.debug("BillboardAd finishing request thread");
	}
}
