/*
 * Starts GoogleSyncService when the PREMIUMUPDATE action reaches a valid handler; any other intent
 * is passed down the chain.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.GoogleSyncService;
import com.zentarel.Logger;

public class PremiumUpdateIntentHandler extends IntentChainHandler {
    private static final String logTag = "qQ7";

    public PremiumUpdateIntentHandler(Context context) {
        super(context);
    }

    @Override
    public final void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.PREMIUMUPDATE") && isValid) {
            Logger.logDebug(logTag, " processing intent ...");
            currentIntent = intent;

            intent.getExtras();

            Intent update = new Intent(context, GoogleSyncService.class);
            try {
                // A failure to start the service is printed and swallowed, and the intent is not
                // passed on either way.
                context.startService(update);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nextHandler != null) {
            nextHandler.handleIntent(intent);
        }
    }
}
