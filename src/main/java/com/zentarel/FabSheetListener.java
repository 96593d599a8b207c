package com.zentarel;

/**
 * Told when a FabSheet starts and ends opening and closing. Subclasses override what they need
 * and call super.
 */
public abstract class FabSheetListener {

	public void onOpenStart() {
	}

	public void onOpenEnd() {
	}

	public void onCloseStart() {
	}

	public void onCloseEnd() {
	}
}
