package com.calldorado.data;

import org.json.JSONObject;

/** A server reply addressed to the SDK controller (its JSON as sent). */
public class ReceiverReply {
	private final JSONObject json;

	public ReceiverReply(JSONObject json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
