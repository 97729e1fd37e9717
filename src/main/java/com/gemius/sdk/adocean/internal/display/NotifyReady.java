/*
 * Posted by the request thread to the owner's handler to call onAdReady(true) on the listener.
 */
package com.gemius.sdk.adocean.internal.display;

final class NotifyReady implements Runnable {

	final InterstitialAd owner;

	NotifyReady(InterstitialAd interstitialAd) {
		this.owner = interstitialAd;
	}

	@Override
	public void run() {
		owner.listener.onAdReady(true);
	}

}
