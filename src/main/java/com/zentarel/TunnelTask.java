package com.zentarel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * One request to the app's server through TunnelClient (one client per request), answered on the
 * main thread: onResultSelected with the parsed response when its return code is a success,
 * otherwise onOfferSelected with a ResultCode that is never null (a reply that did not arrive or
 * can't be read is ResultTypeCommunicationError), then always onDismiss.
 */
abstract class TunnelTask implements ReplyListener {
	private final Context context;
	private final ActionListener listener;

	TunnelTask(Context context, ActionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Reads the command's reply; may throw when the reply holds no such command. */
	abstract ApiResponse parse(String reply);

	abstract int getReturnCode(ApiResponse response);

	boolean isSuccess(int returnCode) {
		return returnCode == 0;
	}

	void send(JSONObject json) {
		if (context == null || json == null) {
			// TunnelClient sends nothing without a context: answer as a failed exchange.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onReply(null, 1);
				}
			});
			return;
		}
		new TunnelClient(context, this).communicate(json, false);
	}

	@Override
	public void onReply(String reply, int error) {
		if (listener == null) {
			return;
		}
		ApiResponse response = null;
		int returnCode = ResultCode.ResultTypeCommunicationError.getCode();
		if (error == 0 && reply != null) {
			try {
				response = parse(reply);
				returnCode = getReturnCode(response);
			} catch (RuntimeException e) {
				Logger.logError("TunnelTask", "unreadable reply: " + e);
				response = null;
				returnCode = ResultCode.ResultTypeCommunicationError.getCode();
			}
		}
		if (response != null && isSuccess(returnCode)) {
			listener.onResultSelected(response);
		} else {
			ResultCode code = ResultCode.fromCode(returnCode);
			listener.onOfferSelected(code != null ? code : ResultCode.ResultTypeCommunicationError);
		}
		listener.onDismiss();
	}
}
