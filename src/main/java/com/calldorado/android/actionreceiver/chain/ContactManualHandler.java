/*
 * Forwards CONTACT_MANUAL broadcasts that carry a "contact-manual-data" string to
 * CalldoradoCommunicationService, and passes every other intent down the handler chain.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentarel.Logger;
import com.calldorado.android.service.CalldoradoCommunicationService;

public class ContactManualHandler extends IntentChainHandler{
	
	private static final String TAG = "CL";

	public ContactManualHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(Intent intent){
		// The action is compared before isValid, so a matching action on an invalid handler is
		// passed to nextHandler rather than dropped.
		if(intent.getAction().equals("com.calldorado.android.intent.CONTACT_MANUAL") && isValid){
			Logger.logDebug(TAG, " processing intent ...");
			currentIntent = intent;
			String intentData = currentIntent.getStringExtra("contact-manual-data");
			Logger.logDebug(TAG, "Contact manual json: " + intentData);
			if(intentData != null){

				// The raw data is added to the "contact-manual" bundle, so the service receives
				// both in one set of extras.
				Bundle currentExtras = loadBundle("contact-manual");
				currentExtras.putString("contact-manual-data",intentData);
				Intent serviceIntent = new Intent(context, CalldoradoCommunicationService.class);
				serviceIntent.putExtras(currentExtras);
				try {
					// A failure to start the service is only printed, and the intent is not passed
					// on.
					context.startService(serviceIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(nextHandler != null){
			nextHandler.handleIntent(intent);
		}
	}
}
