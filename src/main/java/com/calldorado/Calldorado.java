package com.calldorado;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.util.OverlayPermissionUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zentarel.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

/**
 * The caller-ID SDK's interface to the host app: start, settings, colours and the block list.
 * Settings that the SDK's receiver chain handles (user settings, targeting) are sent to it as
 * broadcasts to the own package.
 */
public class Calldorado {

	private static final String TAG = "Calldorado";

	public enum BlockType {
		HangUp, Mute
	}

	public enum Condition {
		EULA, PRIVACY_POLICY
	}

	public enum TargetingOption {
		Gender, BirthDate
	}

	public interface CalldoradoFullCallback {
		void onStartResult(boolean started, String[] missingPermissions, int[] reasons);
	}

	public interface CalldoradoOverlayCallback {
		void onOverlayResult(boolean overlayGranted);
	}

	private static ClientConfig config(Context context) {
		return CalldoradoApplication.getInstance(context).getClientConfig();
	}

	/**
	 * Starts the SDK: applies the given conditions, asks the receiver chain to initialize (the
	 * config exchange with the server) and reports the permissions still missing.
	 */
	public static void start(Activity activity, HashMap<Condition, Boolean> conditions, Bundle savedState,
			CalldoradoFullCallback callback) {
		CalldoradoApplication application = CalldoradoApplication.getInstance(activity);
		application.getClientConfig().setAppStartTime(System.currentTimeMillis());
		CalldoradoPermissionHandler.setActivity(activity);
		if (conditions != null) {
			setConditions(activity, conditions);
		}
		Intent init = new Intent("com.calldorado.android.intent.INITSDK");
		init.setPackage(activity.getPackageName());
		init.putExtra("from", activity.getClass().getSimpleName());
		activity.sendBroadcast(init);

		ArrayList<String> missing = application.getMissingPermissions();
		if (callback != null) {
			callback.onStartResult(missing.isEmpty(), missing.toArray(new String[0]), new int[missing.size()]);
		}
	}

