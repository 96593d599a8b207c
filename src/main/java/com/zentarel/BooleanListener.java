package com.zentarel;

/**
 * General use boolean listener
 */
public interface BooleanListener {
    /**
     * isChecked carries the new state after the toggle.
     */
    void onToggled(boolean isChecked);
}
