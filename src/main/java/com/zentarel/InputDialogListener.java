/*
 * Called with the dialog and the number, code and country strings entered in it.
 */
package com.zentarel;

import android.app.Dialog;

public interface InputDialogListener {
	void onInput(Dialog dialog, String number, String code, String country);
}
