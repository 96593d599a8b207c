package com.zentarel;

import android.content.Context;

/**
 * Sends user-login with check:true; both answers reach onResultSelected: 0 (the alias is registered) and 5555 (the alias is free).
 */
public class ReportTask extends TunnelTask {

	public ReportTask(Context context, ActionListener listener, UserLoginCheckRequest request) {
		super(context, listener);
		send(UserLoginCheckRequest.toJson(request));
	}

	@Override
	ApiResponse parse(String reply) {
		return UserLoginCheckResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((UserLoginCheckResponse) response).getReturnCode();
	}

	@Override
	boolean isSuccess(int returnCode) {
		return returnCode == 0 || returnCode == 5555;
	}
}
