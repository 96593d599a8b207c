/*
 * Shows an OptinDialog with the given text for the opt-in activity and stretches its window to the
 * default display's width and height.
 */
package com.calldorado.permissions;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.calldorado.android.ui.OptinDialog;

final class ShowDialogRunnable implements Runnable {
    final DynamicOptIn optIn;
    final String text;

    ShowDialogRunnable(DynamicOptIn dynamicOptIn, String text) {
        this.optIn = dynamicOptIn;
        this.text = text;
    }

    @Override
    public final void run() {
        Dialog dialog = new OptinDialog(this.optIn, this.text);
        dialog.show();
        Display defaultDisplay = ((WindowManager) this.optIn.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        dialog.getWindow().setLayout(width, height);
    }
}
