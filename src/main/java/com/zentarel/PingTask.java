package com.zentarel;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends one contactb command (a batch of the contact backup) given to execute; success with a
 * ContactBackupResponse.
 */
public class PingTask extends TunnelTask {

	public PingTask(Context context, ActionListener listener) {
		super(context, listener);
	}

	public void execute(JSONObject json) {
		send(json);
	}

	@Override
	ApiResponse parse(String reply) {
		return ContactBackupResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((ContactBackupResponse) response).getReturnCode();
	}
}
