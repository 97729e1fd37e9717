package com.gemius.sdk.adocean.internal.billboard;

import android.view.View;

final class AdHideRunnable implements Runnable {
	final BillboardAd2 ad;

	AdHideRunnable(BillboardAd2 ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		ad.setVisibility(View.GONE);
	}
}
