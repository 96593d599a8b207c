package com.calldorado.util;

import com.zentarel.AesCipherLegacyFactory;
import com.zentarel.CipherSession;
import com.zentarel.CipherUtil;

import java.io.UnsupportedEncodingException;

/**
 * AES of the caller-ID SDK's payloads with its cipher settings (ClientConfig's cipher mode and
 * key), through the app's cipher sessions.
 */
public class CryptoUtils {

	private static volatile String mode = "AES/CBC/PKCS5Padding";
	private static volatile String key = "cdo-sdk-cipher16";

	/** Set from the SDK's settings when it starts and when they change. */
	public static void init(String cipherMode, String cipherKey) {
		mode = cipherMode;
		key = cipherKey;
	}

	public static byte[] generateIv() {
		return CipherUtil.generateRandomBytes();
	}

	public static byte[] encrypt(byte[] data, byte[] iv) {
		return CipherUtil.encrypt(data, iv, mode, key);
	}

	/** Decrypts data ciphered with the given IV; null when it can't. */
	public static String decrypt(byte[] data, byte[] iv) {
		CipherSession session = AesCipherLegacyFactory.createCipher(mode, key.getBytes(), iv, null);
		byte[] plain = session.process(data);
		AesCipherLegacyFactory.releaseCipher(session);
		try {
			return plain == null ? null : new String(plain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** Decrypts a packet of a 16-byte IV followed by the ciphertext. */
	public static String decrypt(byte[] ivAndData) throws UnsupportedEncodingException {
		return CipherUtil.decrypt(ivAndData, mode, key);
	}
}
