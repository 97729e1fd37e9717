/*
 * Runs one ad request off the main thread for an InterstitialAd. It fetches the ad data and sends
 * the loaded tracking hit. It then either reports the ad as ready, opening it if open() came
 * first, or reports an error. Listener callbacks are posted to the owner's handler, and
 * requestThread is cleared at the end so load() can start another request.
 */
package com.gemius.sdk.adocean.internal.display;

import android.text.TextUtils;

import com.gemius.sdk.adocean.internal.model.AdData;
import com.gemius.sdk.adocean.internal.model.AdType;
import com.gemius.sdk.adocean.internal.network.AdLoader;
import com.gemius.sdk.adocean.internal.network.AdServerLoader;
import com.gemius.sdk.adocean.internal.network.TrackingQueue;
import com.gemius.sdk.adocean.internal.util.Logger;

final class AdRequestTask implements Runnable {

	final InterstitialAd owner;

	AdRequestTask(InterstitialAd interstitialAd) {
		this.owner = interstitialAd;
	}

	@Override
	public void run() {
		Logger.debug("starting request thread");
		try {
			AdLoader loader = new AdServerLoader();
			owner.adData = (AdData) loader.request(owner.request);
			if(owner.adData!=null) {
    			TrackingQueue.enqueue(owner.adData.getLoadedHitUrl());
    			
    			if(owner.adData.getType()==AdType.INTERSTITIAL) {
    				String html = owner.adData.getCode();
    				if(html==null || TextUtils.isEmpty(html.trim())) {
    					owner.reportLoadError("Received empty ad");
    				} else { 
        	        	if(owner.listener!=null) {
        	        		owner.handler.post(new NotifyReady(owner));
        	        	}
        	        	// open() sets openPending when it is called before any ad data exists, and
        	        	// that deferred open runs here on the request thread.
        	        	if(owner.openPending) owner.open();
    				}
	            } else {
	            	if(owner.adData.getType()==AdType.EMPTY) {
	    				owner.reportLoadError("Received empty placement");	            		
	    			} else {
	    				owner.reportLoadError("Loaded ad is not an interstitial");
	    			}
                }
			} else {
				// A null result goes through the Throwable overload, so listeners get onFail
				// rather than onAdReady(false).
				owner.reportLoadError(new RuntimeException("Empty server response. Is placementId correct?"));
			}
        } catch(Throwable th) {
        	owner.reportLoadError(th);
        }
		Logger.debug("finishing ad request thread");
		owner.requestThread = null;
	}

}
