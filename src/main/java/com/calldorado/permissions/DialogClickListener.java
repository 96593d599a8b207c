package com.calldorado.permissions;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final DynamicOptIn optIn;

    DialogClickListener(DynamicOptIn dynamicOptIn) {
        this.optIn = dynamicOptIn;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DynamicOptIn dynamicOptIn = this.optIn;
        this.optIn.runOnUiThread(new DialogResponseRunnable(dynamicOptIn, true));
    }
}
