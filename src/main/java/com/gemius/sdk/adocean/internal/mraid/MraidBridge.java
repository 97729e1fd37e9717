package com.gemius.sdk.adocean.internal.mraid;

import android.webkit.JavascriptInterface;

import com.gemius.sdk.adocean.internal.util.Logger;
import com.gemius.sdk.adocean.internal.util.SdkUtils;

/**
 * WebView bridge that exposes the MRAID 1.0 JavaScript interface to the creative and forwards its requests to a
 * {@link MraidListener}.
 */
public class MraidBridge {

    /**
     * Loaded once per class; if the resource is missing or empty, readStream swallows the failure
     * and this stays null.
     */
    private static String mraidJs = SdkUtils.readStream(MraidBridge.class.getResourceAsStream(Resources.MRAID_JAVASCRIPT));

    private JsInvoker jsInvoker;
    private ViewState state = ViewState.LOADING;
    /**
     * Is the ad visible in the UI?
     */
    private boolean viewable = false;
    /**
     * Specifies whether the "interstitial" ad can change device orientation; <code>true</code> by default.
     */
    private boolean allowOrientationChange = true;
    /**
     * Specifies the orientation in which the "interstitial" ad must be locked. No orientation lock by default.
     */
    private String forceOrientation = "none";
    /**
     * The listener must be notified about certain creative events.
     */
    private MraidListener listener;
    /**
     * Creative has loaded mraid.js
     */
    private boolean mraidLoaded = false;
    /**
     * Type of the ad.
     */
    private PlacementType placementType;

    public MraidBridge(PlacementType placementType, MraidListener listener) {
        this.placementType = placementType;
        this.listener = listener;
    }

    private void setState(ViewState newState) {
        // Repeating the current state sends no stateChange event, so the creative is notified once
        // per real transition.
        if (newState != this.state) {
            this.state = newState;
            Logger.debug("mraid - calling \"stateChange\" event");
            this.dispatchEvent("stateChange", "'" + this.getState() + "'");
        }
    }

    /**
     * Informs the creative (WebView) of an MRAID event, once a JavaScript invoker is set and mraid.js has loaded.
     *
     * @param event          The event name
     * @param stringifiedArg Already stringified argument according to the event type
     */
    private void dispatchEvent(final String event, final String stringifiedArg) {
        // Events sent before mraid.js reports loading, or with no invoker, are dropped, not
        // queued; a state set earlier is still returned by getState.
        if (this.jsInvoker != null && this.mraidLoaded) {
            if (stringifiedArg != null) {
                // The argument is inserted into the script as given, so callers must pass valid
                // JavaScript, such as a quoted state or a bare boolean.
                this.jsInvoker.invokeJavascript("mraid.onEvent('" + event + "'," + stringifiedArg + ")");
            } else {
                this.jsInvoker.invokeJavascript("mraid.onEvent('" + event + "')");
            }
        }
    }

    /**
     * Returns the bundled mraid.js script.
     *
     * @return MRAID JavaScript code
     */
    public static String getMraidJs() {
        return mraidJs;
    }

    @JavascriptInterface
    public void close() {
        Logger.debug("mraid.close()");
        // The bridge becomes HIDDEN and notifies the creative before the listener tears down the
        // widget, while the WebView can still receive the event.
        this.onClosed();
        this.listener.closeWidget();
    }

    @JavascriptInterface
    public void expand(final String url) {
    }

    public OrientationProperties getOrientationProperties() {
        // Returns a new object each call, so changing its fields does not change the bridge.
        return new OrientationProperties(this, this.allowOrientationChange, this.forceOrientation);
    }

    @JavascriptInterface
    public String getPlacementType() {

        String result = "";
        // Any placement type not listed here is reported as an empty string.
        switch (this.placementType) {
            case INTERSTITIAL:
                result = "interstitial";
                break;
            case BILLBOARD:
                result = "inline";
                break;
        }

        Logger.debug("mraid.getPlacementType() => " + result);
        return result;
    }

    @JavascriptInterface
    public String getState() {

        String result = "";
        switch (this.state) {
            case LOADING:
                result = "loading";
                break;
            case DEFAULT:
                result = "default";
                break;
            case EXPANDED:
                result = "expanded";
                break;
            case RESIZED:
                result = "resized";
                break;
            case HIDDEN:
                result = "hidden";
                break;
        }

        Logger.debug("mraid.getState() => " + result);
        return result;
    }

    /**
     * returns the MRAID version being used to support this webview bridge
     */
    @JavascriptInterface
    public String getVersion() {
        Logger.debug("mraid.getVersion() => " + Resources.MRAID_VERSION);
        return Resources.MRAID_VERSION;
    }

    @JavascriptInterface
    public boolean isViewable() {
        Logger.debug("mraid.isViewable() => " + this.viewable);
        return this.viewable;
    }

    /**
     * Called from JavaScript once mraid.js has loaded; from then on events are dispatched to the creative.
     */
    @JavascriptInterface
    public void mraidJsLoaded() {
        this.mraidLoaded = true;
        Logger.debug("mraid.js loaded");
    }

    public void onClosed() {
        this.setState(ViewState.HIDDEN);
    }

    public void onLoaded() {
        // Only the first load moves LOADING to DEFAULT and fires ready; later loads do nothing
        // until setJsInterface resets the state.
        if (this.state == ViewState.LOADING) {
            this.setState(ViewState.DEFAULT);
            Logger.debug("mraid - calling \"ready\" event");
            this.dispatchEvent("ready", null);
        }
    }

    @JavascriptInterface
    public void open(final String url) {
        Logger.debug("mraid.open(" + url + ")");
        this.listener.openUrl(url);
    }

    public void setIsAdVisible(final boolean visible) {
        // viewableChange is sent on every call, even when the value has not changed.
        this.viewable = visible;
        Logger.debug("mraid - calling \"viewableChange\" event: " + visible);
        this.dispatchEvent("viewableChange", String.valueOf(visible));
    }

    public void setJsInterface(final JsInvoker jsInvoker) {
        // A new invoker means a fresh page, so the state returns to LOADING without an event and
        // events wait until that page's mraid.js loads again.
        if (jsInvoker != this.jsInvoker) {
            this.state = ViewState.LOADING;
            this.mraidLoaded = false;
        }
        this.jsInvoker = jsInvoker;
    }

    /**
     * Not implemented.
     *
     * @param properties Not used
     */
    @JavascriptInterface
    public void setOrientationProperties(final String properties) {
    }

    @JavascriptInterface
    public void useCustomClose(final boolean useCustomClose) {
        Logger.debug("mraid.useCustomClose(" + useCustomClose + ")");
        this.listener.useCustomClose(useCustomClose);
    }

    /**
     * Contains paths to embedded resources.
     */
    static final class Resources {

        /**
         * MRAID JavaScript API subset
         */
        static final String MRAID_JAVASCRIPT = "/res/drawable/mraid.js";

        /**
         * MRAID JavaScript API version
         */
        static final String MRAID_VERSION = "1.0";

        private Resources() {
        }
    }
}
