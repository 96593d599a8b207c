/*
 * Declares one no-argument listener method, onConfigChanged, for implementing classes to handle.
 */
package com.zentarel;

public interface ConfigListener {
    void onConfigChanged();
}
