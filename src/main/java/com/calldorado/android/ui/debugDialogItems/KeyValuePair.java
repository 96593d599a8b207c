/*
 * Holds one string key and one string value, set in the constructor and exposed only through
 * getters, with no setters.
 */
package com.calldorado.android.ui.debugDialogItems;

public final class KeyValuePair {

    private String key;
    private String value;

    public KeyValuePair(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
