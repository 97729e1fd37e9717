/*
 * Static helpers that move data between streams: one reads a whole stream into a String decoded as
 * UTF-8, and two copy a URL's content or a file into a file. Both copy overloads wrap their
 * streams in 8192-byte buffers and hand the byte loop to copyPipe. They turn IOException and
 * SecurityException into a false return, and close both buffered streams in finally, swallowing
 * any close error.
 */
package com.selmerex.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

public class StreamUtil {

/**
 * Reads in 1024-char chunks into a StringWriter, and a null stream yields "" rather than an
 * exception. inStream is closed in finally even when decoding fails, but read errors still reach
 * the caller.
 */
public static String convertStreamToString(InputStream inStream) throws IOException {

	String text = "";
	if (inStream != null) {
		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(
					inStream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}

		} finally {
			inStream.close();
		}

		text = writer.toString();
	}

	return text;
}

/**
 * Once fileOutputStream is wrapped, closing outputStream in finally also closes the caller's
 * stream, so the caller must not write to it afterwards.
 */
public static boolean copy(URL url, FileOutputStream fileOutputStream) {
	boolean result = false;
	BufferedInputStream inputStream = null;
	BufferedOutputStream outputStream = null;

	int bufferSize = 8192;

	try {
		inputStream = new BufferedInputStream(url.openConnection().getInputStream(), bufferSize);
		outputStream = new BufferedOutputStream(fileOutputStream, bufferSize);
		copyPipe(inputStream, outputStream, bufferSize);

		result = true;
	}
	catch(IOException e) {
		e.printStackTrace();
		result = false;
	}
	catch(SecurityException e) {
		result = false;
	}
	finally {
		if(inputStream != null) {
			try {
				inputStream.close();
			}
			catch(IOException e) {
			}
		}

		if(outputStream != null) {
			try {
				outputStream.close();
			}
			catch(IOException e) {
			}
		}
	}

	return result;
}


/**
 * FileOutputStream creates or truncates destination before any byte is read. If the copy fails,
 * destination can be left empty or partly written.
 */
public static boolean copy(File source, File destination) {
	boolean result = false;
	BufferedInputStream inputStream = null;
	BufferedOutputStream outputStream = null;

	int bufferSize = 8192;

	try {
		inputStream = new BufferedInputStream(new FileInputStream(source), bufferSize);
		outputStream = new BufferedOutputStream(new FileOutputStream(destination), bufferSize);
		copyPipe(inputStream, outputStream, bufferSize);

		result = true;
	}
	catch(IOException e) {
		result = false;
	}
	catch(SecurityException e) {
		result = false;
	}
	finally {
		if(inputStream != null) {
			try {
				inputStream.close();
			}
			catch(IOException e) {
			}
		}

		if(outputStream != null) {
			try {
				outputStream.close();
			}
			catch(IOException e) {
			}
		}
	}

	return result;
}
/**
 * bufSizeHint must be at least 1: with 0, each read returns 0 and the loop never ends. Neither
 * stream is closed here, and flush pushes the bytes left in a buffered wrapper to its target.
 */
public static void copyPipe(InputStream inputStream, OutputStream outputStream, int bufSizeHint) throws IOException {
	byte[] buf = new byte[bufSizeHint];
	int len;

	while((len = inputStream.read(buf, 0, bufSizeHint)) >= 0){
		outputStream.write(buf, 0, len);
	}

	outputStream.flush();
	}

}
