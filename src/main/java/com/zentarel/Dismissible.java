/*
 * A single callback for anything that can be dismissed on request.
 */
package com.zentarel;

public interface Dismissible {
    void dismiss();
}
