/*
 * Adds nothing to the view pager's page change callbacks.
 */
package com.zentarel;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
