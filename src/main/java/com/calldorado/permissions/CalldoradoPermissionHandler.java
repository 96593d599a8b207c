package com.calldorado.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.util.OverlayPermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	/**
	 * Asks for the missing permissions on the host screen, if there is one: through the opt-in
	 * page while the server wants it and it is not completed, else with the system's request.
	 */
	public static void handlePermissions(String from) {
		Activity host = getActivity();
		if (host != null) {
			ArrayList<String> missing = CalldoradoApplication.getInstance(host).getMissingPermissions();
			ClientConfig config = CalldoradoApplication.getInstance(host).getClientConfig();
			if (!missing.isEmpty() && config.isOptinEnabled() && !config.isOptinCompleted()) {
				config.setOptinStartTime(System.currentTimeMillis());
				config.setOptinShown(true);
				host.startActivity(new Intent(host, DynamicOptIn.class).putExtra("from", from));
			} else if (!missing.isEmpty()) {
				ActivityCompat.requestPermissions(host, missing.toArray(new String[0]), 1);
			}
		}
	}

	public static List<String> getMissingPermissions(Context context) {
		return CalldoradoApplication.getInstance(context).getMissingPermissions();
	}

	/**
	 * The next step after the opt-in page: the overlay permission when asked for and missing,
	 * else the runtime permissions still missing, else the flow ends.
	 */
	public static void continueFlow(Activity activity, boolean overlay) {
		if (overlay && !OverlayPermissionUtils.canDrawOverlays(activity)) {
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName())));
			return;
		}
		List<String> missing = getMissingPermissions(activity);
		Activity host = getActivity() != null ? getActivity() : activity;
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(host, missing.toArray(new String[0]), 1);
		} else {
			onPermissionsResult(new String[0], new int[0]);
		}
	}

	/** The flow has ended: the opt-in counts as completed and the host screen gets the results. */
	public static void onPermissionsResult(String[] permissions, int[] grantResults) {
		Activity host = getActivity();
		if (host != null) {
			CalldoradoApplication.getInstance(host).getClientConfig().setOptinCompleted(true);
			host.onRequestPermissionsResult(1, permissions, grantResults);
		}
	}

	/** The slot of a permission in the opt-in page's status digits ("000"), -1 for others. */
	public static int getPermissionIndex(String permission) {
		return Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.ACCESS_COARSE_LOCATION).indexOf(permission);
	}
}
