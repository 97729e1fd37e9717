package com.gemius.sdk.adocean.internal.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gemius.sdk.adocean.internal.model.AppContext;

import java.lang.reflect.Constructor;

public final class UserAgentProvider {
	
	private static String userAgent;
	static Object userAgentLock = new Object();
	
    /**
     * WebView settings must be built on the main thread. Off the main thread, the work is posted
     * there and this call blocks until it is done.
     */
    public static String getUserAgent() {
    	if(userAgent!=null) return userAgent;
		
		if(Looper.myLooper()!=Looper.getMainLooper()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new UserAgentInitializer());
			synchronized (userAgentLock) {
				// Checked again under the lock, in case the initializer already ran and notified
				// before this thread started waiting, and after each wake-up until it is set.
				while(userAgent==null) {
					try {
						userAgentLock.wait();
					} catch (InterruptedException e) {}
				}
			}
			return userAgent;
		} else {
			return buildUserAgent();
		}
    }
    
    public static String buildUserAgent() {
    	if(userAgent!=null) return userAgent;
    	Context context = AppContext.context;
    	
		// Built apart and assigned at the end, so other threads never see a partial value. If
		// reading fails, the prefix alone is cached and returned.
		String built = "GemiusSDK/1.0 ";
		String agent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			agent = WebSettings.getDefaultUserAgent(context);
		} else {
			try {
				// Before API 17 there is no static getter, so a hidden constructor is tried. If
				// that fails, a throwaway WebView is created instead.
				Constructor<WebSettings> constructor = WebSettings.class.
						getDeclaredConstructor(Context.class, WebView.class);
				constructor.setAccessible(true);
				try {
					agent = constructor.newInstance(context, null).
							getUserAgentString();
				} finally {
					constructor.setAccessible(false);
				}
			} catch (Exception e) {
				agent = new WebView(context).getSettings().getUserAgentString();
			}
		}
		try {
		// Keeps the part from the first "(" onward. With no "(", indexOf returns -1, substring
		// throws, and only the prefix remains.
		int firstBracketIndex = agent.indexOf("(");
			built = built+agent.substring(firstBracketIndex);
		} catch (Throwable th) {}
		userAgent = built;
    	return userAgent;
    }
	
}
