package com.gemius.sdk.adocean.internal.display;

/**
 * Shows or hides the activity's close button image with the given flag.
 */
final class CallbackRunnable implements Runnable {
    final BaseAdActivity activity;
    private final boolean finishNow;

    /**
     * Binds the activity and flag now so the update can run later, for example when posted to a
     * handler.
     */
    CallbackRunnable(BaseAdActivity activity, boolean finishNow) {
        this.activity = activity;
        this.finishNow = finishNow;
    }

    @Override
    public void run() {
        // The flag is passed through unchanged; what it means is decided by updateCloseButton.
        activity.updateCloseButton(finishNow);
    }
}
