/*
 * Turns a MAKE_CALL broadcast into the system dialer, prefilled with the "phone" extra; other
 * intents go to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zentarel.Logger;

public class DialCallHandler extends IntentChainHandler {
	
	private static final String TAG = "ER8";

	public DialCallHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(Intent intent){
		if(intent.getAction().equals("com.calldorado.android.intent.MAKE_CALL") && isValid){
			Logger.logDebug(TAG, " processing intent ...");
			currentIntent = intent;
			String phone = currentIntent.getStringExtra("phone");
			// A missing phone extra ends handling here without delegating.
			if (phone != null) {
				Logger.logDebug(TAG, "tel:" + phone);
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + phone));
				// ACTION_DIAL only opens the dialer with the number. NEW_TASK lets the activity
				// start from a context that is not an Activity.
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(callIntent);
			}
		}
		else if(nextHandler != null){
			nextHandler.handleIntent(intent);
		}
	}
}
