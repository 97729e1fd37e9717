/*
 * Parses the ad server's JSON body, an object with an "ads" array, into one AdData. Each array
 * entry writes into the same AdData, so fields from later entries replace earlier ones. A missing
 * or empty body is logged and yields null, while malformed JSON becomes an AdRequestException.
 */
package com.gemius.sdk.adocean.internal.network;

import android.text.TextUtils;

import com.gemius.sdk.adocean.internal.model.AdData;
import com.gemius.sdk.adocean.internal.model.AdType;
import com.gemius.sdk.adocean.internal.util.Logger;
import com.gemius.sdk.adocean.internal.util.SdkUtils;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServerLoader extends AdLoader {
	
	private final String tag = "RequestJsonAd";

	@Override
	final Object parse(InputStream result) throws AdRequestException {
		return parseAds(result);
	}
	
	private static AdData parseAds(InputStream stream) throws AdRequestException {
		String json = SdkUtils.readStream(stream);
		
		AdData ad = null;
		
		if (json != null && !TextUtils.isEmpty(json)) {
			try {
				ad = new AdData();
				
				JSONObject rootObj = new JSONObject(json);
				JSONArray adsArr = rootObj.getJSONArray("ads");
				
				for (int i = 0; i < adsArr.length(); i++) {
					JSONObject adObj = adsArr.getJSONObject(i);

					String code = null;
					// A missing code is ignored and leaves the previous value in place.
					try {
						code = adObj.getString("code");
						ad.setCode(code);
					} catch (Exception ignored) {
					}

					try {
						JSONObject format = adObj.getJSONObject("format");
						
						String type = format.getString("type");
						// An unrecognised type string leaves the type unchanged, null for the
						// first entry.
						if (type.equals("billboard")) {
							ad.setType(AdType.BILLBOARD);
						} else if (type.equals("interstitial")) {
							ad.setType(AdType.INTERSTITIAL);
						} else if (type.equals("empty")) {
							ad.setType(AdType.EMPTY);
						}


						// Width and height are optional and are kept at their previous values when
						// absent or not integers.
						try {
							final int bbWidth = format.getInt("width");
							ad.setWidth(bbWidth);
						} catch (Exception ignored) {
						}
						try {
							final int bbHeight = format.getInt("height");
							ad.setHeight(bbHeight);
						} catch (Exception ignored) {
						}
					} catch (Exception e) {
                        // Ads without a code may lack the format; their hit URLs are still read
                        if (code != null && !TextUtils.isEmpty(code.trim())) {
                            throw new AdRequestException("Response error: cannot read format->type JSON field" + e);
                        }
                    }
					
					//Has 'hitUrls' tag
					if (adObj.has("hitUrls")) {
						final JSONObject hitUrls = adObj.getJSONObject("hitUrls");
						
						if (hitUrls.has("onVisible")) {
							ad.setVisibleHitUrl(hitUrls.getString("onVisible"));
						}
						if (hitUrls.has("onLoaded")) {
							ad.setLoadedHitUrl(hitUrls.getString("onLoaded"));
						}
							
						//Has 'onOpen' tag
						if (hitUrls.has("onOpen")) {
							// Each onOpen key is a URL scheme mapped to its hit URL, except
							// "default", which becomes the fallback. For example
							// {"default":"A","market":"B"} sets default A and market B.
							final JSONObject onOpen = hitUrls.getJSONObject("onOpen");
							Iterator<String> iterator = onOpen.keys();
								
							while (iterator.hasNext()) {
							final String key = iterator.next();
							final String val = onOpen.getString(key);							
								
							if (key.equals("default")) {
								ad.setDefaultHitUrl(val);
							} else {
								ad.putHitUrl(key, val);
							}
						}
					}
						
					if (hitUrls.has("onClose")) {
						ad.setCloseHitUrl(hitUrls.getString("onClose"));
						}
					}
				}
			} catch (JSONException e) {
				// JSON structure errors, such as a missing "ads" array, are wrapped with the
				// cause.
				throw new AdRequestException("Error while parsing ad definition", e);
			}
		} else {
			Logger.error("RequestJsonAd ServiceHandler : Couldn't get any data from the url");
		}

		return ad;
	}
}
