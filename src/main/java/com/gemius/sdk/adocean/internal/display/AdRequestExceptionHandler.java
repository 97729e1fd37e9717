/*
 * Logs any throwable that escapes the ad request thread and clears the owner's requestThread, so a
 * later load() call can start a new request.
 */
package com.gemius.sdk.adocean.internal.display;

import com.gemius.sdk.adocean.internal.util.Logger;

final class AdRequestExceptionHandler implements Thread.UncaughtExceptionHandler {

	final InterstitialAd owner;

	AdRequestExceptionHandler(InterstitialAd interstitialAd) {
		this.owner = interstitialAd;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.error("Handling exception in ad request thread",ex);
		owner.requestThread = null;
	}

}
