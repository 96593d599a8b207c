package com.zentarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts a call to a number through the phone's dialer.
 */
public class CallHelper {

	/**
	 * Opens the dialer with the number filled in. A context that is not an activity starts it in a
	 * new task.
	 */
	public static void startCall(Context context, String phone) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
		if (!(context instanceof Activity)) {
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(callIntent);
	}
}
