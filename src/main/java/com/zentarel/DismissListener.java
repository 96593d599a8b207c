/*
 * Called when a dialog is dismissed; the update screen uses it to stop matching.
 */
package com.zentarel;

public interface DismissListener {
  public void onDismiss();
}
