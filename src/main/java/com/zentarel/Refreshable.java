/*
 * A single callback for anything that can reload its content when asked.
 */
package com.zentarel;

public interface Refreshable {
    void refresh();
}
