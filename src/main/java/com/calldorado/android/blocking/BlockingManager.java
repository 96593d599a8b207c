/*
 * Blocks a call as follows. checkBlock reads the ClientConfig from the application singleton and
 * asks isBlocked. If the number is blocked, it flags both the phone state data and the config,
 * then ends the call or silences the ringer. Numbers are compared in a normalised form: country
 * codes without "+" or surrounding spaces, national numbers as digits without leading zeros. The
 * first matching rule wins, checked in this order: hidden, exact number, prefix, then
 * international.
 */
package com.calldorado.android.blocking;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zentarel.Logger;

import java.lang.reflect.Method;
import java.util.Locale;

import app.broadcast.PhoneStateData;

/**
 * The SDK's call blocker: a ringing call whose number the user blocked (a number, a number
 * beginning, a hidden number or one from abroad) is hung up or muted, as the block type says.
 * The block lists are those the host app keeps through {@link Calldorado}.
 */
public class BlockingManager {

	private static final String TAG = "BlockingManager";

	/** Checks the ringing call's number and blocks the call when the user asked for it. */
	public static void checkBlock(Context context, PhoneStateData phoneStateData, String number) {
		ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
		// Numbers that aren't blocked leave the state data, the config and the ringer untouched.
		if (!isBlocked(context, config, number)) {
			return;
		}
		Logger.logDebug(TAG, "Blocking call from " + number + ", hang up=" + config.isBlockHangUp());
		// Both flags are set before acting, so they stay set even when hanging up fails, since
		// hangUp only logs its errors.
		phoneStateData.setBlocked(true);
		config.setNumberBlocked(true);
		if (config.isBlockHangUp()) {
			hangUp(context);
		} else {
			mute(context);
		}
	}

	private static boolean isBlocked(Context context, ClientConfig config, String number) {
		// A null number, or one with no digits such as "Anonymous", reduces to "" and is judged
		// only by the hidden-number setting.
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		if (digits.isEmpty()) {
			return config.isBlockHidden();
		}
		// Element 0 of the split is used as the national number and element 1 as the country code.
		String[] split = Calldorado.splitNumber(context, number);
		String national = stripZeros(split[0]);
		String countryCode = stripPlus(split[1]);
		for (String entry : config.getBlockedNumbers()) {
			// Entries have the form "countryCode;number". For example, "+45;012 34" gives country
			// "45" and number "1234", which is then compared with the call's national number.
			// Entries with fewer than two fields are skipped.
			String[] parts = entry.split(";", -1);
			if (parts.length >= 2 && stripPlus(parts[0]).equals(countryCode)
					&& stripZeros(parts[1].replaceAll("[^0-9]", "")).equals(national)) {
				return true;
			}
		}
		for (String entry : config.getBlockedPrefixes()) {
			String[] parts = entry.split(";", -1);
			if (parts.length >= 2 && stripPlus(parts[0]).equals(countryCode)
					&& national.startsWith(stripZeros(parts[1].replaceAll("[^0-9]", "")))) {
				return true;
			}
		}
		// For example, with international blocking on and an own code of "45", a call whose
		// country code is "46" is blocked.
		return config.isBlockInternational() && !countryCode.equals(ownCountryCode(context, config));
	}

	private static String ownCountryCode(Context context, ClientConfig config) {
		// A stored own prefix wins; otherwise the SIM country is used, then the device locale's
		// country.
		String own = config.getOwnCountryPrefix();
		if (own != null && !own.isEmpty()) {
			return stripPlus(own);
		}
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = telephony != null ? telephony.getSimCountryIso() : null;
		if (iso == null || iso.isEmpty()) {
			iso = Locale.getDefault().getCountry();
		}
		// The region is upper-cased with Locale.US so the default locale's casing rules can't
		// change its letters. An unknown region makes libphonenumber return 0, which yields "0".
		return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US)));
	}

	private static String stripPlus(String prefix) {
		return prefix == null ? "" : prefix.replace("+", "").trim();
	}

	private static String stripZeros(String digits) {
		// Only leading zeros go: "00451" becomes "451", and "100" stays as it is.
		return digits.replaceFirst("^0+", "");
	}

	private static void hangUp(Context context) {
		try {
			// From API 28, TelecomManager ends the call. Earlier versions reach endCall through
			// reflection on the object returned by TelephonyManager's getITelephony.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
			} else {
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
				getITelephony.setAccessible(true);
				Object iTelephony = getITelephony.invoke(telephony);
				iTelephony.getClass().getMethod("endCall").invoke(iTelephony);
			}
		} catch (Exception e) {
			// Any failure is only logged, and the call keeps ringing.
			Logger.logError(TAG, "Could not hang up: " + e);
		}
	}

	/** Silences the ringer until the call is over, then puts the former ringer mode back. */
	private static void mute(Context context) {
		final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The mode is saved before silencing so the listener can restore it once the call ends.
		final int ringerMode = audio.getRingerMode();
		try {
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} catch (SecurityException e) {
			Logger.logError(TAG, "Could not mute: " + e);
			// If the mode can't be changed, no listener is registered because there is nothing to
			// restore.
			return;
		}
		final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(new PhoneStateListener() {
			private boolean inCall;

			@Override
			public void onCallStateChanged(int state, String phoneNumber) {
				// inCall delays restoring until a non-idle state has been seen, so an IDLE report
				// that arrives before the call is noticed doesn't restore the ringer early.
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					inCall = true;
				} else if (inCall) {
					audio.setRingerMode(ringerMode);
					// Unregistering straight after restoring means the ringer mode is put back
					// only once per muted call.
					telephony.listen(this, PhoneStateListener.LISTEN_NONE);
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
