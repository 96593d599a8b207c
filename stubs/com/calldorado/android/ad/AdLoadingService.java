package com.calldorado.android.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.broadcast.NetworkLog;
import app.broadcast.NetworkLogListener;

/**
 * Stand-in for the SDK's ad loading, which is not rebuilt here: asking it to preload ads (for a
 * call of a type, from a trigger) loads none, so no waterfall runs and the network log of the ad
 * networks (kept in the preferences "NETWORK_SHARED_PREFS") gets no entries. The debug screens
 * bind to it.
 */
public class AdLoadingService extends Service {

	public class LocalBinder extends Binder {
		public AdLoadingService getService() {
			return AdLoadingService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private NetworkLogListener networkLogListener;
	private long debugAdTimeout;

	public static void start(Context context, String trigger) {
	}

	public static void start(Context context, int callType, String trigger) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setDebugAdTimeout(long timeout) {
		debugAdTimeout = timeout;
	}

	public int getActiveWaterfallCount() {
		return 0;
	}

	public void setBufferListener(AdBufferListener listener) {
	}

	public void setNetworkLogListener(NetworkLogListener listener) {
		networkLogListener = listener;
	}

	public NetworkLog getNetworkLog() {
		return NetworkLog.fromString(getSharedPreferences("NETWORK_SHARED_PREFS", MODE_PRIVATE)
				.getString("NETWORK_STORED_LIST_AS_STRING", null));
	}

	public void refreshNetworkLog() {
		if (networkLogListener != null) {
			networkLogListener.onNetworkLogChanged(getNetworkLog());
		}
	}
}
