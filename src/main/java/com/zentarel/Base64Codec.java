package com.zentarel;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 text to bytes and back (standard alphabet; line breaks in the input are ignored).
 */
public class Base64Codec {

	public static byte[] decode(byte[] data) throws IOException {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("not Base64", e);
		}
	}

	public static byte[] decode(String data) throws IOException {
		return decode(data.getBytes("UTF-8"));
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
