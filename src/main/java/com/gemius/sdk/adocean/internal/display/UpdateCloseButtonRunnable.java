package com.gemius.sdk.adocean.internal.display;

/**
 * Shows or hides the activity's close button image with the given flag.
 */
final class UpdateCloseButtonRunnable implements Runnable {
    final BaseAdActivity activity;
    private final boolean useCustomClose;

    /**
     * Binds the activity and flag now so the update can run later, for example when posted to a
     * handler.
     */
    UpdateCloseButtonRunnable(BaseAdActivity activity, boolean useCustomClose) {
        this.activity = activity;
        this.useCustomClose = useCustomClose;
    }

    @Override
    public void run() {
        // The flag is passed through unchanged; what it means is decided by updateCloseButton.
        activity.updateCloseButton(useCustomClose);
    }
}
