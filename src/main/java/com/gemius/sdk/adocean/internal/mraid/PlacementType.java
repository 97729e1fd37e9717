package com.gemius.sdk.adocean.internal.mraid;

/**
 * Placement type of an MRAID ad.
 */
public enum PlacementType {
    /**
     * Reported to the creative as "inline".
     */
    BILLBOARD,
    /**
     * Reported to the creative as "interstitial".
     */
    INTERSTITIAL;
}
