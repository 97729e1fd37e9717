/*
 * Hands a caught load error to the ad's state listener, if set; request and load failures post it.
 */
package com.gemius.sdk.adocean.internal.billboard;

final class AdFailRunnable implements Runnable {
	private final Throwable error;

	final BaseBillboardAd ad;

	AdFailRunnable(BaseBillboardAd ad, Throwable error) {
		this.ad = ad;
		this.error = error;
	}

	@Override
	public final void run() {
		if(ad.adStateListener != null)
			ad.adStateListener.onFail(error);
	}
}
