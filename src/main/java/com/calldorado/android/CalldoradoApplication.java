package com.calldorado.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calldorado.android.ui.wic.WICController;
import com.calldorado.util.OverlayPermissionUtils;

import java.util.ArrayList;

/**
 * The caller-ID SDK's registry: one per process, holding its stored settings and the state its
 * receivers and screens share.
 */
public class CalldoradoApplication {

	private static CalldoradoApplication instance;

	private final Context context;
	private final ClientConfig clientConfig;
	private final WICController wicController = new WICController();

	private CalldoradoApplication(Context context) {
		this.context = context;
		clientConfig = new ClientConfig(context);
	}

	public static synchronized CalldoradoApplication getInstance(Context context) {
		if (instance == null) {
			instance = new CalldoradoApplication(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	public ClientConfig getClientConfig() {
		return clientConfig;
	}

	/** The runtime permissions the SDK's call jobs need. */
	public static final String[] REQUIRED_PERMISSIONS = {android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.READ_CONTACTS};

	public ArrayList<String> getMissingPermissions() {
		ArrayList<String> missing = new ArrayList<>();
		for (String permission : REQUIRED_PERMISSIONS) {
			if (!OverlayPermissionUtils.hasPermission(context, permission)) {
				missing.add(permission);
			}
		}
		return missing;
	}

	public boolean hasPermissions() {
		return getMissingPermissions().isEmpty();
	}

	/** The SDK's version, sent to the server with each request. */
	public String getSdkVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName != null ? info.versionName : "0";
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/** The in-call overlay. */
	public WICController getWicController() {
		return wicController;
	}

	public String getVersionCode() {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}
}
