/*
 * Ad formats that AdServerLoader maps from the server's format type.
 */
package com.gemius.sdk.adocean.internal.model;

public enum AdType {
	UNKNOWN, EMPTY, BILLBOARD, INTERSTITIAL
}
