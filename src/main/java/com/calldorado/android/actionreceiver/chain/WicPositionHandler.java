package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.zentarel.Logger;

/**
 * 
 * Handles the given intent from a broadcast receiver by processing the
 * WIC_POSITION action:
 * <ul>
 * <li>handling actions to store the end user's Wic position</li>
 * <li>storing the Wic display time of the WIC_DISPLAY_TIME action</li>
 * <li>Delegating the intent to the {@link IntentChainHandler#nextHandler} if
 * the action didn't match</li>
 * </ul>
 * 
 *
 */
public class WicPositionHandler extends IntentChainHandler{
	
	private static final String TAG = "Jo";

	public WicPositionHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(Intent intent){
		if(intent.getAction().equals("com.calldorado.android.intent.WIC_POSITION")){
			Logger.logDebug(TAG, " processing intent ...");
			currentIntent = intent;

			int wicPosition = currentIntent.getIntExtra("wicPosition", 0);
			application.getClientConfig().setWicPosition(wicPosition);
		}
		else if(intent.getAction().equals("com.calldorado.android.intent.WIC_DISPLAY_TIME")){
			application.getClientConfig().setWicDisplayTime(intent.getIntExtra("wicDisplayTime", 0));
		}
		else if(nextHandler != null){
			nextHandler.handleIntent(intent);
		}
	}
}
