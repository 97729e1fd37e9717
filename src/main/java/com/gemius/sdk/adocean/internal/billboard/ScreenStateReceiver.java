/*
 * Pauses and resumes billboard reloading around screen sleep: on screen off it cancels the reload
 * timer, and on user unlock it refreshes the ad, each only while the ad is marked visible.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gemius.sdk.adocean.internal.util.Logger;

final class ScreenStateReceiver extends BroadcastReceiver {
	final BaseBillboardAd ad;

	ScreenStateReceiver(BaseBillboardAd ad) {
		this.ad = ad;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		//	Disable reloads when the screen turns off.
		//	Then resume reloading on unlock, if currently loaded ad is still visible.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			if (ad.adVisible) {
				Logger.debug("BillboardAd Screen sleep with ad in foreground, disable refresh");
				ad.cancelReloadTimer();
			} else {
				Logger.debug("BillboardAd Screen sleep but ad in background; refresh should already be disabled");
			}
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			// Other actions, such as screen on without unlock, fall through with no effect; only
			// the unlock resumes reloading.
			if (ad.adVisible) {
				ad.refreshAd();
				Logger.debug("BillboardAd Screen wake / ad in foreground, reset refresh");
			} else {
				Logger.debug("BillboardAd Screen wake but ad in background; don't enable refresh");
			}
		}

	}
}
