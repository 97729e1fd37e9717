/*
 * Posted to the owner's handler to call onAdClosed on the listener as read at run time.
 */
package com.gemius.sdk.adocean.internal.display;

final class NotifyClosed implements Runnable {

	final InterstitialAd owner;

	NotifyClosed(InterstitialAd interstitialAd) {
		this.owner = interstitialAd;
	}

	@Override
	public void run() {
		owner.listener.onAdClosed();
	}

}
