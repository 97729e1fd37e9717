package com.gemius.sdk.adocean.internal.mraid;

/**
 * Runs JavaScript in the ad's WebView on behalf of {@link MraidBridge}.
 */
public interface JsInvoker {

    /**
     * Executes the given JavaScript code inside the WebView.
     */
    public void invokeJavascript(final String js);
}
