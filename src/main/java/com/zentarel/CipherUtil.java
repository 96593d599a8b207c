/*
 * Encrypts raw bytes and decrypts bytes into a UTF-8 string, using cipher sessions from two
 * factory classes, one for each direction. Each session is created, used for a single process call
 * and then released. generateRandomBytes yields 16 bytes, the same length that decrypt reads as
 * the initialization vector from the front of its input. encrypt instead takes its vector as a
 * separate argument.
 */
package com.zentarel;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public final class CipherUtil {

    private static final String logTag = "sa";


    /**
     * A new SecureRandom fills a 16-byte array, the same length decrypt splits off as its vector.
     */
    public static byte[] generateRandomBytes(){
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes); // generate bytes
        return bytes;
    }


    /**
     * Key bytes come from String.getBytes() in the platform default charset, so the decrypting
     * side must turn the same key string into the same bytes. The session is released once process
     * has returned its result.
     */
    public static byte[] encrypt(byte[] dataToEncrypt, byte[] iv, String algorithm_modus, String secret_key)  {
        CipherSession cipherSession = AesCipherFactory.createCipher(
                algorithm_modus,
                secret_key.getBytes(), //secret_key
                iv, //initialisationvector
                null);
        byte[] result = cipherSession.process(dataToEncrypt);
        AesCipherFactory.releaseCipher(cipherSession);
        return result;
    }

    /**
     * Null or empty input returns the literal text "null", not Java null. Java null is returned
     * only when the cipher session yields null.
     */
    public static String decrypt(byte[] dataEncrypted, String algorithm_modus, String secret_key) throws UnsupportedEncodingException {
        byte[] result;
        String decrypted = "null";

        if (dataEncrypted != null && dataEncrypted.length != 0) {

            // The first 16 bytes are the vector and the rest is ciphertext. For example, a 48-byte
            // input gives a 16-byte vector and 32 data bytes.
            byte[] initVector = new byte[16];
            byte[] data = new byte[dataEncrypted.length - 16];

            // extract init vector, it is the first 16 bytes of the input
            System.arraycopy(dataEncrypted, 0, initVector, 0, initVector.length);
            // real data
            System.arraycopy(dataEncrypted, initVector.length, data, 0, dataEncrypted.length - 16);

            // cipher
            CipherSession c = AesCipherLegacyFactory.createCipher(algorithm_modus,
                    secret_key.getBytes(), //secret_key
                    initVector,
                    null);

            result = c.process(data);
            AesCipherLegacyFactory.releaseCipher(c);

            if (result != null) {
                decrypted = new String(result, 0, result.length, "UTF-8");
            } else {
                decrypted = null;
            }
        }

        return decrypted;
    }


}
