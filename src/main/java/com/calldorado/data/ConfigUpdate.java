package com.calldorado.data;

import org.json.JSONObject;

/** A config change the server pushes to the SDK controller (its JSON as sent). */
public class ConfigUpdate {
	private final JSONObject json;

	public ConfigUpdate(JSONObject json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
