package com.calldorado.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.util.List;

/** Phone-call helpers of the caller-ID SDK. */
public class PhoneUtils {

	public static String stateToString(int state) {
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				return "RINGING";
			case TelephonyManager.CALL_STATE_OFFHOOK:
				return "OFFHOOK";
			default:
				return "IDLE";
		}
	}

	/** The call state a PHONE_STATE broadcast reports (EXTRA_STATE). */
	public static int getCallState(Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			return TelephonyManager.CALL_STATE_RINGING;
		}
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			return TelephonyManager.CALL_STATE_OFFHOOK;
		}
		return TelephonyManager.CALL_STATE_IDLE;
	}

	public static String extrasToString(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return "{}";
		}
		StringBuilder text = new StringBuilder("{");
		for (String key : extras.keySet()) {
			text.append(key).append('=').append(extras.get(key)).append(' ');
		}
		return text.append('}').toString();
	}

	/** The number without spaces and separators; null stays null. */
	public static String trimNumber(String number) {
		return number == null ? null : number.replaceAll("[\\s\\-().]", "");
	}

	/** The dialable characters of the number (digits, + * #); null stays null. */
	public static String normalizeNumber(String number) {
		return number == null ? null : PhoneNumberUtils.stripSeparators(number);
	}

	/** A number that can be looked up: at least three digits. */
	public static boolean isValidNumber(String number) {
		return number != null && number.replaceAll("[^0-9]", "").length() >= 3;
	}

	/** True for a number on the emergency list; a hidden (null) number is none. */
	public static boolean isEmergencyNumber(List<String> emergencyNumbers, String number) {
		if (number == null) {
			return false;
		}
		String digits = number.replaceAll("[^0-9]", "");
		return emergencyNumbers.contains(digits);
	}

	public static boolean hasReadCallLogPermission(Context context) {
		return OverlayPermissionUtils.hasPermission(context, Manifest.permission.READ_CALL_LOG);
	}
}
