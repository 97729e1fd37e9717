/*
 * Timer task that, on each run on the Timer's thread, asks its BaseBillboardAd target to load the
 * next ad.
 */
package com.gemius.sdk.adocean.internal.billboard;

import java.util.TimerTask;

final class ScheduledTask extends TimerTask {
	
	private final BaseBillboardAd target;
	
	public ScheduledTask(BaseBillboardAd target) {
		this.target = target;
	}
	
	@Override
	public final void run() {
		target.loadNextAd();
	}
	
}
