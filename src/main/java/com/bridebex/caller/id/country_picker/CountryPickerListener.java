package com.bridebex.caller.id.country_picker;

/**
 * Receives the country picked in CountryPicker: its display name and its ISO 3166 two-letter code.
 */
public interface CountryPickerListener {
	void onSelectCountry(String name, String code);
}
