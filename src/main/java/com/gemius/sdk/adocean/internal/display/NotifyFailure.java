/*
 * Posted to the owner's handler to pass the stored throwable to onFail on the listener read at run
 * time.
 */
package com.gemius.sdk.adocean.internal.display;

final class NotifyFailure implements Runnable {

	final InterstitialAd owner;
	private final Throwable ex;

	NotifyFailure(InterstitialAd interstitialAd, Throwable ex) {
		this.owner = interstitialAd;
		this.ex = ex;
	}

	@Override
	public void run() {
	   	owner.listener.onFail(ex);
	}
}
