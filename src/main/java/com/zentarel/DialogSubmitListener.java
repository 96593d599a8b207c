/*
 * Called with a dialog and the string data submitted from it.
 */
package com.zentarel;

import android.app.Dialog;

public interface DialogSubmitListener {
	void onSubmit(Dialog dialog, String data);
}
