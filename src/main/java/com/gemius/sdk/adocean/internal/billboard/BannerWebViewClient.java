/*
 * Until the banner is touched, lets the web view follow navigations itself; afterwards hands each
 * URL to an external intent and blocks it in place.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gemius.sdk.adocean.internal.util.SdkUtils;

final class BannerWebViewClient extends WebViewClient {
	final BillboardBannerView banner;

	BannerWebViewClient(BillboardBannerView banner) {
		this.banner = banner;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		//Ignore automatic redirects
		if (!banner.loaded) 
			return false;

		SdkUtils.openUrlIntent(url);
		return true;
	}			
}
