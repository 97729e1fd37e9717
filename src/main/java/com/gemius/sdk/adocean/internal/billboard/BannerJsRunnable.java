/*
 * Runs a script in the banner's web view as a javascript: URL, posted from invokeJavascript onto
 * the handler.
 */
package com.gemius.sdk.adocean.internal.billboard;

final class BannerJsRunnable implements Runnable {
	private final String script;
	final BillboardBannerView banner;

	BannerJsRunnable(BillboardBannerView banner, String script) {
		this.banner = banner;
		this.script = script;
	}

	@Override
	public final void run() {
		banner.webView.loadUrl("javascript:" + script);
	}
}
