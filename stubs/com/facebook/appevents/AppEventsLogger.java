/*
 * Stand-in for Facebook's AppEventsLogger (an outside analytics service): sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}
}
