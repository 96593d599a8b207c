package com.zentarel;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * The country tables, from libphonenumber: lower-case ISO code to dial code, and dial code to the
 * lower-case ISO code of its main country (one country per dial code).
 */
public class CountryMapLoader {

	private final HashMap<String, Integer> countryCodes = new HashMap<>();
	private final HashMap<Integer, String> isoCodes = new HashMap<>();

	public CountryMapLoader() {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		for (String region : util.getSupportedRegions()) {
			countryCodes.put(region.toLowerCase(Locale.ROOT), util.getCountryCodeForRegion(region));
		}
		for (int dialCode : util.getSupportedCallingCodes()) {
			String region = util.getRegionCodeForCountryCode(dialCode);
			if (countryCodes.containsKey(region.toLowerCase(Locale.ROOT))) {
				isoCodes.put(dialCode, region.toLowerCase(Locale.ROOT));
			}
		}
	}

	/**
	 * Lower-case ISO code to dial code.
	 */
	public HashMap<String, Integer> getCountryCodes() {
		return countryCodes;
	}

	/**
	 * Dial code to the lower-case ISO code of its main country.
	 */
	public HashMap<Integer, String> getIsoCodes() {
		return isoCodes;
	}
}
