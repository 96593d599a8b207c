/*
 * Builds a one-column list dialog from the sorted country list and, on a tap, reports the chosen
 * country's name and ISO code to the listener passed to newInstance.
 */
package com.bridebex.caller.id.country_picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.bridebex.caller.id.search.Country;
import com.zentarel.DeviceUtils;

import java.util.Collections;
import java.util.List;

/**
 * Dialog listing every country by name; a tap hands the name and ISO code to the listener.
 */
public class CountryPicker extends DialogFragment {

	private CountryPickerListener listener;

	public static CountryPicker newInstance(CountryPickerListener listener) {
		CountryPicker picker = new CountryPicker();
		// Held only in this field; when it is null a tap closes the dialog without reporting
		// anything.
		picker.listener = listener;
		return picker;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final List<Country> countries = DeviceUtils.getAllCountries();
		// Names and taps both index this one sorted list, so row which in the dialog is
		// countries.get(which); sorting after filling names would mismatch them.
		Collections.sort(countries);
		String[] names = new String[countries.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = countries.get(i).name;
		}
		return new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onSelectCountry(countries.get(which).name, countries.get(which).isoCode);
				}
			}
		}).create();
	}
}
