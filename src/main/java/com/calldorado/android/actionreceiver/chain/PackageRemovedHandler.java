/*
 * Starts ScrapeLauncher again on the system PACKAGE_REMOVED broadcast. Any other action, or this
 * one while isValid is false, goes to nextHandler instead.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import app.broadcast.ScrapeLauncher;

import com.zentarel.Logger;

public class PackageRemovedHandler extends IntentChainHandler {
    private static final String TAG;

    public PackageRemovedHandler(final Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(final Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            if (!isValid) {
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                return;
            }
            Logger.logDebug(TAG, " processing intent ...");
            currentIntent = intent;
            // The intent's data is not read, so every removal triggers the same launch.
            new ScrapeLauncher();
            ScrapeLauncher.launch(context);
        }
        else {
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }

    static {
        TAG = "";
    }
}
