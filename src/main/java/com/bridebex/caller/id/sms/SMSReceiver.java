/*
 * Reacts to SMS broadcasts by logging a debug line and constructing a TargetingBroadcaster with
 * the receiving Context; the instance is not kept afterwards.
 */
package com.bridebex.caller.id.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentarel.Logger;
import com.zentarel.TargetingBroadcaster;

public class SMSReceiver extends BroadcastReceiver {
	private static final String TAG = SMSReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug(TAG, "SMS rec/send");
		TargetingBroadcaster targeting = new TargetingBroadcaster(context);
	}

}
