package com.calldorado.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.MainActivity;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.data.Setting;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** The SDK keeps the screen that started it; the next test's app must not reach this one. */
	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	@Test
	public void aSwitchStoresTheUsersChoiceAndTheScreenShowsChangesMadeElsewhere() {
		Application app = RuntimeEnvironment.getApplication();
		ClientConfig config = CalldoradoApplication.getInstance(app).getClientConfig();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onItemSelected(6); // the drawer's Settings entry
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(SettingsActivity.class.getName()));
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
