package com.zentarel;

/**
 * <p>
 * An exception raised during encoding/decoding.
 * </p>
 * 
 */
public class EncodingException extends Exception {
    private static final long serialVersionUID = 1L;

    public EncodingException() {
        super();
    }

    /**
     * Wraps the cause, such as an UnsupportedEncodingException from a charset lookup.
     */
    public EncodingException(final Throwable e) {
        super(e);
    }
}
