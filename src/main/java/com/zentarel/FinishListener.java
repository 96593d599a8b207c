/*
 * One-method callback whose onFinished signals that some work has ended.
 */
package com.zentarel;

public interface FinishListener {
    void onFinished();
}
