package com.zentarel;

/**
 * Listens for a string pair
 */
public interface StringPairListener {
    /**
     * key and value arrive together as one selected pair.
     */
    void onPairSelected(String key, String value);
}
