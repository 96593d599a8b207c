/*
 * Handles a click on a dialog button by posting, on the UI thread, a DialogResponseRunnable that
 * reports true to the opt-in page, whichever button was pressed.
 */
package com.calldorado.permissions;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final DynamicOptIn optIn;

    DialogClickListener(DynamicOptIn dynamicOptIn) {
        this.optIn = dynamicOptIn;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.optIn.runOnUiThread(new DialogResponseRunnable(this.optIn, true));
    }
}
