// Stand-in for the Facebook SDK's Graph API (an outside service, not rebuilt here): one reply.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject json;

	GraphResponse(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	@Override
	public String toString() {
		return "{GraphResponse: " + json + "}";
	}
}
