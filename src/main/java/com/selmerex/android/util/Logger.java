/*
 * Wraps Android logging under one fixed tag. The debug, error, info and exception methods do
 * nothing when DEBUG is false or their argument is null, while logLongMessages logs regardless.
 */
package com.selmerex.android.util;

import android.util.Log;

public final class Logger {

	private static final boolean DEBUG = true;
	private static final String LOG = "mozzart";

	public static boolean isDebugable() {
		return DEBUG;
	}

	public static void debug(Object o) {

		if (!DEBUG || o == null)
			return;

		Log.d(LOG, o.toString());
	}

	public static void error(Object o) {

		if (!DEBUG || o == null)
			return;

		Log.e(LOG, o.toString());
	}

	public static void info(Object o) {

		if (!DEBUG || o == null)
			return;

		Log.i(LOG, o.toString());
	}

	/**
	 * Builds a single error entry from the cause, the message and each stack frame, one per line.
	 */
	public static void logException(Exception e) {

		if (!DEBUG || e == null)
			return;

		StringBuilder log = new StringBuilder();
		Throwable cause = e.getCause();

		if (cause != null) {
			log.append("Cause: " + cause.toString());
			log.append('\n');
		}

		log.append("Message: " + e.getMessage());
		log.append('\n');

		StackTraceElement[] ste = e.getStackTrace();

		for (StackTraceElement s : ste) {
			log.append(s.toString());
			log.append('\n');
		}

		Logger.error(log.toString());
	}

	/**
	 * Output longer than 4000 characters is split into 4000-character chunks. For example, 9500
	 * characters logs chunks 0 and 1 of 4000 each and chunk 2 with the last 1500.
	 */
	public static void logLongMessages(String longMsg) {

		StringBuffer sb = new StringBuffer(longMsg);

		if (sb.length() > 4000) {
			Log.v(LOG, "sb.length = " + sb.length());
			int chunkCount = sb.length() / 4000; // integer division
			for (int i = 0; i <= chunkCount; i++) {
				int max = 4000 * (i + 1);
				// The last chunk runs to the end of the text, since max would go past its length.
				if (max >= sb.length()) {
					Log.v(LOG, "chunk " + i + " of " + chunkCount + ":" + sb.substring(4000 * i));
				} else {
					Log.v(LOG, "chunk " + i + " of " + chunkCount + ":" + sb.substring(4000 * i, max));
				}
			}
		} else {
			Log.v(LOG, sb.toString());
		}
	}
}
