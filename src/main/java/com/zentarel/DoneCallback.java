/*
 * Signals completion, either plainly or with a Boolean result that may be null.
 */
package com.zentarel;

public interface DoneCallback {
    void onDone();
    void onDoneWithResult(Boolean result);
}
