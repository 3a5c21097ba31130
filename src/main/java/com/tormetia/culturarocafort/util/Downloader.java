package com.tormetia.culturarocafort.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility Class that makes a HTTP GET request and keeps the body of the response as text, with
 * its ETag header. Both are empty text, never null, when the request fails.
 * 
 */
public class Downloader {

	private String url;
	private String result = "";
	private String eTag = "";

	public Downloader(String url) {
		this.url = url;
	}

	/**
	 * Points the downloader at another URL; the next invoke requests it.
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Requests the URL. A body is kept only for a 2xx answer.
	 */
	public void invoke() {
		result = "";
		eTag = "";
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code >= 200 && code < 300) {
				String body = read(connection.getInputStream());
				String header = connection.getHeaderField("ETag");
				result = body;
				eTag = header == null ? "" : header;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// Lee el cuerpo entero como UTF-8
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * @return the body of the last response, "" when the request failed
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @return the ETag of the last response, "" when it had none or the request failed
	 */
	public String getETag() {
		return eTag;
	}
}
