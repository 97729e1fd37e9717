package com.selmerex.android.util;

import java.io.IOException;
import java.io.InputStream;

public class NetworkUtils {

	/**
	 * Reads a response body as UTF-8 text and closes it; a null stream or a failed read gives an
	 * empty string.
	 */
	public static String readInputStream(InputStream inputStream) {
		try {
			return StreamUtil.convertStreamToString(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
