/*
 * Receives row removals and moves made by touch gestures.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

public interface ItemTouchAdapter {

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