	/** Asks for the overlay permission when it is missing and reports whether it is granted. */
	public static void requestOverlayPermission(Activity activity, CalldoradoOverlayCallback callback) {
		boolean granted = OverlayPermissionUtils.canDrawOverlays(activity);
		if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName())));
		}
		if (callback != null) {
			callback.onOverlayResult(granted);
		}
	}

	/**
	 * Splits a number into {national number, country calling code}, read in the device's country
	 * when it has no international prefix.
	 */
	public static String[] splitNumber(Context context, String number) {
		String region = deviceRegion(context);
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber parsed = util.parse(number, region);
			return new String[]{util.getNationalSignificantNumber(parsed), String.valueOf(parsed.getCountryCode())};
		} catch (NumberParseException e) {
			String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
			int code = util.getCountryCodeForRegion(region);
			return new String[]{digits, code == 0 ? "" : String.valueOf(code)};
		}
	}

	private static String deviceRegion(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = telephony != null ? telephony.getNetworkCountryIso() : null;
		if ((iso == null || iso.isEmpty()) && telephony != null) {
			iso = telephony.getSimCountryIso();
		}
		if (iso == null || iso.isEmpty()) {
			iso = Locale.getDefault().getCountry();
		}
		return iso.toUpperCase(Locale.US);
	}

	/** Blocks calls from the number (entry "prefix;number;name"). */
	public static void blockNumber(Context context, String prefix, String number, String name) {
		ClientConfig config = config(context);
		ArrayList<String> list = config.getBlockedNumbers();
		String key = prefix + ";" + number + ";";
		for (String entry : list) {
			if (entry.startsWith(key)) {
				return;
			}
		}
		list.add(key + name);
		config.setBlockedNumbers(list);
	}

	/** Blocks calls from every number that begins with the given digits (entry "prefix;number"). */
	public static void blockPrefix(Context context, String prefix, String number) {
		ClientConfig config = config(context);
		ArrayList<String> list = config.getBlockedPrefixes();
		String entry = prefix + ";" + number;
		if (!list.contains(entry)) {
			list.add(entry);
			config.setBlockedPrefixes(list);
		}
	}

	/** Removes the number or number beginning from the block lists. */
	public static void unblock(Context context, String prefix, String number) {
		ClientConfig config = config(context);
		ArrayList<String> numbers = config.getBlockedNumbers();
		String key = prefix + ";" + number + ";";
		ArrayList<String> kept = new ArrayList<>();
		for (String entry : numbers) {
			if (!entry.startsWith(key)) {
				kept.add(entry);
			}
		}
		config.setBlockedNumbers(kept);
		ArrayList<String> prefixes = config.getBlockedPrefixes();
		prefixes.remove(prefix + ";" + number);
		config.setBlockedPrefixes(prefixes);
	}

	/** The blocked numbers, entries "prefix;number;name". */
	public static ArrayList<String> getBlockedNumbers(Context context) {
		return config(context).getBlockedNumbers();
	}

	public static void setBlockType(Context context, BlockType blockType) {
		config(context).setBlockHangUp(blockType == BlockType.HangUp);
	}

	/**
	 * Returns the request with the SDK's current value for each key it knows; other keys keep the
	 * value the caller put.
	 */
	public static Bundle b(Context context, Bundle request) {
		ClientConfig config = config(context);
		Bundle reply = new Bundle(request);
		for (String key : request.keySet()) {
			switch (key) {
				case "cfgGuid":
					reply.putString(key, config.getClientId());
					break;
				case "cfgGuidInit":
					reply.putString(key, config.getClientIdInit());
					break;
				case "apid":
					reply.putString(key, config.getAppId());
					break;
				case "rseq":
					reply.putInt(key, config.getRequestSequence());
					break;
				case "adidString":
					reply.putString(key, config.getAdvertisingId());
					break;
				case "showAds":
					reply.putBoolean(key, config.isShowAds());
					break;
				case "callBlockerCommonSpammers":
					reply.putBoolean(key, config.isBlockCommonSpammers());
					break;
				case "willBlockHidden":
					reply.putBoolean(key, config.isBlockHidden());
					break;
				case "willBlockInternationals":
					reply.putBoolean(key, config.isBlockInternational());
					break;
				case "howToBlock":
					reply.putString(key, config.isBlockHangUp() ? "HangUp" : "Mute");
					break;
				case "ownCountryPrefix":
					reply.putString(key, config.getOwnCountryPrefix());
					break;
				case "cfgQWCB":
					reply.putBoolean(key, config.isQuickWicCard());
					break;
				case "cfgIIFB":
					reply.putBoolean(key, config.isInFront());
					break;
				default:
					break;
			}
		}
		return reply;
	}

	/** Applies the host's values for the keys the SDK lets the host set. */
	public static void a(Context context, Bundle values) {
		ClientConfig config = config(context);
		for (String key : values.keySet()) {
			Object value = values.get(key);
			switch (key) {
				case "showAds":
					config.setShowAds((Boolean) value);
					break;
				case "callBlockerCommonSpammers":
					config.setBlockCommonSpammers((Boolean) value);
					break;
				case "willBlockHidden":
					config.setBlockHidden((Boolean) value);
					break;
				case "willBlockInternationals":
					config.setBlockInternational((Boolean) value);
					break;
				case "howToBlock":
					config.setBlockHangUp("HangUp".equals(value));
					break;
				case "ownCountryPrefix":
					config.setOwnCountryPrefix((String) value);
					break;
				case "cfgQWCB":
					config.setQuickWicCard((Boolean) value);
					break;
				case "cfgIIFB":
					config.setInFront((Boolean) value);
					break;
				default:
					Logger.logDebug(TAG, "Not a setting the host can set: " + key);
					break;
			}
		}
	}

	public static void setCallerIdEnabled(Context context, boolean enabled) {
		config(context).setCallerIdEnabled(enabled);
	}

	public static void setCallerIdVisible(Context context, boolean visible) {
		config(context).setCallerIdVisible(visible);
	}

	/** Sends the user's caller-ID choices to the SDK (in the order of the Setting constructor). */
	public static void setCallerIdSettings(Context context, boolean wic, boolean wicInContacts, boolean redial,
			boolean redialInContacts, boolean missedCall, boolean missedCallInContacts,
			boolean completedCall, boolean completedCallInContacts, boolean unknownCaller,
			boolean locationEnabled, boolean tutorialsEnabled) {
		Intent intent = new Intent("com.calldorado.android.intent.PRIORITY");
		intent.setPackage(context.getPackageName());
		intent.putExtra("wic", wic);
		intent.putExtra("wic_in_contacts", wicInContacts);
		intent.putExtra("redial", redial);
		intent.putExtra("redial_in_contacts", redialInContacts);
		intent.putExtra("missed_call", missedCall);
		intent.putExtra("missed_call_in_contacts", missedCallInContacts);
		intent.putExtra("completed_call", completedCall);
		intent.putExtra("completed_call_in_contacts", completedCallInContacts);
		intent.putExtra("unknown_caller", unknownCaller);
		intent.putExtra("location_enabled", locationEnabled);
		intent.putExtra("tutorials_enabled", tutorialsEnabled);
		context.sendBroadcast(intent);
	}

	/** Records which legal conditions the user has accepted or withdrawn. */
	public static void setConditions(Context context, HashMap<Condition, Boolean> conditions) {
		ClientConfig config = config(context);
		LinkedHashSet<String> accepted = new LinkedHashSet<>();
		if (!config.getAcceptedConditions().isEmpty()) {
			accepted.addAll(Arrays.asList(config.getAcceptedConditions().split(",")));
		}
		for (Map.Entry<Condition, Boolean> entry : conditions.entrySet()) {
			if (Boolean.TRUE.equals(entry.getValue())) {
				accepted.add(entry.getKey().name());
			} else {
				accepted.remove(entry.getKey().name());
			}
		}
		config.setAcceptedConditions(android.text.TextUtils.join(",", accepted));
	}

	/** Sends the user's gender and age (from the birth date's year) to the SDK for ad targeting. */
	public static void setTargeting(Context context, Map<TargetingOption, String> targeting) {
		String age = "";
		String birthDate = targeting.get(TargetingOption.BirthDate);
		for (String part : birthDate != null ? birthDate.split("\\D+") : new String[0]) {
			if (part.length() == 4) {
				age = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - Integer.parseInt(part));
			}
		}
		JSONObject info = new JSONObject();
		try {
			info.put("age", age);
			info.put("gender", targeting.containsKey(TargetingOption.Gender) ? targeting.get(TargetingOption.Gender) : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("com.calldorado.android.intent.TARGETING");
		intent.setPackage(context.getPackageName());
		intent.putExtra("targeting_type", 0);
		intent.putExtra("targeting_info", info.toString());
		context.sendBroadcast(intent);
	}

	/** The host's colours for the SDK's screens. */
	public static void setColors(Activity activity, int toolbarColor, int accentColor, int textColor) {
		config(activity).setColors(toolbarColor, accentColor, textColor);
	}

	/** Turns the SDK's call blocking on or off; from names the host screen that asked. */
	public static void setBlockActivated(Context context, boolean blockActivated, String from) {
		Logger.logDebug(TAG, "Block activated=" + blockActivated + " from " + from);
		config(context).setBlockActivated(blockActivated);
	}

	/** The SDK's version. */
	public static String getSdkVersion(Context context) {
		return CalldoradoApplication.getInstance(context).getSdkVersion();
	}

	private static CalldoradoCustomView aftercallCustomView;
	private static CalldoradoCustomView wicCustomView;

	/** The host's view on the after-call screen. */
	public static void setAftercallCustomView(CalldoradoCustomView view) {
		aftercallCustomView = view;
	}

	/** The host's view on the in-call overlay. */
	public static void setWicCustomView(CalldoradoCustomView view) {
		wicCustomView = view;
	}

	public static CalldoradoCustomView getAftercallCustomView() {
		return aftercallCustomView;
	}

	public static CalldoradoCustomView getWicCustomView() {
		return wicCustomView;
	}

	/** The host's overlay view has done its part for this call: the overlay closes. */
	public static void dismissWic(Context context) {
		CalldoradoApplication.getInstance(context).getWicController().dismiss(false);
	}
}
