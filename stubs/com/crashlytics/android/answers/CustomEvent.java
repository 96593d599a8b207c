/*
 * Stand-in for Crashlytics Answers' CustomEvent (an outside analytics service): a named event.
 */
package com.crashlytics.android.answers;

public class CustomEvent {

	final String name;

	public CustomEvent(String name) {
		this.name = name;
	}
}
