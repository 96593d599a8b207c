/*
 * Called once contacts are loaded; the update screen passes 0 as the count.
 */
package com.zentarel;

public interface LoadCallback {
  public void onLoaded(int loadCount);
}
