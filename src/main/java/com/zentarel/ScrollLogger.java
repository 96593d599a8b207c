/*
 * Logs the scroll state and direction of a RecyclerView under tag "rf". It tells the
 * SettingsFragment.CountListener to reset whenever the user starts dragging the list.
 */
package com.zentarel;

import android.support.v7.widget.RecyclerView;

class ScrollLogger extends RecyclerView.OnScrollListener {

    private static final String TAG = "rf";

    /**
     * Must not be null: onReset is called on every drag start.
     */
    private final SettingsFragment.CountListener callback;

    public ScrollLogger(SettingsFragment.CountListener callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // Only the dragging state, which starts with a user's touch, triggers onReset; idle and
        // settling just log.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                Logger.logDebug(TAG, "The RecyclerView is not scrolling");
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:

                Logger.logDebug(TAG, "Scrolling now");

                callback.onReset();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                Logger.logDebug(TAG, "Scroll Settling");

                break;
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Each call logs one horizontal and one vertical line; positive dx is rightward and
        // positive dy is downward.
        if (dx > 0) {
            Logger.logDebug(TAG, "Scrolled Right");
        } else if (dx < 0) {
            Logger.logDebug(TAG, "Scrolled Left");
        } else {
            Logger.logDebug(TAG, "No Horizontal Scrolled");
        }

        if (dy > 0) {
            Logger.logDebug(TAG, "Scrolled Downwards");
        } else if (dy < 0) {
            Logger.logDebug(TAG, "Scrolled Upwards");
        } else {
            Logger.logDebug(TAG, "No Vertical Scrolled");
        }

    }
}
