package com.gemius.sdk.adocean.internal.billboard;

import android.view.View;

final class AdCloseRunnable implements Runnable {
	final BaseBillboardAd ad;

	AdCloseRunnable(BaseBillboardAd ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		if (ad.currentView != null)
			ad.removeView(ad.currentView);
		ad.currentView = null;
		ad.setVisibility(View.GONE);

		//Make sure that the MRAID bridge is notified
		if (ad.eventListener != null) { 
			ad.eventListener.onClosed();
			ad.eventListener.setIsAdVisible(false);
		}
		
		//Despite critical error, we attempt re-load after normal delay
		ad.startReloadTimer();
	}
}
