package com.tormetia.culturarocafort.util;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Utility Class to make HTTP requests to get the headers from the returning
 * HttpResponse
 * 
 */
public class HttpUtil {
	/**
	 * Shared by all callers, one call at a time, and cleared before each request, so a failed
	 * request leaves none.
	 */
	private static Header[] headers;

	/**
	 * Method to get the value of a header field of the HTTPResponse
	 * 
	 * @param url
	 *            - the URL to check the headers from
	 * @param headerName
	 *            - the name of the header field
	 * @return the value of the header field
	 */
	public static synchronized String getHeader(String url, String headerName) {
		String value = "";
		invoke(url);
		try {
			// Inside the try because headers is null when the request failed. In that case the
			// caught exception leaves "" as the result.
			for (Header header : headers) {
				// HTTP header names are case-insensitive, so "etag" also matches.
				if (header.getName().equalsIgnoreCase(headerName)) {
					value = header.getValue();
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Method to make a HTTP GET request to the specified URL
	 * 
	 * @param url - the url to get to
	 */	
	private static void invoke(String url) {
		// A full GET is sent; only the response headers are kept.
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		headers = null;
		try {
			HttpResponse response = client.execute(request);
			headers = response.getAllHeaders();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutdown runs in finally, so connections are released even when execute throws.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Utility Method to get the ETag from a request over a URL
	 * 
	 * @param url - the URL to get to
	 * @return the ETag value from the headers of the request to the URL
	 */
	public static String getETag(String url) {
		return getHeader(url, "ETag");
	}
}
