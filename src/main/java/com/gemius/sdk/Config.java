/*
 * SDK-wide settings: logging, which Logger checks on every call, and whether the persistent
 * cookie store keeps cookies.
 */
package com.gemius.sdk;

public final class Config {
	
	private static boolean loggingEnabled;
	private static boolean cookiesEnabled = true;
	
	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}
	
	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}
	
	public static boolean cookiesEnabled() {
		return cookiesEnabled;
	}
}
