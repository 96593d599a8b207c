package com.calldorado.data;

import org.json.JSONObject;

/** The result of a load the SDK controller asked for (its JSON as sent). */
public class LoadResult {
	private final JSONObject json;

	public LoadResult(JSONObject json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
