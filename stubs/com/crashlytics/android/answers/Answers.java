/*
 * Stand-in for Crashlytics Answers (an outside analytics service): writes each event to the log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

	private static final Answers INSTANCE = new Answers();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logCustom(CustomEvent event) {
		Log.d("Answers", event.name);
	}
}
