package com.app.pokktsdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes and decodes the text of the offerwall exchange: Base64 (no line wraps) of its UTF-8 bytes.
 */
public class HashGeneratorUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * @param value the text to encode
	 * @return the Base64 of the text's UTF-8 bytes
	 */
	public static String getEncodedValue(String value) {
		return Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
	}

	/**
	 * @param value Base64 text
	 * @return the UTF-8 text it encodes
	 */
	public static String getDecodedValue(String value) {
		return new String(Base64.decode(value, Base64.NO_WRAP), UTF_8);
	}
}
