/*
 * Callback with no arguments, run to signal that an action has happened.
 */
package com.zentarel;

public interface ActionCallback {
    void onAction();
}
