package com.calldorado.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/** One stat event waiting to be sent: its name, when it happened, its ad unit and the app version. */
public class StatEvent {
	long rowId;
	final String event;
	final long timestamp;
	final String adUnitId;
	final String versionCode;

	public StatEvent(String event, long timestamp, String adUnitId, String versionCode) {
		this.event = event;
		this.timestamp = timestamp;
		this.adUnitId = adUnitId;
		this.versionCode = versionCode;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("event", event).put("ts", timestamp)
				.put("adunit", adUnitId == null ? "" : adUnitId).put("ver", versionCode == null ? "" : versionCode);
	}
}
