/*
 * Sends a password-change request as soon as it is built and parses the reply into a
 * UserPasswordResponse.
 */
package com.zentarel;

import android.content.Context;

/**
 * Sends user-password (change of password); success with a UserPasswordResponse.
 */
public class FeedbackTask extends TunnelTask {

	public FeedbackTask(Context context, ActionListener listener, UserPasswordRequest request) {
		super(context, listener);
		send(UserPasswordRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserPasswordResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		// parse here returns a UserPasswordResponse, so the cast holds.
		return ((UserPasswordResponse) response).getReturnCode();
	}
}
