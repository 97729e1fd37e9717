package com.gemius.sdk.adocean.internal.billboard;

final class AdReadyRunnable implements Runnable {
	final BillboardAd2 ad;

	AdReadyRunnable(BillboardAd2 ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		if(ad.adStateListener != null)
			ad.adStateListener.onAdReady(false);
	}
}
