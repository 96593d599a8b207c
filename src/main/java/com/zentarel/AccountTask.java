/*
 * Hands the serialized profile request to TunnelTask's send from the constructor; the reply is
 * parsed as a UserUpdateResponse, whose return code TunnelTask reads back through getReturnCode.
 */
package com.zentarel;

import android.content.Context;

/**
 * Sends user-update (the profile); success with a UserUpdateResponse.
 */
public class AccountTask extends TunnelTask {

	public AccountTask(Context context, ActionListener listener, UserUpdateRequest request) {
		super(context, listener);
		send(UserUpdateRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserUpdateResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((UserUpdateResponse) response).getReturnCode();
	}
}
