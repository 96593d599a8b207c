/*
 * Called with the clicked profile's index and phone string.
 */
package com.zentarel;

public interface ProfileClickListener {
    void onProfileClicked(int index, String phone);
}
