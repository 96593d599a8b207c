/*
 * Fetches a stored user profile: the constructor sends the request at once, and TunnelTask passes
 * the reply through parse and getReturnCode before telling the listener.
 */
package com.zentarel;

import android.content.Context;

/**
 * Sends user-get; success with a UserGetResponse (the stored profile).
 */
public class SettingsTask extends TunnelTask {

	public SettingsTask(Context context, ActionListener listener, UserGetRequest request) {
		super(context, listener);
		send(UserGetRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserGetResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((UserGetResponse) response).getReturnCode();
	}
}
