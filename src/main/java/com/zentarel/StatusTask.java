/*
 * Deletes a user on the server: constructing it sends the request at once, and the reply, read as
 * a UserDeleteResponse, succeeds by its return code.
 */
package com.zentarel;

import android.content.Context;

/**
 * Sends user-delete; success with a UserDeleteResponse.
 */
public class StatusTask extends TunnelTask {

	public StatusTask(Context context, ActionListener listener, UserDeleteRequest request) {
		super(context, listener);
		send(UserDeleteRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserDeleteResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((UserDeleteResponse) response).getReturnCode();
	}
}
