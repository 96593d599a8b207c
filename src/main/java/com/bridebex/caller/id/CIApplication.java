package com.bridebex.caller.id;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.bridebex.caller.id.notifications.receivers.LocalEventBasedReceiver;
import com.calldorado.Calldorado;
import com.google.android.gms.analytics.Tracker;
import com.zentarel.CallBlockerSettings;
import com.zentarel.ConfigStore;
import com.zentarel.Logger;

import java.util.HashMap;

/**
 * The application: holds the app-wide stores and settings.
 */
public class CIApplication extends Application {

	public enum TrackerType {
		BEHAVIOURAL_TRACKER
	}

	private static Context appContext;
	/**
	 * Activities between onStart and onStop.
	 */
	private static int startedActivities;

	private ConfigStore settings;
	private CallBlockerSettings countryStore;
	private final HashMap<TrackerType, Tracker> trackers = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		Logger.loadLoggingPreference(this);
		settings = new ConfigStore(this);
		countryStore = new CallBlockerSettings(this);
		registerEventReceiver();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * The app's own events (searches, blocks, shares, and those the caller-ID SDK sends) reach
	 * LocalEventBasedReceiver, which turns them into notifications.
	 */
	private void registerEventReceiver() {
		IntentFilter filter = new IntentFilter();
		for (String event : new String[]{"SEARCH_SUCCELFUL", "BLOCK", "BACKUP", "CONTACT_SAVED", "SHARE",
				"BLOCK_FROM_AFTERCALL", "FIRST_HIDDEN", "FIRST_DECLINED_FOREIGN",
				"OPEN_SETTINGS_FROM_CALLDORADO", "OPEN_BANNERFREE_FROM_CALLDORADO"}) {
			filter.addAction("com.bridebex.caller.id." + event);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(new LocalEventBasedReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new LocalEventBasedReceiver(), filter);
		}
	}

	public static CIApplication getInstance(Context context) {
		return (CIApplication) context.getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * True while one of the app's activities is started (visible).
	 */
	public static boolean isInForeground() {
		return startedActivities > 0;
	}

	public ConfigStore getSettings() {
		return settings;
	}

	public CallBlockerSettings getCountryStore() {
		return countryStore;
	}

	public synchronized Tracker getTracker(TrackerType type) {
		Tracker tracker = trackers.get(type);
		if (tracker == null) {
			tracker = new Tracker(type.name());
			trackers.put(type, tracker);
		}
		return tracker;
	}

	/**
	 * False once the ads have been bought away (the SDK's "showAds" setting).
	 */
	public boolean isShowAds() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("showAds", true);
		return Calldorado.b(this, bundle).getBoolean("showAds");
	}

	/**
	 * The cipher transformation of the server's replies (a setting; the replacement server is
	 * started with the same value).
	 */
	public String getSecServicePass() {
		return getSharedPreferences("adContainer", MODE_PRIVATE).getString("secServicePass", "AES/CBC/PKCS5Padding");
	}

	/**
	 * The AES key of the server's replies, 16, 24 or 32 characters (a setting, as above).
	 */
	public String getSecServiceSalt() {
		return getSharedPreferences("adContainer", MODE_PRIVATE).getString("secServiceSalt", "cia-tunnel-key16");
	}
}
