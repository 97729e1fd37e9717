package com.gemius.sdk.adocean.internal.billboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gemius.sdk.adocean.AdOceanConfig;
import com.gemius.sdk.adocean.AdStateListener;
import com.gemius.sdk.adocean.internal.model.AdData;
import com.gemius.sdk.adocean.internal.model.AdType;
import com.gemius.sdk.adocean.internal.mraid.JsInvoker;
import com.gemius.sdk.adocean.internal.mraid.MraidBridge;
import com.gemius.sdk.adocean.internal.network.UserAgentProvider;
import com.gemius.sdk.adocean.internal.preview.PreviewSettings;
import com.gemius.sdk.adocean.internal.util.Logger;
import com.gemius.sdk.adocean.internal.util.SdkUtils;

public final class BillboardBannerView extends RelativeLayout implements JsInvoker {
	private final String logTag = "BillboardAdBanner";

	private AdData adResponse;
	private MraidBridge eventListener;
	WebView webView;
	boolean loaded = false;
	private final Handler handler = new Handler();
	private Context context;
	private String widthSpec;
	private String heightSpec;
	private int widthPx;
	private int heightPx;

	int orientationMode = 0;
	AdStateListener adStateListener;

	/**
	 * This constructor is used to create a banner
	 * @param context
	 * @param adResponse
	 * @param eventListener
	 */
	public BillboardBannerView(Context context, AdData adResponse, MraidBridge eventListener) {
		super(context);
		this.adResponse = adResponse;
		this.eventListener = eventListener;

		widthSpec = String.valueOf(LayoutParams.WRAP_CONTENT);
		heightSpec = String.valueOf(LayoutParams.WRAP_CONTENT);

		setupWebView(context);
	}

	/**
	 * This constructor is used to create a banner
	 * @param context
	 * @param adResponse
	 * @param eventListener
	 */
	@SuppressWarnings("deprecation")
	public BillboardBannerView(Context context, AdData adResponse, MraidBridge eventListener, String widthSpec, String heightSpec) {
		super(context);
		this.adResponse = adResponse;
		this.eventListener = eventListener;

		this.widthSpec = (widthSpec == null) ? "" : widthSpec;
		this.heightSpec = (heightSpec == null) ? "" : heightSpec;

		setupWebView(context);
	}

