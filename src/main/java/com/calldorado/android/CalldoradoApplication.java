package com.calldorado.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calldorado.android.ui.wic.WICController;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.calldorado.android.ad.AdConfig;
import com.calldorado.android.ad.AdLoader;
import com.calldorado.android.ad.Targeting;
import com.calldorado.data.ScreenPriorityReply;
import com.calldorado.util.OverlayPermissionUtils;
import com.calldorado.util.ThirdPartyLibraries;

import app.broadcast.PhoneStateData;
import app.broadcast.ScreenPriorityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The caller-ID SDK's registry: one per process, holding its stored settings and the state its
 * receivers and screens share.
 */
public class CalldoradoApplication {

	private static CalldoradoApplication instance;

	private final Context context;
	private final ClientConfig clientConfig;
	private final WICController wicController = new WICController();
	private final ScreenPriorityStore screenPriorityStore;
	private final PhoneStateData phoneStateData = new PhoneStateData();
	private final BaseReceiver sdkController = new BaseReceiver();
	private final CallMonitor callMonitor = new CallMonitor();
	private final AdLoader adLoader = new AdLoader();
	private final Targeting targeting = new Targeting();
	private AdConfig adConfig;
	private ThirdPartyLibraries thirdPartyLibraries;

	private CalldoradoApplication(Context context) {
		this.context = context;
		clientConfig = new ClientConfig(context);
		screenPriorityStore = new ScreenPriorityStore(context);
	}

	public static synchronized CalldoradoApplication getInstance(Context context) {
		Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != application) {
			instance = new CalldoradoApplication(application);
		}
		return instance;
	}

	public ClientConfig getClientConfig() {
		return clientConfig;
	}

	public ScreenPriorityStore getScreenPriorityStore() {
		return screenPriorityStore;
	}

	/** The state of the current call. */
	public PhoneStateData getPhoneStateData() {
		return phoneStateData;
	}

	public BaseReceiver getSdkController() {
		return sdkController;
	}

	public CallMonitor getCallMonitor() {
		return callMonitor;
	}

	public AdLoader getAdLoader() {
		return adLoader;
	}

	public synchronized AdConfig getAdConfig() {
		if (adConfig == null) {
			adConfig = new AdConfig(context);
		}
		return adConfig;
	}

	/** The switches of the outside SDKs (P3, Tutela, Cuebiq, Tenjin). */
	public synchronized ThirdPartyLibraries getCuebiqHandler() {
		if (thirdPartyLibraries == null) {
			thirdPartyLibraries = new ThirdPartyLibraries(context, clientConfig);
		}
		return thirdPartyLibraries;
	}

	/** The SDK runs under the EU's rules (the server says so). */
	public boolean isEeaMode() {
		return clientConfig.isEeaMode();
	}

	public Targeting getTargeting() {
		return targeting;
	}

	/**
	 * The screen priorities agreed with the other apps that have the SDK: the stored ones, none
	 * needed (an empty set) when no other app on the device has it, else null (to be agreed).
	 */
	public ScreenPriorityReply getPriorityState(Context context) {
		ScreenPriorityReply stored = screenPriorityStore.getReply();
		if (stored != null) {
			return stored;
		}
		List<ResolveInfo> receivers = context.getPackageManager()
				.queryBroadcastReceivers(new Intent("com.calldorado.android.intent.PACEMAKER"), 0);
		for (ResolveInfo receiver : receivers) {
			if (!context.getPackageName().equals(receiver.activityInfo.packageName)) {
				return null;
			}
		}
		return new ScreenPriorityReply();
	}

	/** Numbers that never get a search or an after-call screen. */
	public static List<String> getEmergencyNumbers(Context context) {
		return Arrays.asList("112", "911", "999", "000", "110", "118", "119", "08");
	}

	/** A new call begins: the search of the last one is dropped. */
	public static synchronized void resetCallState(com.zentarel.SearchResult search, boolean manualSearch) {
		if (instance != null) {
			instance.clientConfig.setServerSearch(search);
			instance.clientConfig.setManualSearch(manualSearch);
		}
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
