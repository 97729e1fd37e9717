/*
 * Builds the ad request URL from the preview settings or the emitter host, plus custom parameters.
 * Callers first fill customParams through addParam, setKeywords, setNumericalVariables and
 * setClusterVariables, which all funnel into putParam. Then AdLoader calls buildUrl. Empty values
 * remove a key, and the "key" entry is handled apart from the others so the keyword list is
 * appended verbatim.
 */
package com.gemius.sdk.adocean.internal.model;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.gemius.sdk.adocean.AdOceanConfig;
import com.gemius.sdk.adocean.internal.preview.PreviewSettings;
import com.gemius.sdk.adocean.internal.util.Logger;
import com.gemius.sdk.adocean.internal.util.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object represents ad request
 */
public final class AdRequest {
	
	/**
	 * Appended as "&id=" + adId without encoding; a null adId yields the text "id=null".
	 */
	public String adId;
	
	/**
	 * Created lazily on the first putParam call, so it stays null until a parameter is set.
	 */
	private HashMap<String, String> customParams;
	
	/**
	 * Only addParam checks these; setKeywords writes "key" directly, and "id" comes from adId.
	 */
	final ArrayList<String> reservedKeys = new ArrayList<>(
			Arrays.asList("id", "key")
	);
	
	/**
	 * Rejects an empty key, deletes the key on an empty value, and otherwise stores or replaces
	 * the value.
	 */
	private void putParam(String key, String value) {
		
		if (customParams == null) {
			customParams = new HashMap<>();
		}
		
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException("custom request parameter key is null or empty");
		} else if (TextUtils.isEmpty(value)) {
			if (customParams.containsKey(key)) {
				customParams.remove(key);
			}
		} else {
			customParams.put(key, value);
		}
	}
	
	/**
	 * Returns null when neither a preview URL nor an emitter host is configured, which AdLoader
	 * reports as an error.
	 */
	public final String buildUrl() {
		String url = null;
		String keywordsParam = null;
		
		// A preview URL replaces the whole build; only its first matching timestamp token form
		// (upper- then lower-case) is substituted.
		if (PreviewSettings.getPreviewRequestUrl() != null) {
			url = PreviewSettings.getPreviewRequestUrl();
			long timestamp = System.currentTimeMillis();
			if (url.contains("[TIMESTAMP]")) {
				url = url.replace("[TIMESTAMP]", String.valueOf(timestamp));
			} else if (url.contains("[timestamp]")) {
				url = url.replace("[timestamp]", String.valueOf(timestamp));
			}
		} else {
			if (AdOceanConfig.getEmitterHost() != null) {
				long timestamp = System.currentTimeMillis();
				String emitterHost = AdOceanConfig.getEmitterHost();
				if (!emitterHost.endsWith("/"))
					emitterHost += "/";
				Uri.Builder builder = Uri.parse(emitterHost + "_" + timestamp + "/ad.js").buildUpon();
				boolean containXtag = false, containYtag = false;
				
				if (customParams != null) {
					for (Map.Entry<String, String> entry : customParams.entrySet()) {
						// Keywords bypass Uri.Builder so their already-encoded commas are not
						// encoded again; they are appended after the id below.
						if (entry.getKey().equals("key")) {
							keywordsParam = "&key=" + entry.getValue();
						} else {
							builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
						}
						if (entry.getKey().equals("x")) {
							containXtag = true;
						} else if (entry.getKey().equals("y")) {
							containYtag = true;
						}
					}
				}
				// Screen width in dp is added only when the caller did not supply an explicit x.
				if (!containXtag) {
					builder.appendQueryParameter("x", String.valueOf(SdkUtils.getScreenWidthDp()));
				}
				if (!containYtag) {
					// Height is converted from pixels to dp with the system density; for example
					// 1920 px at density 3.0 gives y=640.
					builder.appendQueryParameter("y", String.valueOf((int) (SdkUtils.getScreenHeight() / Resources.getSystem().getDisplayMetrics().density)));
				}
				StringBuilder urlBuilder = new StringBuilder(builder.build().toString());
				urlBuilder.append("&id=" + adId);
				if (keywordsParam != null) {
					urlBuilder.append(keywordsParam);
				}
				// Fixed flags always close the query, after id and keywords.
				urlBuilder.append("&aousetimestamp=1&aocodetype=5000&aoissdkmobile=1");
				url = urlBuilder.toString();
			}
		}
		
		return url;
	}
	
	/**
	 * Reserved keys are silently ignored; the value is stored raw, since buildUrl encodes it.
	 */
	public final void addParam(String key, String value) {
		
		if (!reservedKeys.contains(key)) {
			putParam(key, value);
		}
	}
	
	/**
	 * Each keyword is URL-encoded and joined by commas; for example ["a b","c"] becomes "a+b,c".
	 * An empty list stores "", which removes the key.
	 */
	public final void setKeywords(List keywords) {
		if (keywords == null)
			throw new IllegalArgumentException("setKeywords - null parameter");
		
		StringBuilder keywordsBuilder = new StringBuilder();
		
		for (String keyword : (List<String>) keywords) {
			try {
				keywordsBuilder.append(URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Logger.warn(keyword + " is not supported encode UTF-8");
				keywordsBuilder.append(keyword);
			}
			keywordsBuilder.append(",");
		}
		String keywordString = keywordsBuilder.toString();
		
		if (keywordString.endsWith(",")) {
			keywordString = keywordString.substring(0, keywordString.length() - 1);
		}
		
		putParam("key", keywordString);
	}
	
	/**
	 * Values are stored as their String.valueOf form under the caller's key, without the
	 * reserved-key check.
	 */
	public final void setNumericalVariables(Map values) {
		if (values == null)
			throw new IllegalArgumentException("setNumericalVariables - null parameter");
		
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) values).entrySet()) {
			putParam(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}
	
	/**
	 * Each positive index i sets bit i-1 in ADD_, and each other index sets bit |i|-1 in REM_. For
	 * example [1,3,-2] gives ADD_=5.0 and REM_=2.0. An index of 0 adds 0.5 to REM_.
	 */
	public final void setClusterVariables(Map values) {
		if (values == null)
			throw new IllegalArgumentException("setClusterVariables - null parameter");
		
		for (Map.Entry<String, List<Integer>> entry : ((Map<String, List<Integer>>) values).entrySet()) {
			Double addValue = 0.0;
			Double remValue = 0.0;
			
			for (Integer index : entry.getValue()) {
				if (index > 0) {
					addValue += Math.pow(2, index - 1);
				} else {
					remValue += Math.pow(2, Math.abs(index) - 1);
				}
			}
			
			putParam("ADD_" + entry.getKey(), String.valueOf(addValue));
			putParam("REM_" + entry.getKey(), String.valueOf(remValue));
		}
	}
}
