package com.zentarel;

import java.security.Provider;

import javax.crypto.Cipher;

/**
 * Makes decrypting AES sessions for CipherUtil.decrypt, with the same arguments as
 * AesCipherFactory.
 */
public class AesCipherLegacyFactory {

	public static CipherSession createCipher(String algorithmMode, byte[] key, byte[] iv, Provider provider) {
		return AesCipherFactory.create(Cipher.DECRYPT_MODE, algorithmMode, key, iv, provider);
	}

	public static void releaseCipher(CipherSession session) {
		AesCipherFactory.releaseCipher(session);
	}
}
