package com.gemius.sdk.adocean.internal.mraid;

/**
 * @see MraidBridge#getOrientationProperties()
 */
public final class OrientationProperties {
    final MraidBridge bridge;
    /**
     * Specifies whether the {@link PlacementType#INTERSTITIAL} ad can change device orientation.
     */
    public boolean allowOrientationChange;
    /**
     * Specifies the orientation in which the interstitial will be locked; "none" by default.
     */
    public String forceOrientation = "none";

    /**
     * The constructor arguments replace the field's "none" default, so a null forceOrientation
     * stays null.
     */
    public OrientationProperties(final MraidBridge bridge, final boolean allowOrientationChange, final String forceOrientation) {
        this.bridge = bridge;
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }
}
