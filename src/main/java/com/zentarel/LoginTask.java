package com.zentarel;

import android.content.Context;

/**
 * Sends user-login; success with a UserLoginResponse (usid, backup count, profile completed).
 */
public class LoginTask extends TunnelTask {

	public LoginTask(Context context, ActionListener listener, UserLoginRequest request) {
		super(context, listener);
		send(UserLoginRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserLoginResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((UserLoginResponse) response).getReturnCode();
	}
}
