package com.zentarel;

import android.content.Context;

/**
 * Sends search (a number, mode 1 for the number search, 2 for the contact update); success with a
 * SearchResponse when the result's return code is 0 (100 = no result, 101 = blacklisted fail).
 * After cancel the listener hears nothing more.
 */
public class SearchTask extends TunnelTask {
	private volatile boolean cancelled;

	public SearchTask(Context context, ActionListener listener, SearchRequest request) {
		super(context, listener);
		send(SearchRequest.toJson(request));
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean wasRunning = !cancelled;
		cancelled = true;
		return wasRunning;
	}

	@Override
	public void onReply(String reply, int error) {
		if (!cancelled) {
			super.onReply(reply, error);
		}
	}

	@Override
	ApiResponse parse(String reply) {
		return SearchResponse.parse(reply);
	}

	@Override
	int getReturnCode(ApiResponse response) {
		return ((SearchResponse) response).getSearchResult().getReturnCode();
	}
}
