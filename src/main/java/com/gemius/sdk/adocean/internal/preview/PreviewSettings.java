/*
 * Preview overrides for the ad request URL, the billboard size and the interstitial orientation.
 * Nothing sets them, so requests and layouts use their normal values.
 */
package com.gemius.sdk.adocean.internal.preview;

public final class PreviewSettings {
	
	private static String previewRequestUrl;
	private static String previewWidth;
	private static String previewHeight;
	private static int previewOrientation;
	
	public static String getPreviewRequestUrl() {
		return previewRequestUrl;
	}
	
	public static String getPreviewWidth() {
		return previewWidth;
	}
	
	public static String getPreviewHeight() {
		return previewHeight;
	}
	
	public static int getPreviewOrientation() {
		return previewOrientation;
	}
}
