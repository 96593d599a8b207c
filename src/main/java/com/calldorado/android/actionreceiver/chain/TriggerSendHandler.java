/*
 * Passes the "from" extra of a TRIGGER_SEND broadcast to the inherited sendCommand when the
 * handler is valid; otherwise the intent moves down the chain.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.zentarel.Logger;

public class TriggerSendHandler extends IntentChainHandler {
	
	private static final String TAG = "Ou";

    public TriggerSendHandler(Context context) {
        super(context);
    }

    @Override
	public final void handleIntent(Intent intent){
		if(intent.getAction().equals("com.calldorado.android.intent.TRIGGER_SEND") && isValid){
			Logger.logDebug(TAG, " processing intent ...");
			currentIntent = intent;
			// A missing "from" extra passes null to sendCommand.
			sendCommand(currentIntent.getStringExtra("from"));
		}
        else if(nextHandler != null)
        {
            nextHandler.handleIntent(intent);
        }
	}
}
