package com.zentarel;

import javax.crypto.Cipher;

/**
 * One prepared cipher (mode, key and IV already set) that CipherUtil runs over one buffer.
 */
public class CipherSession {
	private Cipher cipher;

	CipherSession(Cipher cipher) {
		this.cipher = cipher;
	}

	/**
	 * Returns null when the session could not be prepared or the data does not open with it (wrong
	 * key, mode or padding).
	 */
	public byte[] process(byte[] data) {
		if (cipher == null) {
			return null;
		}
		try {
			return cipher.doFinal(data);
		} catch (Exception e) {
			Logger.logError("CipherSession", "process failed: " + e);
			return null;
		}
	}

	void release() {
		cipher = null;
	}
}
