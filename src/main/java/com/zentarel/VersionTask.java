package com.zentarel;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends one contactr command (a page of the contact restore) given to execute; success with a
 * ContactRetrieveResponse.
 */
public class VersionTask extends TunnelTask {

	public VersionTask(Context context, ActionListener listener) {
		super(context, listener);
	}

	public void execute(JSONObject json) {
		send(json);
	}

	@Override
	ApiResponse parse(String reply) {
		return ContactRetrieveResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((ContactRetrieveResponse) response).getReturnCode();
	}
}
