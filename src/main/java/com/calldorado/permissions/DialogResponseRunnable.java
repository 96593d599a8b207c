/*
 * Calls the opt-in page's dialogResponse script function with the stored boolean, which
 * concatenates as true or false, e.g. dialogResponse(true).
 */
package com.calldorado.permissions;

final class DialogResponseRunnable implements Runnable {
    final DynamicOptIn optIn;
    final boolean accepted;

    DialogResponseRunnable(DynamicOptIn dynamicOptIn, boolean accepted) {
        this.optIn = dynamicOptIn;
        this.accepted = accepted;
    }

    @Override
    public final void run() {
        this.optIn.webView.evaluateJavascript("dialogResponse(" + this.accepted + ")", null);
    }
}
