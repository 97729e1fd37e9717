/*
 * One tracking URL and the number of times sending it has failed.
 */
package com.gemius.sdk.adocean.internal.network;

public final class TrackingHit {
	public int retryCount = 0;
	public String url;
	
    TrackingHit(String url) {
    	this.url=url;
    }

}
