/*
 * Reports whether the app holds a runtime permission. Below API level 23 the answer is always
 * true. From API 23 on, it asks the support library's PermissionChecker, and any result other than
 * granted, including a denial through app-ops, counts as false.
 */
package com.zentarel;

import android.support.v4.content.PermissionChecker;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

	private final static String TAG = "ss";

	public static boolean checkPermission(Context context, final String permission) {

		// Permissions were introduced in API level 23
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (getPermissionStatus(context, permission) == PackageManager.PERMISSION_GRANTED) {

				Logger.logInfo(TAG, "GRANTED " + permission);
				return true;
			} else {
				Logger.logError(TAG, "DENIED " + permission);
				return false;
			}

		} else {
			return true;

		}
	}

	private static int getPermissionStatus(Context context, final String permission) {
		try {
			return PermissionChecker.checkSelfPermission(context, permission);

		} catch (NoClassDefFoundError e) {
			// Without the class to check it, the permission is treated as granted
			return PackageManager.PERMISSION_GRANTED;
		}
	}

}
