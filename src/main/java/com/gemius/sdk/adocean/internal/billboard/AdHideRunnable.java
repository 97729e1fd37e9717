/*
 * Hides the billboard container by setting it GONE, leaving its current view and listeners
 * untouched.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.view.View;

final class AdHideRunnable implements Runnable {
	final BaseBillboardAd ad;

	AdHideRunnable(BaseBillboardAd ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		ad.setVisibility(View.GONE);
	}
}
