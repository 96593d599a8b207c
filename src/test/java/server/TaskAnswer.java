package server;

import android.content.Context;

import com.zentarel.ActionListener;
import com.zentarel.ApiResponse;
import com.zentarel.ResultCode;
import com.zentarel.UserCreateRequest;
import com.zentarel.UserCreateResponse;
import com.zentarel.UserTask;

/**
 * Test helper: records what one of the app's server tasks answered, given to the task as its
 * ActionListener; {@link #await} runs the exchange until the task is done.
 */
public class TaskAnswer implements ActionListener {
	public ApiResponse response;
	public ResultCode failure;
	public boolean dismissed;

	@Override
	public void onResultSelected(ApiResponse response) {
		this.response = response;
	}

	@Override
	public void onOfferSelected(ResultCode resultCode) {
		failure = resultCode;
	}

	@Override
	public void onDismiss() {
		dismissed = true;
	}

	/** Runs the exchange with the server until the task has answered. */
	public TaskAnswer await(ServerRule server) throws Exception {
		server.await(() -> dismissed);
		return this;
	}

	/** Signs up a normal account with the password "secret1" through the app's UserTask; its user id. */
	public static String createUser(Context context, ServerRule server, String alias) throws Exception {
		TaskAnswer created = new TaskAnswer();
		new UserTask(context, created, new UserCreateRequest(alias, "secret1", "normal"));
		return ((UserCreateResponse) created.await(server).response).getUserId();
	}
}
