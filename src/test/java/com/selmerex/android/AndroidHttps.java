package com.selmerex.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * The device's https connections, where the host's differ from Android's: Android lets a GET
 * keep the chunked streaming mode that a library sets on every connection before it knows the
 * method (the Facebook SDK does), while the JDK's connection then tries to send a body and fails.
 * The mode is applied here only once a body is written; everything else is the JDK's connection.
 */
final class AndroidHttps extends HttpURLConnection {

	/** Puts these connections under every https URL, once per JVM (the JDK takes one factory). */
	static void install() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().put("device.https", true) != null) return;
			// A URL made before the factory keeps the JDK's own https handler for the ones made from it.
			URL jdk = new URL("https://localhost/");
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected java.net.URLConnection openConnection(URL url) throws IOException {
					return new AndroidHttps(url, (HttpURLConnection) new URL(jdk, url.toExternalForm()).openConnection());
				}
			});
		}
	}

	private final HttpURLConnection jdk;
	private int chunk = -1;

	private AndroidHttps(URL url, HttpURLConnection jdk) {
		super(url);
		this.jdk = jdk;
	}

	@Override
	public void setChunkedStreamingMode(int chunkLength) {
		chunk = chunkLength;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if (chunk != -1) jdk.setChunkedStreamingMode(chunk);
		return jdk.getOutputStream();
	}

	@Override
	public void setDoOutput(boolean doOutput) {
		jdk.setDoOutput(doOutput);
	}

	@Override
	public void setRequestMethod(String method) throws java.net.ProtocolException {
		jdk.setRequestMethod(method);
	}

	@Override
	public String getRequestMethod() {
		return jdk.getRequestMethod();
	}

	@Override
	public void setRequestProperty(String key, String value) {
		jdk.setRequestProperty(key, value);
	}

	@Override
	public void addRequestProperty(String key, String value) {
		jdk.addRequestProperty(key, value);
	}

	@Override
	public String getRequestProperty(String key) {
		return jdk.getRequestProperty(key);
	}

	@Override
	public void setConnectTimeout(int timeout) {
		jdk.setConnectTimeout(timeout);
	}

	@Override
	public void setReadTimeout(int timeout) {
		jdk.setReadTimeout(timeout);
	}

	@Override
	public void setUseCaches(boolean useCaches) {
		jdk.setUseCaches(useCaches);
	}

	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		jdk.setInstanceFollowRedirects(followRedirects);
	}

	@Override
	public void connect() throws IOException {
		jdk.connect();
	}

	@Override
	public int getResponseCode() throws IOException {
		return jdk.getResponseCode();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return jdk.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return jdk.getErrorStream();
	}

	@Override
	public String getHeaderField(String name) {
		return jdk.getHeaderField(name);
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return jdk.getHeaderFields();
	}

	@Override
	public void disconnect() {
		jdk.disconnect();
	}

	@Override
	public boolean usingProxy() {
		return jdk.usingProxy();
	}
}
