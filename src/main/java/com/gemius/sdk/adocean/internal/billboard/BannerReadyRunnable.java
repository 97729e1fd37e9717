/*
 * Tells the banner's state listener, if set, that the ad is ready; posted after the HTML load
 * starts.
 */
package com.gemius.sdk.adocean.internal.billboard;

final class BannerReadyRunnable implements Runnable {
	final BillboardBannerView banner;

	BannerReadyRunnable(BillboardBannerView banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		if(banner.adStateListener != null)
			banner.adStateListener.onAdReady(true);
	}
}
