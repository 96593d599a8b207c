/*
 * Static helpers for screen metrics, keyboard and network state, dialog dismissal, time formatting
 * and, mostly, country dial codes taken from the SIM and from phone numbers. The dial-code helpers
 * share static maps: initCountryMaps fills countryCodes and isoToName from CountryMapLoader the
 * first time splitNumberPrefix, stripCountryCode or getAllCountries needs them, and
 * loadCountryNames fills countryNames from the JVM's ISO country list. getSimCountry builds on
 * getAllCountries, and splitNumberPrefix uses getSimCountry for numbers that have no international
 * prefix.
 */
package com.zentarel;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import android.support.v4.content.PermissionChecker;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.search.Country;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DeviceUtils
{
	private static final String TAG = "sh";
	/**
	 * Display density cached by dpToPx; it stays 0 until the first call reads it from the
	 * resources.
	 */
	private static float density;
	/**
	 * Upper-case ISO country code to display name in the default locale; loadCountryNames replaces
	 * the whole map each time it runs.
	 */
	private static HashMap<String, String> countryNames;
	/**
	 * Filled by initCountryMaps; its values are used as ISO country codes by getAllCountries.
	 */
	private static HashMap<Integer, String> isoToName;
	/**
	 * ISO code to numeric dial code, filled by initCountryMaps and looked up with the same ISO
	 * strings that isoToName holds.
	 */
	public static HashMap<String, Integer> countryCodes;

	public static int getStatusBarHeight(Context context)
	{
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimension, which leaves the result
		// at 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Truncates rather than rounds: at density 1.5, 10dp gives 15px and 3dp gives 4px (4.5 cut
	 * down).
	 */
	public static int dpToPx(Context context, float dp)
	{
		if (density == 0f)
		{
			density = context.getResources().getDisplayMetrics().density;
		}
		return (int) (dp * density);
	}

	public static final boolean isValidEmail(CharSequence target)
	{
		// An empty or null target returns false before the address pattern is tried.
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static void hideKeyboard(Activity activity)
	{
		// Check if no view has focus:
		View view = activity.getCurrentFocus();
		// Only a focused view supplies the window token that hideSoftInputFromWindow needs, so
		// nothing is hidden when no view has focus.
		if (view != null)
		{
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * @return {@code true} if {@link android.os.Build.VERSION#SDK_INT} >= {@link android.os.Build.VERSION_CODES#M}.
	 */
	public static boolean isAtLeastMarshmallow()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * @return {@code true} if {@link android.os.Build.VERSION#SDK_INT} >= {@link android.os.Build.VERSION_CODES#LOLLIPOP_MR1}.
	 */
	public static boolean isAtLeastLollipopMr1()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * Returns dial codes without a plus sign, or null when READ_PHONE_STATE is not granted or no
	 * subscription list is available, so callers must tell null from an empty list. An entry can
	 * be null when a subscription reports no ISO. With several SIMs the codes are de-duplicated
	 * through a HashSet, so two SIMs from the same country give one entry and the order is not
	 * kept. Before API 22 only the single SIM country is read through TelephonyManager.
	 */
	public static ArrayList<String> getSimCountryCodes(Context context)
	{
		ArrayList<String> simList = new ArrayList<>();
		if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED)
		{
			if (isAtLeastLollipopMr1())
			{
				final SubscriptionManager sm = SubscriptionManager.from(context);

				if (sm == null || sm.getActiveSubscriptionInfoList() == null)
				{
					return null;
				}
				else if ((sm.getActiveSubscriptionInfoList() != null && sm.getActiveSubscriptionInfoList()
						.size() == 1) && (sm.getActiveSubscriptionInfoList()
						.get(0) != null))
				{
					// When exactly one subscription exists, only that subscription's code is
					// added.
					simList.add(lookupDialCode(context, sm.getActiveSubscriptionInfoList().get(0).getCountryIso()));
				}
				else
				{
					for (SubscriptionInfo subInfo : sm.getActiveSubscriptionInfoList())
					{
						if (subInfo == null)
						{
							continue;
						}
						simList.add(lookupDialCode(context, subInfo.getCountryIso()));
						Logger.logInfo(TAG, "subInfo: " + subInfo.toString());
					}

					// Passing the list through a set removes duplicates, for example two SIMs that
					// both report the same ISO.
					Set<String> entries = new HashSet<>(simList);
					simList.clear();
					simList.addAll(entries);
				}
			}
			else
			{
				Logger.logError(TAG, "Getting SIM info the old way");
				simList.add(getSimDialCode(context));
			}
		}
		else
		{
			simList = null;
		}
		return simList;
	}

	public static String getSimDialCode(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager.getSimCountryIso() != null)
		{
			return lookupDialCode(context, telephonyManager.getSimCountryIso());
		}
		else
		{
			return "";
		}
	}

	/**
	 * Each entry of R.array.country_codes is read as "dialcode,ISO"; the first field is returned
	 * when the second matches the upper-cased ISO, so "gb" against an entry "44,GB" gives "44".
	 * Returns "" when no entry matches, null for a null ISO, and "44" if a NullPointerException
	 * occurs while reading the array.
	 */
	private static String lookupDialCode(Context context, String iso2Code)
	{
		String dialCode = "";
		if (iso2Code == null)
		{
			Logger.logError(TAG, "CountryID null");
			return null;
		}
		iso2Code = iso2Code.toUpperCase(Locale.ENGLISH);
		try
		{
			String[] rl = context.getResources().getStringArray(R.array.country_codes);
			for (int i = 0; i < rl.length; i++)
			{
				String[] g = rl[i].split(",");
				if (g[1].trim().equals(iso2Code.trim()))
				{
					dialCode = g[0];
					break;
				}
			}
		}
		catch (NullPointerException ex)
		{
			dialCode = "44";
		}
		return dialCode;
	}

	public static String getSimCountryName(Context context)
	{
		String res = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The matched second field is used as a Locale country, so the result is that country's
		// name in the default locale; with no match the Locale has an empty country and its
		// display name is empty.
		res = tm.getSimCountryIso().toUpperCase(Locale.ENGLISH);

		String name = "";
		String[] rl = context.getResources().getStringArray(R.array.country_codes);
		for (int i = 0; i < rl.length; i++)
		{
			String[] g = rl[i].split(",");
			if (g[1].trim().equals(res.trim()))
			{
				name = g[1];
				break;
			}
		}
		Locale loc = new Locale("", name);
		return loc.getDisplayCountry();
	}

	/**
	 * Treats null, "" and the literals "-1", "(-1)", "-2" and "(-2)" as no value; "-3" or " "
	 * count as real values.
	 */
	public static boolean isEmptyOrPlaceholder(String string)
	{
		return (string == null || string.length() == 0 || string.compareTo("-1") == 0 || string.compareTo("(-1)") == 0 ||
				string.compareTo("-2") == 0 || string.compareTo("(-2)") == 0);
	}

	public static String formatDateTime(long millis)
	{
		// Formats in the device's default time zone as year-month-day hours:minutes, with 24-hour
		// hours.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date(millis));
	}

	/**
	 * Rounds down to whole units: a future timestamp or anything under an hour gives "Now", 90
	 * minutes gives "1h", and 50 hours gives "2d". The largest constant, 1000*60*60*24 =
	 * 86,400,000, still fits in an int.
	 */
	public static String timeAgo(long timeStamp)
	{
		long currentTime = System.currentTimeMillis();
		if (timeStamp > currentTime)
		{
			return "Now";
		}

		long diff = currentTime - timeStamp;
		if (diff < 1000 * 60 * 60)
		{
			return "Now";
		}
		else if (diff < 1000 * 60 * 60 * 24)
		{
			return (int) (diff / (1000 * 60 * 60)) + "h";
		}
		else
		{
			return (int) (diff / (1000 * 60 * 60 * 24)) + "d";
		}
	}

	/**
	 * Dismisses the dialog only when it is showing and, if its unwrapped context is an Activity,
	 * that Activity is not finishing (nor, from API 17, where isDestroyed exists, destroyed). The
	 * cast assumes the dialog's context is a ContextWrapper, and only one level of wrapping is
	 * removed.
	 */
	public static void dismissSafely(Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
		{
			Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
			if (context instanceof Activity)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
					{
						dismissQuietly(dialog);
					}
				}
				else if (!((Activity) context).isFinishing())
				{
					dismissQuietly(dialog);
				}
			}
			else
			{
				dismissQuietly(dialog);
			}
		}
	}

	/**
	 * Any exception from dismiss is swallowed, so callers never see a failure here.
	 */
	private static void dismissQuietly(Dialog dialog)
	{
		try
		{
			dialog.dismiss();
		}
		catch (final Exception e)
		{
			// Do nothing.
		}
	}

	/**
	 * Returns "national;dialcode", or null for a null or one-character number. Numbers starting
	 * with "+", "00" or "(" are parsed by libphonenumber with no default region, so "+4520123456"
	 * gives "20123456;45". When parsing fails, the code is looked up from the countryCodes map
	 * instead. Any other number gets the SIM country's code appended: "12345678" with SIM code 45
	 * gives "12345678;45", and with no SIM country it gives "12345678;".
	 */
	public static String splitNumberPrefix(Context context, String localNumber)
	{
		if (countryCodes == null)
		{
			initCountryMaps();
		}

		if (localNumber != null && localNumber.length() > 1)
		{
			if (localNumber.charAt(0) == '+' ||
					localNumber.substring(0, 2).equals("00") ||
					localNumber.charAt(0) == '(')
			{
				try
				{
					Phonenumber.PhoneNumber p = PhoneNumberUtil.getInstance().parse(localNumber, "");
					String dialPrefix = "" + p.getCountryCode();
					return p.getNationalNumber() + ";" + dialPrefix;
				}
				catch (NumberParseException e)
				{
					// Entries are tried in HashMap order and the first match wins, so when one
					// dial code is a prefix of another the result depends on that order; null is
					// returned if none matches.
					for (Map.Entry entry : countryCodes.entrySet())
					{
						String dialPrefix = "" + entry.getValue();
						if (localNumber.charAt(0) == '+' && localNumber.length() > dialPrefix.length() &&
								localNumber.substring(1, dialPrefix.length() + 1).equals(dialPrefix))
						{
							return localNumber.substring(dialPrefix.length() + 1) + ";" + dialPrefix;
						}
						else if (localNumber.substring(0, 2).equals("00") && localNumber.length()
								> dialPrefix.length() + 1 &&
								localNumber.substring(2, dialPrefix.length() + 2).equals(dialPrefix))
						{
							return localNumber.substring(dialPrefix.length() + 2) + ";" + dialPrefix;
						}
						else if (localNumber.charAt(0) == '(' && localNumber.contains(")") && localNumber.length()
								> localNumber.indexOf(')') &&
								localNumber.substring(0, localNumber.indexOf(')')).contains(dialPrefix))
						{
							return localNumber.substring(localNumber.indexOf(')') + 1) + ";" + dialPrefix;
						}
					}
					return null;
				}
			}
			else
			{
				String dialPrefix = "";
				if (getSimCountry(context) != null)
				{
					try
					{
						dialPrefix = getSimCountry(context).dialCode;
					}
					catch (NullPointerException e)
					{
						// Falls back to the bare number with no ";" separator.
						return localNumber;
					}
				}

				return localNumber + ";" + dialPrefix;
			}
		}
		return null;
	}

	/**
	 * Same detection as splitNumberPrefix but returns only the national part: "+4520123456" gives
	 * "20123456". A number with no international prefix, or one whose prefix matches no known
	 * code, is returned unchanged.
	 */
	public static String stripCountryCode(Context context, String localNumber)
	{
		if (countryCodes == null)
		{
			initCountryMaps();
		}

		if (localNumber != null && localNumber.length() > 1 &&
				(localNumber.charAt(0) == '+' ||
						localNumber.substring(0, 2).equals("00") ||
						localNumber.charAt(0) == '('))
		{
			try
			{
				Phonenumber.PhoneNumber p = PhoneNumberUtil.getInstance().parse(localNumber, "");
				String c = "" + p.getCountryCode();
				return String.valueOf(p.getNationalNumber());
			}
			catch (NumberParseException e)
			{
				for (Map.Entry entry : countryCodes.entrySet())
				{
					String dialPrefix = "" + entry.getValue();
					if (localNumber.charAt(0) == '+' && localNumber.length() > dialPrefix.length() &&
							localNumber.substring(1, dialPrefix.length() + 1).equals(dialPrefix))
					{
						return localNumber.substring(dialPrefix.length() + 1);
					}
					else if (localNumber.substring(0, 2).equals("00") && localNumber.length() > dialPrefix.length() + 1 &&
							localNumber.substring(2, dialPrefix.length() + 2).equals(dialPrefix))
					{
						return localNumber.substring(dialPrefix.length() + 2);
					}
					else if (localNumber.charAt(0) == '(' && localNumber.contains(")") && localNumber.length()
							> localNumber.indexOf(')') &&
							localNumber.substring(0, localNumber.indexOf(')')).contains(dialPrefix))
					{

						return localNumber.substring(localNumber.indexOf(')') + 1);
					}
				}
			}

			return localNumber;
		}


		return localNumber;
	}


	/**
	 * @param context Any context.
	 * @return Country matching the SIM country, or the configured locale's country when the SIM reports an empty one.
	 */
	public static Country getSimCountry(Context context)
	{
		Country country = null;
		if (context != null)
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			if (tm.getSimCountryIso() != null)
			{
				String iso = tm.getSimCountryIso();
				// SIM COUNTRY NOT EMPTY, FIND COUNTRY
				if (iso != null && !TextUtils.isEmpty(iso))
				{
					for (Country c : getAllCountries())
					{
						if (c.isoCode.toLowerCase().equalsIgnoreCase(iso.toLowerCase()))
						{
							country = c;
							break;
						}
					}
				}
				else
				{ //SIM COUNTRY IS EMPTY, USE THE REGION FROM APP CONFIG
					iso = context.getResources().getConfiguration().locale.getCountry();

					for (Country c : getAllCountries())
					{
						if (c.isoCode.toLowerCase().equalsIgnoreCase(iso.toLowerCase()))
						{
							country = c;
							break;
						}
					}
				}

			}
		}
		return country;
	}

	/**
	 * Builds a new Country for each isoToName value, taking its name from the JVM locale list and
	 * its dial code from countryCodes. Countries without a display name are left out. countryNames
	 * is reloaded on every call.
	 */
	public static List<Country> getAllCountries()
	{
		List<Country> countries = new ArrayList<Country>();
		loadCountryNames();
		if (isoToName == null)
		{
			initCountryMaps();
		}

		for (Map.Entry<Integer, String> entry : isoToName.entrySet())
		{
			Country c = new Country();
			c.isoCode = entry.getValue();
			c.name = getCountryName(c.isoCode.toUpperCase(Locale.ENGLISH));
			// Assumes countryCodes has an entry for every ISO code in isoToName.
			c.dialCode = countryCodes.get(c.isoCode).toString();
			if (c.isoCode != null && c.name != null && c.dialCode != null)
			{
				countries.add(c);
			}
		}

		return countries;
	}

	private static void initCountryMaps()
	{
		CountryMapLoader loader = new CountryMapLoader();
		countryCodes = loader.getCountryCodes();
		isoToName = loader.getIsoCodes();
	}

	/**
	 * Loads the name map on first use, then looks up the upper-case ISO code; an unknown code
	 * gives null.
	 */
	private static String getCountryName(String iso)
	{
		String name = null;

		if (countryNames != null)
		{
			name = countryNames.get(iso);
			return name;
		}
		else
		{
			loadCountryNames();
		}

		name = countryNames.get(iso);
		return name;
	}

	private static void loadCountryNames()
	{
		countryNames = new HashMap<>();
		// getISOCountries yields the two-letter codes, and each name is localized to the default
		// locale when the map is built.
		for (String l : Locale.getISOCountries())
		{
			Locale locale = new Locale("", l);
			String name = locale.getDisplayCountry();
			if (l != null && name != null)
			{
				countryNames.put(l, name);
			}
		}
	}

	public static String playStoreUrl(String packageName)
	{
		return "http://play.google.com/store/apps/details?id=" + packageName;
	}
}
