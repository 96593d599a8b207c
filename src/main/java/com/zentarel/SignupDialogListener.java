/*
 * Called with the dialog when the user confirms it or cancels it.
 */
package com.zentarel;

import android.app.Dialog;

public interface SignupDialogListener {
    void onConfirm(Dialog dialog);

    void onCancel(Dialog dialog);
}
