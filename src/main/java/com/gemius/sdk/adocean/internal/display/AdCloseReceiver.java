package com.gemius.sdk.adocean.internal.display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gemius.sdk.adocean.internal.model.AdData;

/**
 * Finishes the {@link BaseAdActivity} when a broadcast carries the same {@link AdData} object the activity shows.
 */
final class AdCloseReceiver extends BroadcastReceiver {
    final BaseAdActivity activity;

    AdCloseReceiver(final BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AdData data = (AdData) intent.getExtras().get(BaseAdActivity.AD_DATA_INTENT_EXTRA);
        // Identity comparison, not equals: only the exact instance the activity holds closes it,
        // so another ad with equal data leaves this activity open.
        if (data == activity.adData) {
            activity.finish();
        }
    }
}
