package com.calldorado.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.broadcast.Preferences;

import com.bridebex.arayan.cia.engelle.R;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.data.Setting;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.permissions.DynamicOptIn;

/**
 * The caller-ID settings screen: when the in-call overlay and the after-call screens show, for
 * callers in the contacts and for the others. Each change is stored at once. Its Data section
 * personalises the ads (on the opt-in page) and deletes the user's data.
 */
public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "SettingsActivity";

	/** The switches, in the order of the {@link Setting} constructor's first nine values. */
	private static final int[] SWITCHES = {R.id.cdo_settings_wic, R.id.cdo_settings_wic_in_contacts,
			R.id.cdo_settings_redial, R.id.cdo_settings_redial_in_contacts, R.id.cdo_settings_missed_call,
			R.id.cdo_settings_missed_call_in_contacts, R.id.cdo_settings_completed_call,
			R.id.cdo_settings_completed_call_in_contacts, R.id.cdo_settings_unknown_caller};

	private ClientConfig config;
	private boolean refreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cdo_activity_settings);
		config = CalldoradoApplication.getInstance(this).getClientConfig();
		if (config.getToolbarColor() != 0) {
			findViewById(R.id.cdo_settings_title).setBackgroundColor(config.getToolbarColor());
		}
		if (config.getTextColor() != 0) {
			((TextView) findViewById(R.id.cdo_settings_title)).setTextColor(config.getTextColor());
		}
		for (int id : SWITCHES) {
			((Switch) findViewById(id)).setOnCheckedChangeListener(this);
		}
		// a long press on the title opens the SDK's debug screen
		findViewById(R.id.cdo_settings_title).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				startActivity(new Intent(SettingsActivity.this, DebugActivity.class));
				return true;
			}
		});
		showDataSection(Preferences.getInstance(this).consentStrings);
		refreshSettings();
	}

	/** The Data section in the device's language. */
	private void showDataSection(final Preferences.ConsentStrings texts) {
		((TextView) findViewById(R.id.cdo_settings_data)).setText(texts.dataTitle);
		((TextView) findViewById(R.id.cdo_settings_personalise_ads)).setText(texts.personaliseAdsTitle + "\n" + texts.personaliseAdsSummary);
		((TextView) findViewById(R.id.cdo_settings_delete_data)).setText(texts.deleteDataTitle + "\n" + texts.deleteDataSummary);
		findViewById(R.id.cdo_settings_personalise_ads).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(SettingsActivity.this).setTitle(texts.personaliseAdsDialogTitle)
						.setMessage(texts.personaliseAdsDialogMessage)
						.setPositiveButton(texts.continueButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// the SDK asks for the consent on its opt-in page, this screen its host
								CalldoradoPermissionHandler.setActivity(SettingsActivity.this);
								startActivity(new Intent(SettingsActivity.this, DynamicOptIn.class).putExtra("from", TAG));
							}
						})
						.setNegativeButton(texts.cancelButton, null).show();
			}
		});
		findViewById(R.id.cdo_settings_delete_data).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(SettingsActivity.this).setMessage(texts.deleteDataConfirmMessage)
						.setPositiveButton(texts.deleteButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// once the stats server has it, the SDK deletes the data (NetworkUtils.onConsentRevoked)
								StatsReceiver.broadcastStats(SettingsActivity.this, "user_consent_revoked_by_user", null);
							}
						})
						.setNegativeButton(texts.cancelButton, null).show();
			}
		});
	}

	/** Shows the stored settings (after they changed elsewhere, e.g. in the opt-in flow). */
	public void refreshSettings() {
		Setting setting = config.getSettings();
		boolean[] values = {setting.isWic(), setting.isWicInContacts(), setting.isRedial(), setting.isRedialInContacts(),
				setting.isMissedCall(), setting.isMissedCallInContacts(), setting.isCompletedCall(),
				setting.isCompletedCallInContacts(), setting.isUnknownCaller()};
		refreshing = true;
		for (int i = 0; i < SWITCHES.length; i++) {
			((Switch) findViewById(SWITCHES[i])).setChecked(values[i]);
		}
		refreshing = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (refreshing) {
			return;
		}
		boolean[] v = new boolean[SWITCHES.length];
		for (int i = 0; i < SWITCHES.length; i++) {
			v[i] = ((Switch) findViewById(SWITCHES[i])).isChecked();
		}
		Setting current = config.getSettings();
		config.setSettings(new Setting(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8],
				current.isLocationEnabled(), current.isTutorialsEnabled()), TAG);
		config.setSettingsChangeCount(config.getSettingsChangeCount() + 1);
	}
}
