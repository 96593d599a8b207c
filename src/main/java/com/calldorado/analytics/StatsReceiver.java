package com.calldorado.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the SDK's stat events to StatsCommunicationService, and runs its alarms: the batch
 * dispatch and the active and inactive pings.
 */
public class StatsReceiver extends BroadcastReceiver {
	static final String ACTION_DISPATCH = "com.calldorado.stats.receiver.action.dispatch";
	static final String ACTION_PING = "com.calldorado.stats.receiver.action.ping";
	static final String ACTION_INACTIVE_PING = "com.calldorado.stats.receiver.action.inactive_ping";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_DISPATCH.equals(action)) {
			StatsCommunicationService.enqueueDispatchStatEvent(context);
		} else if (ACTION_PING.equals(action)) {
			StatsCommunicationService.enqueuePing(context);
		} else if (ACTION_INACTIVE_PING.equals(action)) {
			StatsCommunicationService.enqueueInactivePing(context);
		}
	}

	/** Stores the event (with its ad unit, may be null) to be sent with the next batch. */
	public static void broadcastStats(Context context, String event, String adUnitId) {
		Intent intent = new Intent(context, StatsCommunicationService.class);
		intent.putExtra("com.calldorado.stats.receiver.extra.event_string", event);
		intent.putExtra("PARAM_EXTRA_EVENT_TIMESTAMP", System.currentTimeMillis());
		intent.putExtra("PARAM_EXTRA_AD_UNIT_ID_STRING", adUnitId);
		StatsCommunicationService.enqueueInsertStatEvent(context, intent);
		if (!StatsUtils.isScheduled(context, ACTION_DISPATCH)) {
			onBootCompleted(context);
		}
	}

	public static void sendEvent(Context context, String event) {
		broadcastStats(context, event, null);
	}

	public static void sendDisabled(Context context) {
		sendEvent(context, "cdo_disabled");
	}

	public static void sendCallStarted(Context context) {
		sendEvent(context, "call_started");
	}

	public static void sendCallEnded(Context context) {
		sendEvent(context, "call_ended");
	}

	public static void sendActivityStarted(Context context) {
		sendEvent(context, "aftercall_activity_started");
	}

	public static void sendActivityNotShown(Context context) {
		sendEvent(context, "aftercall_activity_not_shown");
	}

	/** Alarms don't outlive a reboot: the dispatch and the pings are set again. */
	public static void onBootCompleted(Context context) {
		StatsUtils.scheduleDispatch(context);
		StatsUtils.schedulePing(context);
		StatsUtils.scheduleInactivePing(context);
	}
}
