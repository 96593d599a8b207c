/*
 * Declares one no-argument callback method, onConfigComplete, for implementing classes to handle.
 */
package com.zentarel;

public interface ConfigCallback {
    public void onConfigComplete();
}
