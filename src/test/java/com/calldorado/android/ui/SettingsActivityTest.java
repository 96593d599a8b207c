package com.calldorado.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import com.bridebex.arayan.cia.engelle.R;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.data.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void aSwitchStoresTheUsersChoiceAndTheScreenShowsChangesMadeElsewhere() {
		Application app = RuntimeEnvironment.getApplication();
		ClientConfig config = CalldoradoApplication.getInstance(app).getClientConfig();
		// opened as the drawer's Settings entry opens it
		Intent intent = new Intent(app, SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		Switch missed = activity.findViewById(R.id.cdo_settings_missed_call);
		assertTrue(missed.isChecked());

		missed.performClick();
		Setting stored = config.getSettings();
		assertFalse(stored.isMissedCall());
		assertTrue(stored.isMissedCallInContacts() && stored.isWic() && stored.isCompletedCall());
		assertEquals(1, config.getSettingsChangeCount());

		config.setSettings(new Setting(false, true, true, true, true, true, true, true, true, true, true), "test");
		activity.refreshSettings();
		assertFalse(((Switch) activity.findViewById(R.id.cdo_settings_wic)).isChecked());
		assertTrue(missed.isChecked());
		assertEquals(1, config.getSettingsChangeCount());
	}
}