	private class BannerWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Logger.verbose(String.format("%s at %s:%d", cm.message(), cm.sourceId(), cm.lineNumber()));
			return true;
		}
	}

	private void setupWebView(Context context) {
		//	Construct the banner as a web view.
		this.context = context;
		WebView ad = new BannerWebView(this, getContext());
		WebSettings settings = ad.getSettings();
		settings.setJavaScriptEnabled(true);
		
		settings.setUserAgentString(UserAgentProvider.buildUserAgent());
		ad.setWebChromeClient(new BannerWebChromeClient());
		ad.addJavascriptInterface(eventListener, "MraidController");
		ad.setBackgroundColor(Color.TRANSPARENT);
		
		//	Use software rendering on Honeycomb and later
		if(	Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			ad.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		ad.setWebViewClient(new BannerWebViewClient(this));
		if(adResponse.getType() == AdType.INTERSTITIAL && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD))
			ad.setOverScrollMode(OVER_SCROLL_NEVER);
		ad.setVerticalScrollBarEnabled(false);
		ad.setHorizontalScrollBarEnabled(false);

		webView = ad;
		eventListener.setJsInterface(this);
		applyLayout(true);
		
		//	Make controller a child of this layout.
		//	We allow user to decide how will it behave while being added to other layouts.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(webView, lp);
		orientationMode = (SdkUtils.getScreenWidth() <= SdkUtils.getScreenHeight()) ? 0 : 1; 

		//Write ad contents
		try {
			//Inline the MRAID library into content
			String html = adResponse.getCode().replaceFirst("<\\s*script\\s+src\\s*=\\s*\""+"\\s*mraid.js\\s*\"\\s*>", "<script>" + MraidBridge.getMraidJs());
			
			//	Reset body margin and padding
			html += "<script>document.body" +
					".style.margin='0';" +
					"document.body.style.padding='0';" +
					"</script>";
			ad.loadDataWithBaseURL(AdOceanConfig.getEmitterHost(), html, "text/html", "UTF-8", null);
			eventListener.onLoaded();
			handler.post(new BannerReadyRunnable(this));
		} catch (Throwable e) {
			Logger.debug(logTag+" Exception in show content", e);
			// The caller's failure handling closes the ad and tells its listener.
			throw new RuntimeException(e);
		}				
	}	

	@SuppressLint("InlinedApi")
	private void applyLayout(boolean setInitialParams) {
		//	Re-read all layout settings
		//	First convert layout specification to pixels
		widthPx = 0;
		heightPx = 0;
		if (PreviewSettings.getPreviewWidth() != null)
			widthSpec = PreviewSettings.getPreviewWidth();
		
		if (PreviewSettings.getPreviewHeight() != null)
			heightSpec = PreviewSettings.getPreviewHeight();
		
		//	Convert provided DIP dimensions to pixels
		float density = context.getResources().getDisplayMetrics().density;
		int adWidth = (adResponse.getWidth() > 0) ? (int) (density * adResponse.getWidth() + 0.5f) : 0;
		int adHeight = (adResponse.getHeight() > 0) ? (int) (density * adResponse.getHeight() + 0.5f) : 0;
		
		if(widthSpec.length() > 0 && heightSpec.length() > 0) {
			widthPx = SdkUtils.parseDimension(widthSpec, density);
			heightPx = SdkUtils.parseDimension(heightSpec, density);
			if (heightPx == 0) {
				//	If no height set up, we still have one final attempt to get it from response:
				if (adResponse.getHeight() > 0)
					heightPx = (int) (density * adResponse.getHeight() + 0.5f);
				else
					//	If no height is passed neither in request nor with ad response, we set up our own height.				
					heightPx = (int) (50f * density + 0.5f);
			}
			if (widthPx == 0) {			
				//	If no width set up, we still have one final attempt to get it from response:
				if (adResponse.getWidth() > 0)
					widthPx = (int) (density * adResponse.getWidth() + 0.5f);
				else
					//	If no width is passed neither in request nor with ad response, we set up our own width.
					widthPx = (int) (density * 300f + 0.5f);			
				if (widthSpec.equals(String.valueOf(LayoutParams.MATCH_PARENT))) {
					//	Scale height to the screen width
					int scaledHeight = (int) ((((float)SdkUtils.getScreenWidth())/widthPx ) * heightPx + 0.5f);
					if (scaledHeight <= heightPx)
						heightPx = scaledHeight;
					widthPx = LayoutParams.MATCH_PARENT;
				}
			}
			
			//	Keep the ad's aspect ratio
			if (adWidth > 0 && adHeight > 0) {
				float calcHeight = adHeight * 1f / adWidth;
				int optHeight = widthPx > 0 ? (int) (widthPx * calcHeight) : (int) (SdkUtils.getScreenWidth() * calcHeight);
				if (optHeight > heightPx && !heightSpec.equals(String.valueOf(LayoutParams.WRAP_CONTENT))) {
					widthPx = (int) (heightPx / calcHeight);
				} else
					heightPx = optHeight;
			}

			if(setInitialParams) 
				this.setLayoutParams(new RelativeLayout.LayoutParams(widthPx, heightPx));
			else this.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.CENTER));
		}
	}

	/******************************************** JsInvoker implementation *******************************/

	@Override
	public final void invokeJavascript(String js) {
		//	Inject JS into the banner
		handler.post(new BannerJsRunnable(this, js));
	}

	@Override
	protected final void onMeasure(int wMs, int hMs) {
		//	Re-apply layout of billboards when the screen orientation changes
		if(adResponse.getType() != AdType.BILLBOARD)
			super.onMeasure(wMs, hMs);
		else {
			int state = (SdkUtils.getScreenWidth() > SdkUtils.getScreenHeight()) ? 1 : 0;
			if(orientationMode != state)
				applyLayout(false);
			orientationMode = state;
			super.onMeasure(wMs, hMs);
		}
	}
}
