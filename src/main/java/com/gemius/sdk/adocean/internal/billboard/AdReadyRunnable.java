/*
 * Reports readiness to the ad's state listener, if set, passing false; the banner's own ready
 * report passes true.
 */
package com.gemius.sdk.adocean.internal.billboard;

final class AdReadyRunnable implements Runnable {
	final BaseBillboardAd ad;

	AdReadyRunnable(BaseBillboardAd ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		if(ad.adStateListener != null)
			ad.adStateListener.onAdReady(false);
	}
}
