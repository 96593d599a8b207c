/*
 * Builds a single-choice dialog of placements for the call information window, saving the tapped
 * choice in SettingsData.
 */
package com.zentarel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bridebex.arayan.cia.engelle.R;

/**
 * Lets the user choose where the call information window shows.
 */
public class PlacementDialog {

	public static AlertDialog create(final SettingsFragment settingsFragment, final SettingsData settingsData, Context context) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.placement_call_information)
				.setSingleChoiceItems(R.array.placement_labels, settingsData.getPlacement(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						settingsData.setPlacement(which);
						// The settings screen is told only after the new placement is stored,
						// under the key placement.
						settingsFragment.onSettingChanged("placement");
						dialog.dismiss();
					}
				})
				.create();
	}
}
