/*
 * Forwards the JavaScript console output of a billboard web view to the SDK logger, prefixing each
 * line with "[JS] " and, when known, the source and line, and mapping each console level to the
 * matching logger level.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.gemius.sdk.adocean.internal.util.Logger;

/*
 * WebChromeClient implementation appending all JavaScript messages to internal SDK logging system.
 */
final class ConsoleChromeClient extends WebChromeClient {
	
	final BillboardBannerView owner;
	
	private ConsoleChromeClient(BillboardBannerView owner) {
		this.owner = owner;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		String message = "[JS] ";
		
		// An empty source id is skipped like a null one, so inline scripts log as "[JS] msg"
		// rather than "[JS] :0 - msg".
		if ((consoleMessage.sourceId() != null) && (consoleMessage.sourceId().length() > 0)) {
			//noinspection StringConcatenationMissingWhitespace
			message += consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " - ";
		}
		
		message += consoleMessage.message();
		
		// Levels not listed here are dropped without logging.
		switch (consoleMessage.messageLevel()) {
		case DEBUG:
		case LOG:
			Logger.debug(message);
			break;
		case ERROR:
			Logger.error(message);
			break;
		case TIP:
			Logger.info(message);
			break;
		case WARNING:
			Logger.warn(message);
			break;
		default:
			break;
		}
		
		// Returning false tells the WebView the message was not consumed, so its own default
		// console handling still runs.
		return false;
	}
	
}
