package com.bridebex.caller.id.search;

/**
 * Told which country the user picked in a country list.
 */
public interface CountryPickerListener2 {

	void onCountrySelected(Country country);
}
