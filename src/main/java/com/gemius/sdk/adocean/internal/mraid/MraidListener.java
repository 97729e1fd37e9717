package com.gemius.sdk.adocean.internal.mraid;

/**
 * Listening for important events from MRAID {@link MraidBridge bridge}.
 */
public interface MraidListener {

    /**
     * Handle "close" event from MRAID ads.
     */
    public void closeWidget();

    /**
     * Open the URL requested by the creative.
     *
     * @param url URL to open
     */
    public void openUrl(final String url);

    /**
     * Handle "useCustomClose" event from MRAID ads; show/hide close button.
     *
     * @param useCustomClose true if close button must be hidden
     */
    public void useCustomClose(final boolean useCustomClose);
}
