package com.calldorado.android.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the SDK's ad loading, which is not rebuilt here: asking it to preload ads (for a
 * call of a type, from a trigger) loads none.
 */
public class AdLoadingService extends Service {

	public static void start(Context context, String trigger) {
	}

	public static void start(Context context, int callType, String trigger) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
