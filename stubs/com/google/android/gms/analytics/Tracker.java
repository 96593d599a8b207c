/*
 * Stand-in for Google Analytics' Tracker (an outside analytics service): it keeps no connection and
 * only writes each hit to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String name;

	public Tracker(String name) {
		this.name = name;
	}

	public void send(Map<String, String> params) {
		Log.d("Tracker", name + " " + params);
	}
}
