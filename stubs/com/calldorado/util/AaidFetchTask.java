package com.calldorado.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calldorado.android.CalldoradoApplication;

/**
 * Stand-in for the fetch of Google's advertising id (Play services, which can't be had here): it
 * answers the id the SDK has stored (none unless the host set one).
 */
public class AaidFetchTask extends AsyncTask<Void, Void, String> {

	public interface AaidCallback {
		void onResult(String aaid);
	}

	private final Context context;
	private final AaidCallback callback;

	public AaidFetchTask(Context context, AaidCallback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		return CalldoradoApplication.getInstance(context).getClientConfig().getAdvertisingId();
	}

	@Override
	protected void onPostExecute(String aaid) {
		callback.onResult(aaid);
	}
}
