package com.calldorado.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calldorado.android.CalldoradoApplication;

/**
 * Stand-in for the SDK's data scraping (searching web directories for a number), which can't be
 * had here: it scrapes nothing. For a number it answers SCRAPPING_COMM_END without a result.
 */
public class DataUtilityService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("number") != null) {
			Intent reply = new Intent("com.calldorado.android.intent.SCRAPPING_COMM_END");
			reply.setPackage(getPackageName());
			reply.putExtra("senderClidInit", CalldoradoApplication.getInstance(this).getClientConfig().getClientId());
			reply.putExtra("errorString", "no scraping source");
			sendBroadcast(reply);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
