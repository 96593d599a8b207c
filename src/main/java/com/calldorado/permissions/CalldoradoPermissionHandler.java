package com.calldorado.permissions;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.calldorado.android.CalldoradoApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** The SDK's runtime permissions: whether it has them, and asking for them on the host's screen. */
public class CalldoradoPermissionHandler {

	private static WeakReference<Activity> activity = new WeakReference<>(null);

	/** The host screen that started the SDK, where the permission request is shown. */
	public static void setActivity(Activity host) {
		activity = new WeakReference<>(host);
	}

	public static Activity getActivity() {
		return activity.get();
	}

	public static boolean permissionsGranted(Context context) {
		return CalldoradoApplication.getInstance(context).hasPermissions();
	}

	/** Asks for the missing permissions on the host screen, if there is one. */
	public static void handlePermissions(String from) {
		Activity host = getActivity();
		if (host != null) {
			ArrayList<String> missing = CalldoradoApplication.getInstance(host).getMissingPermissions();
			if (!missing.isEmpty()) {
				ActivityCompat.requestPermissions(host, missing.toArray(new String[0]), 0);
			}
		}
	}
}
