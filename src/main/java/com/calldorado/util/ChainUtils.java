package com.calldorado.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.db.dao.EventModel;
import com.calldorado.android.db.dao.ReEngagementDao;
import com.calldorado.android.service.CalldoradoCommunicationService;
import com.calldorado.data.Setting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the SDK's server requests and hands them to CalldoradoCommunicationService. */
public class ChainUtils {

	/** The request that registers the install and fetches its configuration. */
	public static final String CONFIG_COMMAND = "config";

	/**
	 * The request for one command: the server address, the command and who asks (client, account,
	 * app, package, version, request number), plus what the command sends: the user's settings
	 * with "config", the recorded spam reports with "spam-add".
	 */
	public static Bundle getBundle(Context context, String command) {
		CalldoradoApplication application = CalldoradoApplication.getInstance(context);
		ClientConfig config = application.getClientConfig();
		int sequence = config.getRequestSequence() + 1;
		config.setRequestSequence(sequence);
		Bundle bundle = new Bundle();
		bundle.putString("host", config.getServerUrl());
		bundle.putString("command", command);
		bundle.putString("clid", config.getClientId());
		bundle.putString("acid", config.getAccountId());
		bundle.putString("apid", config.getAppId());
		bundle.putString("store_id", config.getStoreId());
		bundle.putString("package", context.getPackageName());
		bundle.putString("av", application.getSdkVersion());
		bundle.putString("rseq", String.valueOf(sequence));
		if (CONFIG_COMMAND.equals(command)) {
			Setting setting = config.getSettings();
			bundle.putString("settings", setting.toString());
			bundle.putString("settings_changes", String.valueOf(config.getSettingsChangeCount()));
			bundle.putString("conditions", config.getAcceptedConditions());
			if (config.getInstallReferrer() != null && (config.isFirstRun() || config.isReferralRequested())) {
				bundle.putString("referral", config.getInstallReferrer());
				config.setReferralRequested(false);
			}
		} else if ("spam-add".equals(command)) {
			JSONArray reports = new JSONArray();
			for (EventModel event : ReEngagementDao.getInstance(context).getEvents(EventModel.EventType.SPAM)) {
				try {
					reports.put(new JSONObject().put("number", event.getNumber()).put("status", event.getStatus())
							.put("date", event.getDate()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			bundle.putString("spam", reports.toString());
		}
		return bundle;
	}

	public static void sendCommand(Context context, String command) {
		startService(context, getBundle(context, command));
	}

	/** The first exchange after initialization: the config request, saying who asked for it. */
	public static void dispatchIntent(Context context, Intent intent, boolean isValid) {
		Bundle bundle = getBundle(context, CONFIG_COMMAND);
		bundle.putString("from", intent != null ? intent.getStringExtra("from") : null);
		bundle.putString("activated", String.valueOf(isValid));
		startService(context, bundle);
	}

	/** Asks the server for the current configuration again. */
	public static void refreshState(Context context) {
		sendCommand(context, CONFIG_COMMAND);
	}

	private static void startService(Context context, Bundle bundle) {
		Intent intent = new Intent(context, CalldoradoCommunicationService.class);
		intent.putExtras(bundle);
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if (bundle.containsKey("referral")) {
				CalldoradoApplication.getInstance(context).getClientConfig().setReferralRequested(true);
			}
		}
	}
}
