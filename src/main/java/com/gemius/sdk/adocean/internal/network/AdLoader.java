/*
 * Template for fetching an ad. request builds the URL from an AdRequest, runs a GET through a
 * client sharing the persistent cookie store, requires HTTP 200, and undoes gzip or deflate. It
 * then hands the stream to the subclass's parse. Every failure reaches the caller as
 * AdRequestException, with a distinct message when the device is offline.
 */
package com.gemius.sdk.adocean.internal.network;

import android.annotation.SuppressLint;
import android.os.Build;

import com.gemius.sdk.adocean.internal.model.AdRequest;
import com.gemius.sdk.adocean.internal.model.AppContext;
import com.gemius.sdk.adocean.internal.util.Logger;
import com.gemius.sdk.adocean.internal.util.SdkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class AdLoader {
	
	private final String tag = "RequestAd";

	/**
	 * Called only after a 200 response, with the already decoded body; the subclass turns it into
	 * the returned result.
	 */
	abstract Object parse(InputStream result) throws AdRequestException;
	
	@SuppressLint("NewApi")
	private static InputStream openDecodedStream(HttpResponse response) throws IOException {
		InputStream inputStream = response.getEntity().getContent();
		
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		String encodingName = contentEncoding != null ? contentEncoding.getValue() : null;
		if ("gzip".equals(encodingName)) {
            GZIPInputStream gZIPInputStream = new GZIPInputStream(inputStream);

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = gZIPInputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            gZIPInputStream.close();

            inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.close();
		} else if ("deflate".equals(encodingName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            InflaterInputStream inflaterInputStream = new InflaterInputStream(inputStream);

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = inflaterInputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            inflaterInputStream.close();

            inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.close();
		}
		
		return inputStream;
	}
	
	public Object request(AdRequest param) throws AdRequestException {
		
		// buildUrl is evaluated twice; each call reads the current time, so the URL sent carries
		// the second call's timestamp.
		if (param.buildUrl() == null) {
			throw new AdRequestException("Error in HTTP request: Emitter URL null.");
		}
		
		String url = param.buildUrl();
		Logger.debug(tag + " Ad RequestPerform HTTP Get Url: " + url);
		
		Object result = null;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// AppContext.context must already be set, since the first call builds the store from it.
		httpClient.setCookieStore(PersistentCookieStore.getInstance(AppContext.context));
		//Set timeout
		final HttpParams httpParams = httpClient.getParams();
		// Four-second read timeout and eight-second connect timeout.
		HttpConnectionParams.setSoTimeout(httpParams, 4 * 1000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 8 * 1000);
		
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("User-Agent", UserAgentProvider.getUserAgent());
		// Deflate is advertised only where openDecodedStream will decode it.
		httpGet.setHeader("Accept-Encoding", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? "gzip, deflate" : "gzip");
		
		HttpResponse httpResponse;
		InputStream inputStream = null;
		
		try {
			httpResponse = httpClient.execute(httpGet);
			
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode != 200) {
				String errorMsg = "Server Error. Response code:" + responseCode;
				throw new AdRequestException(errorMsg);
			}
			
			inputStream = openDecodedStream(httpResponse);
			result = parse(inputStream);
		} catch (AdRequestException e) {
			throw e;
		} catch (ClientProtocolException e) {
			//Some internal error. We are not able to process it. Tell it to upper layer
			String errorMessage = "Error in HTTP request";
			throw new AdRequestException(errorMessage, e);
		} catch (IOException e) {
			//In case there is no data connection we are getting that exception
			String errorMessage;
			// Connectivity is checked only after the failure, to choose between an offline message
			// and a generic one.
			if (!SdkUtils.isNetworkAvailable()) {
				errorMessage = "The Internet connection appears to be offline.";
			} else {
				errorMessage = "Error in HTTP request";
			}
			throw new AdRequestException(errorMessage, e);
		} catch (Throwable e) {
			String errorMessage = "Error in HTTP request";
			throw new AdRequestException(errorMessage, e);
		} finally {
			// Closes the response stream and the connection with it.
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
}
