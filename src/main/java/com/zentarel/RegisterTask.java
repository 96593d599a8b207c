package com.zentarel;

import android.content.Context;

/**
 * Sends user-reset (password reset for an alias); success with a UserResetResponse.
 */
public class RegisterTask extends TunnelTask {

	public RegisterTask(Context context, ActionListener listener, UserResetRequest request) {
		super(context, listener);
		send(UserResetRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserResetResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((UserResetResponse) response).getReturnCode();
	}
}
