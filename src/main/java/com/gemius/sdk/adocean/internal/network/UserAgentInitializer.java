/*
 * Runs on the main thread to build the user agent, then wakes every thread waiting on
 * userAgentLock.
 */
package com.gemius.sdk.adocean.internal.network;

final class UserAgentInitializer implements Runnable {

	@Override
	public void run() {
		synchronized (UserAgentProvider.userAgentLock) {
			UserAgentProvider.buildUserAgent();
			UserAgentProvider.userAgentLock.notifyAll();
		}
	}

}
