/*
 * Web view for the banner that swallows move events, so the ad is not dragged, and marks the
 * banner loaded on any other touch.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

final class BannerWebView extends WebView {
	final BillboardBannerView banner;

	BannerWebView(BillboardBannerView banner, Context context) {
		super(context);
		this.banner = banner;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent evt) {
		if(evt.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		banner.loaded = true;
		return super.onTouchEvent(evt);
	}
}
