package com.tutelatechnologies.c1o.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stand-in for the Tutela network-measurement SDK, which can't be had here: it measures nothing.
 * Initialising with a key starts its (empty) service and reports the deployment key as accepted
 * to the receivers registered through it; it keeps the advertising id it is given.
 */
public class TutelaSDKFactory {
	private static final TutelaSDK SDK = new TutelaSDK();

	public static TutelaSDK getTheSDK() {
		return SDK;
	}

	public static class TutelaSDK {
		private boolean active;
		private String aaid;

		public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		}

		public void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}

		public void initializeWithApiKey(String apiKey, Context context) {
			active = apiKey != null && !apiKey.isEmpty();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("tutelaSdkDeploymentKeyBroadcast")
					.putExtra("tutelaSdkDeploymentKeyStatusExtra", active));
		}

		public boolean isTutelaServiceActive(Context context) {
			return active;
		}

		public void stopTutelaService(Context context) {
			active = false;
		}

		public void setAaid(String aaid, Context context) {
			this.aaid = aaid;
		}

		public String getAaid() {
			return aaid;
		}
	}
}
