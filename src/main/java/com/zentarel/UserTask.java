/*
 * Creates a user account on the server: the constructor sends the request at once, and TunnelTask
 * reads the reply as a UserCreateResponse, judging it by its return code.
 */
package com.zentarel;

import android.content.Context;

/**
 * Sends user-create; success with a UserCreateResponse (the new usid).
 */
public class UserTask extends TunnelTask {

	public UserTask(Context context, ActionListener listener, UserCreateRequest request) {
		super(context, listener);
		send(UserCreateRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserCreateResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((UserCreateResponse) response).getReturnCode();
	}
}
