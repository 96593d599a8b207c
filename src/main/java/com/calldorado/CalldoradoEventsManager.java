/*
 * Lazily created singleton holding at most one callback; each event is logged, then forwarded only
 * if a callback is set.
 */
package com.calldorado;

import android.content.Context;

import com.zentarel.Logger;

/** Tells the host app, when it listens, that the SDK has loaded its config or failed to. */
public class CalldoradoEventsManager {

	public interface CalldoradoEventCallback {
		void onLoadingFinished();

		void onLoadingError(String error);
	}

	private static CalldoradoEventsManager instance;
	private CalldoradoEventCallback callback;

	/**
	 * synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized CalldoradoEventsManager getInstance() {
		if (instance == null) {
			instance = new CalldoradoEventsManager();
		}
		return instance;
	}

	/**
	 * Replaces any previous callback; passing null stops forwarding.
	 */
	public void setCallback(CalldoradoEventCallback callback) {
		this.callback = callback;
	}

	public void finishedLoadingSDK(Context context) {
		Logger.logDebug("CalldoradoEventsManager", "SDK loaded");
		if (callback != null) {
			callback.onLoadingFinished();
		}
	}

	public void onLoadingError(String error, Context context) {
		Logger.logDebug("CalldoradoEventsManager", "SDK loading error: " + error);
		if (callback != null) {
			callback.onLoadingError(error);
		}
	}
}
