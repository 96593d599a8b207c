package com.calldorado.util;

import com.zentarel.Base64Codec;

import java.io.IOException;

/** Base64 for the caller-ID SDK's payloads (the app's codec). */
public class Base64Utils {

	public static byte[] decode(byte[] data) throws IOException {
		return Base64Codec.decode(data);
	}

	public static String encode(byte[] data) {
		return Base64Codec.encode(data);
	}
}
