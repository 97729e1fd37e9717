/*
 * Logs an exception that escapes the request thread and clears the ad's requestThread reference,
 * so it no longer points at that thread.
 */
package com.gemius.sdk.adocean.internal.billboard;

import com.gemius.sdk.adocean.internal.util.Logger;

final class AdRequestExceptionHandler implements Thread.UncaughtExceptionHandler {
	final BaseBillboardAd ad;

	AdRequestExceptionHandler(BaseBillboardAd ad) {
		this.ad = ad;
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		Logger.error("BillboardAd Exception in request thread", e);
		ad.requestThread = null;
	}
}
