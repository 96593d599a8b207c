/*
 * Receives a single string result.
 */
package com.zentarel;

public interface StringCallback {
    void onResult(String result);
}
