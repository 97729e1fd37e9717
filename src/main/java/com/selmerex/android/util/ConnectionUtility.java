/*
 * Reports whether the device has a usable network and whether it is mobile or Wi-Fi, reading the
 * system connectivity service through the application context.
 */
package com.selmerex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.selmerex.android.ui.MozzartApp;

public class ConnectionUtility {

	public static final int WIFI_CONNECTION = 1;
	public static final int MOBILE_CONNECTION = 0;
	public static final int NO_CONNECTION = 2;

	/**
	 * Returns true when an active network exists and is connected or still connecting. Having no
	 * active network gives false.
	 */
	public static boolean isConnectedOrConnecting() {

		ConnectivityManager cm = (ConnectivityManager) MozzartApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();

		if (net != null && net.isConnectedOrConnecting())
			return true;

		return false;
	}

	public static int getConnectionType() {

		ConnectivityManager cm = (ConnectivityManager) MozzartApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// devices without a given radio report no network info for it
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		// Mobile is tested first, so when both radios are up the result is MOBILE_CONNECTION
		// rather than WIFI_CONNECTION.
		if (mobile == State.CONNECTED || mobile == State.CONNECTING)
			return MOBILE_CONNECTION;

		if (wifi == State.CONNECTED || wifi == State.CONNECTING)
			return WIFI_CONNECTION;

		return NO_CONNECTION;
	}
}
