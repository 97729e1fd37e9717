/*
 * Told of an ad's state: ready (true once a creative is loaded, false for an empty placement or a
 * rejected ad), a failed load, and the close of a full-screen ad.
 */
package com.gemius.sdk.adocean;

public interface AdStateListener {
	
	void onAdReady(boolean loaded);
	
	void onFail(Throwable error);
	
	void onAdClosed();
}
