package com.zentarel;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes encrypting AES sessions for CipherUtil.encrypt: algorithmMode is the transformation (e.g.
 * "AES/CBC/PKCS5Padding"), key the AES key bytes (16, 24 or 32) and iv the 16-byte IV.
 */
public class AesCipherFactory {

	/**
	 * A null provider takes the platform's default. A session that can't be prepared (unknown
	 * transformation, bad key length) still comes back and answers null from process.
	 */
	public static CipherSession createCipher(String algorithmMode, byte[] key, byte[] iv, Provider provider) {
		return create(Cipher.ENCRYPT_MODE, algorithmMode, key, iv, provider);
	}

	public static void releaseCipher(CipherSession session) {
		if (session != null) {
			session.release();
		}
	}

	static CipherSession create(int opmode, String algorithmMode, byte[] key, byte[] iv, Provider provider) {
		try {
			Cipher cipher = provider == null ? Cipher.getInstance(algorithmMode) : Cipher.getInstance(algorithmMode, provider);
			cipher.init(opmode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return new CipherSession(cipher);
		} catch (Exception e) {
			Logger.logError("AesCipherFactory", "cipher not prepared: " + e);
			return new CipherSession(null);
		}
	}
}
