/*
 * Signs the user out on the server: the constructor sends the request at once, and TunnelTask
 * reads the reply as a UserLogoutResponse, judging it by its return code.
 */
package com.zentarel;

import android.content.Context;

/**
 * Sends user-logout (signing out); success with a UserLogoutResponse.
 */
public class TokenTask extends TunnelTask {

	public TokenTask(Context context, ActionListener listener, UserLogoutRequest request) {
		super(context, listener);
		send(UserLogoutRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserLogoutResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((UserLogoutResponse) response).getReturnCode();
	}
}
