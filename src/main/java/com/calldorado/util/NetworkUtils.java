package com.calldorado.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.bridebex.caller.id.search.Country;
import com.calldorado.android.CalldoradoApplication;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zentarel.SearchResult;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Network, device and number helpers of the caller-ID SDK. */
public class NetworkUtils {

	/**
	 * The server has the user's withdrawal of consent: the app's data is deleted; the system ends
	 * the app, whose next start is a first one (the terms are asked for again).
	 */
	public static void onConsentRevoked(Context context) {
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
	}

	/** The window type of the SDK's overlays: an application overlay from API 26 on. */
	public static int getOverlayWindowType() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	public static int dpToPx(Context context, int dp) {
		return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	/** Draws a view that is not laid out into a bitmap of its measured size. */
	public static Bitmap viewToBitmap(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** True when every condition in required (comma-separated names) is among the accepted ones. */
	public static boolean areConditionsAccepted(String accepted, String required) {
		List<String> acceptedNames = Arrays.asList((accepted == null ? "" : accepted).split(","));
		for (String condition : (required == null ? "" : required).split(",")) {
			if (!condition.trim().isEmpty() && !acceptedNames.contains(condition.trim())) {
				return false;
			}
		}
		return true;
	}

	/** The SIM's country (else the device's) is the USA. */
	public static boolean isUserInUSA(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony != null ? telephony.getSimCountryIso() : null;
		if (country == null || country.isEmpty()) {
			country = Locale.getDefault().getCountry();
		}
		return "us".equalsIgnoreCase(country);
	}

	/** Without Google's advertising-id service no personalised ads are allowed. */
	public static boolean isAdPersonalizationEnabled(Context context) {
		return false;
	}

	public static boolean classExists(String name) {
		return loadClass(name) != null;
	}

	public static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static final List<String> EEA_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee",
			"fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es",
			"se", "is", "li", "no", "gb");

	/** The SIM's country (else the device's) is one where the EU's rules apply (the server's list, else the EEA's). */
	public static boolean isCountryInEEA(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony != null ? telephony.getSimCountryIso() : null;
		if (country == null || country.isEmpty()) {
			country = Locale.getDefault().getCountry();
		}
		String serverList = CalldoradoApplication.getInstance(context).getClientConfig().getEeaCountries();
		List<String> countries = serverList == null || serverList.isEmpty() ? EEA_COUNTRIES
				: Arrays.asList(serverList.toLowerCase(Locale.US).split(","));
		return countries.contains(country.toLowerCase(Locale.US));
	}

	public static boolean isEEAModeEnabled(Context context) {
		return CalldoradoApplication.getInstance(context).getClientConfig().isEeaMode();
	}

	/** Switches the EU mode (the opt-in page's answer); the server hears it with the next settings update. */
	public static void updateEeaState(Context context, boolean enabled, boolean sendNow) {
		CalldoradoApplication.getInstance(context).getClientConfig().setEeaMode(enabled);
		if (sendNow) {
			requestSettingsUpdate(context, false, "updateEeaState");
		}
	}

	/** Asks the SDK to send its settings to the server again (a new config exchange). */
	public static void requestSettingsUpdate(Context context, boolean firstRun, String from) {
		Intent init = new Intent("com.calldorado.android.intent.INITSDK");
		init.setPackage(context.getPackageName());
		init.putExtra("from", from);
		context.sendBroadcast(init);
	}

	public static boolean isNumeric(String text) {
		return text != null && text.matches("[0-9]+");
	}

	/** The default conditions and a client's own, as one comma-separated list. */
	public static String joinUrl(String defaults, String clientCondition) {
		if (clientCondition == null || clientCondition.isEmpty()) {
			return defaults == null ? "" : defaults;
		}
		return defaults == null || defaults.isEmpty() ? clientCondition : defaults + "," + clientCondition;
	}

	public static int getTargetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/** From API 26 on an app can't show a system-alert dialog: messages go to a toast. */
	public static boolean useToast() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	/**
	 * The forms to look the number up by: {national number, international (E.164) number}, read
	 * in the device's country; an unreadable number is returned as its digits.
	 */
	public static String[] cleanNumbers(Context context, String number) {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber parsed = util.parse(number, Locale.getDefault().getCountry());
			return new String[]{util.getNationalSignificantNumber(parsed),
					util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)};
		} catch (NumberParseException e) {
			String digits = number.replaceAll("[^0-9+]", "");
			return new String[]{digits, digits};
		}
	}

	/** The country of the number, where the web directories are to be searched; null if unknown. */
	public static Country getScrapeCountry(Context context, SearchResult search, String number) {
		if (number == null) {
			return null;
		}
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber parsed = util.parse(number, Locale.getDefault().getCountry());
			String region = util.getRegionCodeForNumber(parsed);
			if (region == null) {
				return null;
			}
			Country country = new Country();
			country.isoCode = region.toLowerCase(Locale.US);
			country.dialCode = String.valueOf(parsed.getCountryCode());
			country.name = new Locale("", region).getDisplayCountry();
			return country;
		} catch (NumberParseException e) {
			return null;
		}
	}
}
