/*
 * Posted to the owner's handler to call onAdReady(false) when a load produced no ad that can be
 * shown.
 */
package com.gemius.sdk.adocean.internal.display;

final class NotifyNotReady implements Runnable {

	final InterstitialAd owner;

	NotifyNotReady(InterstitialAd interstitialAd) {
		this.owner =interstitialAd;
	}

	@Override
	public void run() {
		owner.listener.onAdReady(false);
	}

}
