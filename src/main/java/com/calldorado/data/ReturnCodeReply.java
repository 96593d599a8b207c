package com.calldorado.data;

import org.json.JSONObject;

/** The server's branding reply: a return code and the attributes (icon, colours) for the SDK's screens. */
public class ReturnCodeReply {
	private final Integer ret;
	private final JSONObject attributes;

	public ReturnCodeReply(JSONObject json) {
		ret = json.optInt("ret", -1);
		attributes = json.optJSONObject("attributes") != null ? json.optJSONObject("attributes") : new JSONObject();
	}

	public Integer getRet() {
		return ret;
	}

	public JSONObject getAttributes() {
		return attributes;
	}
}
