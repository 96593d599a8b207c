/*
 * Builds the form fields that every stats request starts with, drops a sent batch from EventStore,
 * posts the active and inactive pings, and sets the one-shot alarms that deliver StatsReceiver's
 * actions. An alarm's PendingIntent is found by its action and receiver class alone. Setting an
 * alarm for an action therefore replaces the earlier one, and isScheduled can look it up without
 * creating it.
 */
package com.calldorado.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The stats requests' common fields, the outcome of a batch, the pings and the alarms that repeat them. */
public class StatsUtils {
	private static final String TAG = StatsUtils.class.getSimpleName();
	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;

	/** The install's fields, form-encoded, each followed by '&'. */
	public static String getRequestParameters(Context context) {
		CalldoradoApplication application = CalldoradoApplication.getInstance(context);
		ClientConfig config = application.getClientConfig();
		// The trailing '&' lets a caller append one more field: ping adds "ping=active", which
		// gives a complete form body.
		return "clid=" + encode(config.getClientId()) + "&apid=" + encode(config.getAppId())
				+ "&pkg=" + encode(context.getPackageName()) + "&ver=" + encode(application.getVersionCode())
				+ "&sdkver=" + encode(application.getSdkVersion()) + "&";
	}

	/** A sent batch leaves the store; a failed one stays for the next dispatch. */
	public static void reportResult(Context context, StatsBatch batch) {
		// A batch whose result was never set counts as not sent, so its rows stay in the store.
		if (batch.getDispatchResult() == StatsBatch.DispatchResult.SUCCESS) {
			EventStore.getInstance(context).delete(batch);
		}
	}

	public static void scheduleDispatch(Context context) {
		int hours = CalldoradoApplication.getInstance(context).getClientConfig().getStatsDispatchHours();
		// With 6 hours configured, the delay is 6 × 3,600,000 = 21,600,000 ms. A value of 0 or
		// less falls back to one hour.
		schedule(context, StatsReceiver.ACTION_DISPATCH, hours > 0 ? hours * HOUR : HOUR);
	}

	public static void schedulePing(Context context) {
		schedule(context, StatsReceiver.ACTION_PING, DAY);
	}

	public static void scheduleInactivePing(Context context) {
		schedule(context, StatsReceiver.ACTION_INACTIVE_PING, DAY);
	}

	/** True when an alarm for the action is set. */
	static boolean isScheduled(Context context, String action) {
		// FLAG_NO_CREATE returns null instead of making a PendingIntent when none matches the
		// action and receiver class that alarmIntent builds.
		return PendingIntent.getBroadcast(context, 0, alarmIntent(context, action),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
	}

	public static void sendPing(Context context) {
		ping(context, "active");
	}

	public static void sendInactivePing(Context context) {
		ping(context, "inactive");
	}

	private static void ping(Context context, String kind) {
		ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
		// When no ping URL is stored, the ping goes to the stats URL.
		String url = config.getPingUrl() != null ? config.getPingUrl() : config.getStatsUrl();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			try {
				out.write((getRequestParameters(context) + "ping=" + kind).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// The response code is only logged and never checked, so any answer counts the same.
			Logger.logDebug(TAG, kind + " ping answered " + connection.getResponseCode());
		} catch (IOException e) {
			// An IOException is logged and then dropped, so callers cannot tell whether the ping
			// arrived.
			Logger.logError(TAG, kind + " ping failed: " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void schedule(Context context, String action, long delay) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC follows wall-clock time and does not wake the device. set fires once.
		// FLAG_UPDATE_CURRENT reuses the same PendingIntent, so each action has at most one alarm.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(context, 0,
				alarmIntent(context, action), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	private static Intent alarmIntent(Context context, String action) {
		return new Intent(context, StatsReceiver.class).setAction(action);
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty field rather than the text "null".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
