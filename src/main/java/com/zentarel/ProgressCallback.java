/*
 * Reports per-item progress and then completion of a background run such as contact matching.
 */
package com.zentarel;

public interface ProgressCallback {

  public void onComplete();
  public void onProgress(int i);

}
