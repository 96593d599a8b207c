package com.calldorado.android;

import android.content.Context;

/**
 * Notes each change of the call state as the last trigger of the SDK's ad waterfall (the
 * "investigation" values the debug screen shows).
 */
public class CallMonitor {

	public void refresh(Context context) {
		context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE).edit()
				.putString("INVESTIGATION_KEY_TRIGGER_NAME", "PHONE_STATE")
				.putLong("INVESTIGATION_KEY_TRIGGER_TIME_START", System.currentTimeMillis())
				.apply();
	}
}
