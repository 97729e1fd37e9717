/*
 * Serializable holder for one parsed ad: its code, type, size, rank, timestamp and the hit URLs to
 * call on load, visibility, close and open. AdServerLoader fills it through the setters. getHitUrl
 * then picks the open-hit URL by the scheme of the URL being opened, falling back to the default
 * one.
 */
package com.gemius.sdk.adocean.internal.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public final class AdData implements Serializable {
	
	private String code;
	private long timestamp;
	
	private AdType type;
	private int rank;
	private int width;
	private int height;
	
	private String loadedHitUrl;
	private String visibleHitUrl;
	private String closeHitUrl;
	private String defaultHitUrl;
	/**
	 * Map from URL scheme to hit URL, created on the first putHitUrl call; a repeated scheme
	 * replaces the earlier URL.
	 */
	private Map<String, String> hitUrlsByScheme;
	/**
	 * Seconds until the billboard reloads; the ad's owner gives its own interval as the default.
	 */
	private int reloadInterval;
	
	public final String getCode() {
		return code;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}
	
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public final int getRank() {
		return rank;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final AdType getType() {
		return type;
	}
	
	public final void setRank(int rank) {
		this.rank = rank;
	}
	
	public final void setWidth(int width) {
		this.width = width;
	}
	
	public final void setHeight(int height) {
		this.height = height;
	}
	
	public final void setVisibleHitUrl(String visibleHitUrl) {
		this.visibleHitUrl = visibleHitUrl;
	}
	
	public final void setCloseHitUrl(String closeHitUrl) {
		this.closeHitUrl = closeHitUrl;
	}
	
	public final void setDefaultHitUrl(String defaultHitUrl) {
		this.defaultHitUrl = defaultHitUrl;
	}
	
	public final void setLoadedHitUrl(String loadedHitUrl) {
		this.loadedHitUrl = loadedHitUrl;
	}
	
	public final void setType(AdType type) {
		this.type = type;
	}
	
	public final void setCode(String code) {
		this.code = code;
	}
	
	public final String getVisibleHitUrl() {
		return visibleHitUrl;
	}
	
	public final String getCloseHitUrl() {
		return closeHitUrl;
	}
	
	public final String getLoadedHitUrl() {
		return loadedHitUrl;
	}
	
	public final void putHitUrl(String scheme, String onOpenHitUrl) {
		if (hitUrlsByScheme == null) {
			hitUrlsByScheme = new HashMap<>();
		}
		
		hitUrlsByScheme.put(scheme, onOpenHitUrl);
	}
	
	public final int getReloadInterval() {
		return reloadInterval;
	}
	
	public final void setDefaultReloadInterval(int seconds) {
		if (reloadInterval <= 0) {
			reloadInterval = seconds;
		}
	}
	
	public final String getHitUrl(String url) {
		
		String scheme = null;
		
		try {
			scheme = URI.create(url).getScheme();
		} catch (Exception ignored) {
		}
		
		scheme = (scheme == null) ? "http" : scheme;
		
		String urlForScheme = (hitUrlsByScheme != null) ?
				hitUrlsByScheme.get(scheme) :
				null;
		
		return (urlForScheme == null) ?
				defaultHitUrl :
				urlForScheme;
	}
	
	/**
	 * Two ads are equal when their type and code match. A null type or a non-AdData argument ends
	 * in a caught exception and yields false.
	 */
	@Override
	public final boolean equals(Object o) {
		boolean result = false;
		
		if (o != null) {
			try {
				AdData item = (AdData) o;
				
				result = type.equals(item.type) && TextUtils.equals(code, item.code);
			} catch (Exception e) {
				result = false;
			}
		}
		
		return result;
	}
}
