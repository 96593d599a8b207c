/*
 * Starts the communication service with the extras from loadBundle("review") when a
 * SEND_RATING_REQ broadcast arrives. Other actions, and this one while isValid is false, pass to
 * nextHandler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.zentarel.Logger;
import com.calldorado.android.service.CalldoradoCommunicationService;

public class RatingRequestHandler extends IntentChainHandler {
    private static final String TAG = "";

    public RatingRequestHandler(final Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(final Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.SEND_RATING_REQ")) {
            if (!isValid) {
                if (nextHandler != null) {
                    nextHandler.handleIntent(intent);
                }
                return;
            }
            Logger.logDebug(TAG, " processing intent ...");
            currentIntent = intent;
            final Intent serviceIntent = new Intent(context, CalldoradoCommunicationService.class);
            // Extras of the incoming intent are not copied; only the loaded bundle is sent.
            serviceIntent.putExtras(loadBundle("review"));
            try {
                // startService can throw IllegalStateException when background service starts are
                // disallowed on Android 8 and later; the failure is only logged.
                context.startService(serviceIntent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            if (nextHandler != null) {
                nextHandler.handleIntent(intent);
            }
        }
    }
}
