package com.gemius.sdk.adocean.internal.display;

/**
 * Runs the activity's close routine with the given flag.
 */
final class CallbackRunnable implements Runnable {
    final AdActivity2 activity;
    private final boolean finishNow;

    /**
     * Binds the activity and flag now so the close can run later, for example when posted to a
     * handler.
     */
    CallbackRunnable(AdActivity2 activity, boolean finishNow) {
        this.activity = activity;
        this.finishNow = finishNow;
    }

    @Override
    public void run() {
        // The flag is passed through unchanged; what it means is decided by closeActivity.
        activity.closeActivity(finishNow);
    }
}
