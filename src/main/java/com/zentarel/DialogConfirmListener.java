/*
 * Called with the dialog on which the user confirmed.
 */
package com.zentarel;

import android.app.Dialog;

public interface DialogConfirmListener {
	void onConfirm(Dialog dialog);
}
