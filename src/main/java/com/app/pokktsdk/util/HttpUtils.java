package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.enums.RequestMethodType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP requests of the SDK and the building of their query strings. Requests use the stored HTTP
 * timeout, and an answer other than 200 throws an IOException.
 */
public class HttpUtils {

	/**
	 * Sends a GET request.
	 *
	 * @param url the full URL with its query
	 * @param context any context of the app
	 * @return the body of the answer
	 * @throws IOException when the request fails or the answer is not 200
	 */
	public static String reqGet(String url, Context context) throws IOException {
		HttpURLConnection connection = openConnection(url, context);
		try {
			connection.setRequestMethod("GET");
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Sends a request with a form-encoded body.
	 *
	 * @param url the URL
	 * @param body the form-encoded body, e.g. "a=1&b=2"
	 * @param requestMethodType POST
	 * @param context any context of the app
	 * @return the body of the answer
	 * @throws IOException when the request fails or the answer is not 200
	 */
	public static String reqPostORPut(String url, String body, RequestMethodType requestMethodType, Context context)
			throws IOException {
		HttpURLConnection connection = openConnection(url, context);
		try {
			connection.setRequestMethod(requestMethodType.name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream output = connection.getOutputStream();
			try {
				output.write(body.getBytes("UTF-8"));
			} finally {
				output.close();
			}
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Appends prefix and the URL-encoded value, e.g. ("&screen=", "a b") gives "&screen=a+b". A null
	 * value is appended as "".
	 */
	public static void appendRequestParam(StringBuilder request, String prefix, String value) {
		request.append(prefix).append(encode(value));
	}

	/**
	 * Appends prefix and the URL-encoded value only when the value has a value.
	 */
	public static void appendRequestParamNotEmpty(StringBuilder request, String prefix, String value) {
		if (TellalinUtils.hasValue(value)) {
			appendRequestParam(request, prefix, value);
		}
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
			return "";
		}
	}

	private static HttpURLConnection openConnection(String url, Context context) throws IOException {
		int timeout = TellalinStorage.getStore(context).getHttpTimeout();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		return connection;
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		int responseCode = connection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException("Server returned HTTP " + responseCode + " " + connection.getResponseMessage());
		}
		InputStream input = connection.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			return body.toString("UTF-8");
		} finally {
			input.close();
		}
	}
}
