package com.zentarel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;

/**
 * The settings behind the settings list, kept in the app's ConfigStore. A display time or
 * placement that was never chosen reads as the first choice.
 */
public class SettingsData {

	private final Context context;
	private final ConfigStore configStore;

	public SettingsData(Context context) {
		this.context = context;
		this.configStore = CIApplication.getInstance(context.getApplicationContext()).getSettings();
	}

	public boolean isCiaEnabled() {
		return configStore.isCfgEnabledEx();
	}

	public void setCiaEnabled(boolean enabled) {
		configStore.setCfgEnabledEx(enabled);
	}

	/**
	 * Call information for callers that are in the contact book.
	 */
	public boolean isCallInfoEnabled() {
		return configStore.isShowWindowWhenFoundInContactBook();
	}

	public void setCallInfoEnabled(boolean enabled) {
		configStore.setShowWindowWhenFoundInContactBook(enabled);
	}

	public boolean isNotificationEnabled() {
		return configStore.isNotificationEnabled();
	}

	public void setNotificationEnabled(boolean enabled) {
		configStore.setNotificationEnabled(enabled);
	}

	/**
	 * Call information for callers that are not found.
	 */
	public boolean isUnknownContacts() {
		return configStore.isShowNoResultScreen();
	}

	public void setUnknownContacts(boolean enabled) {
		configStore.setShowNoResultScreen(enabled);
	}

	public int getDisplayTime() {
		return Math.max(configStore.getWindowDisplayTime(), 0);
	}

	/**
	 * Stores the display time and hands it to the caller-ID SDK in seconds (0: until closed), after
	 * which its call window closes.
	 */
	public void setDisplayTime(int choice) {
		configStore.setWindowDisplayTime(choice);
		Intent intent = new Intent("com.calldorado.android.intent.WIC_DISPLAY_TIME");
		intent.setPackage(context.getPackageName());
		intent.putExtra("wicDisplayTime", new int[]{0, 5, 10, 30}[choice]);
		context.sendBroadcast(intent);
	}

	public String getDisplayTimeLabel() {
		return context.getResources().getStringArray(R.array.display_time_labels)[getDisplayTime()];
	}

	public int getPlacement() {
		return Math.max(configStore.getWindowPlacement(), 0);
	}

	/**
	 * Stores the placement and hands it to the caller-ID SDK, which places its call window by it.
	 */
	public void setPlacement(int choice) {
		configStore.setWindowPlacement(choice);
		Intent intent = new Intent("com.calldorado.android.intent.WIC_POSITION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("wicPosition", choice);
		context.sendBroadcast(intent);
	}

	public String getPlacementLabel() {
		return context.getResources().getStringArray(R.array.placement_labels)[getPlacement()];
	}

	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
