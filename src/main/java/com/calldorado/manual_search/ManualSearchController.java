package com.calldorado.manual_search;

import android.content.Context;

/** Reports the outcome of a search the user typed in to the screen that asked for it. */
public class ManualSearchController {

	public interface ManualSearchListener {
		void onSearchSuccess();

		void onSearchError(String error);
	}

	private static ManualSearchController instance;
	private ManualSearchListener listener;

	public static synchronized ManualSearchController getInstance(Context context) {
		if (instance == null) {
			instance = new ManualSearchController();
		}
		return instance;
	}

	public void setListener(ManualSearchListener listener) {
		this.listener = listener;
	}

	public void reportSuccess() {
		if (listener != null) {
			listener.onSearchSuccess();
		}
	}

	public void reportError(String error) {
		if (listener != null) {
			listener.onSearchError(error);
		}
	}
}
