/*
 * Builds a single-choice dialog of display times that saves the tapped choice in SettingsData and
 * tells the settings screen.
 */
package com.zentarel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bridebex.arayan.cia.engelle.R;

/**
 * Lets the user choose how long the call information window stays on screen.
 */
public class DisplayTimeDialog {

	public static AlertDialog create(final SettingsFragment settingsFragment, final SettingsData settingsData, Context context) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.call_information_display_time)
				.setSingleChoiceItems(R.array.display_time_labels, settingsData.getDisplayTime(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped label; the stored index also preselects
						// that item the next time the dialog is built.
						settingsData.setDisplayTime(which);
						settingsFragment.onSettingChanged("displayTime");
						dialog.dismiss();
					}
				})
				.create();
	}
}
