/*
 * Stores the icon extra of a SET_CUSTOM_ICON broadcast in the XMLAttributes singleton. Other
 * actions, and this one while isValid is false, go down the chain.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.zentarel.Logger;
import com.calldorado.android.XMLAttributes;

public class CustomIconHandler extends IntentChainHandler {
    private static final String TAG = "";

    public CustomIconHandler(final Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(final Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.SET_CUSTOM_ICON")) {
            if (!isValid) {
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                return;
            }
            Logger.logDebug(TAG, " processing intent ...");
            currentIntent = intent;
            Logger.logDebug(TAG, " processing intent ...");
            final String icon = currentIntent.getStringExtra("icon");
            // A missing icon extra leaves the stored icon as it is, and the intent still stops
            // here without reaching nextHandler.
            if (icon != null) {
                XMLAttributes.getInstance(context).setCustomIcon(icon);
            }
        }
        else if (nextHandler != null) {
            nextHandler.handleIntent(intent);
        }
    }
}
