package com.gemius.sdk.adocean.internal.mraid;

/**
 * MRAID view state of an ad.
 */
public enum ViewState {
    /**
     * Ad is being initialized.
     */
    LOADING,
    /**
     * Ad is in the MRAID default state.
     */
    DEFAULT,
    /**
     * Ad is in the MRAID expanded state.
     */
    EXPANDED,
    /**
     * Ad is in the MRAID resized state.
     */
    RESIZED,
    /**
     * Ad is hidden, for example after it was closed.
     */
    HIDDEN;
}
