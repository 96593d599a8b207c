package com.zentarel;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * <p>
 * Encodes a string with the quoted-printable encoding.
 * </p>
 * 
 */
public class QuotedPrintableEncoder {
    // Bytes that are written as they are
    private final static BitSet safeChars;
    private final String charsetName;

    static {
        // Exclude = (61)
        int start = 33; // ! = 33
        // Together with 62 to 126 below, this covers all printable ASCII except '='.
        int end = 60;
        // One bit for each possible byte value, 0 to 255.
        safeChars = new BitSet(256);
        for (int i = start; i <= end; i++) {
            safeChars.set(i);
        }

        start = 62; // > = 62
        end = 126; // ~ = 126
        for (int i = start; i <= end; i++) {
            safeChars.set(i);
        }

        // tab and space are safe
        safeChars.set(9); // \t = 9
        safeChars.set(32); // " " = 32
    }

    /**
     * <p>
     * Creates a new instance with the given character set.
     * </p>
     * 
     * @param charsetName character set that will be used to encode the input
     */
    public QuotedPrintableEncoder(String charsetName) {
        this.charsetName = charsetName;
    }

    /**
     * <p>
     * Encodes a string. Every byte that is not safe is written as "=" followed
     * by its two upper case hex digits.
     * </p>
     * 
     * @param s the string to encode
     * @return the encoded string
     * @throws EncodingException if a character set is not supported
     */
    public String encode(final String s) throws EncodingException {
        final byte[] charset;
        try {
            // An unsupported charset name surfaces as EncodingException.
            charset = s.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException(e);
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (byte c : charset) {
            int v = c;
            // Java bytes are signed, so byte 0xE9 reads as -23 and is turned into 233 to index the
            // set.
            if (v < 0) {
                v += 256;
            }
            // CR and LF are not in the set, so line breaks come out as =0D and =0A.
            if (safeChars.get(v)) {
                baos.write(v);
            } else {
                encodeByte(v, baos);
            }
        }

        try {
            // The output holds only ASCII, so decoding it as US-ASCII loses nothing.
            return new String(baos.toByteArray(), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException(e);
        }
    }

    private static void encodeByte(final int c, final ByteArrayOutputStream out) {
        out.write('=');
        // High nibble first; forDigit gives lowercase letters, so 233 is upper-cased to "E9" and
        // written as "=E9".
        final char hex1 = Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16));
        final char hex2 = Character.toUpperCase(Character.forDigit(c & 0xF, 16));
        out.write(hex1);
        out.write(hex2);
    }
}
