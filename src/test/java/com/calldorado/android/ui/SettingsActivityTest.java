/*
 * Checks the SDK settings screen reached from the host's drawer. A switch writes the user's choice
 * into the ClientConfig settings and counts the change, and refreshSettings shows changes made in
 * code. The data rows open the opt-in page and clear user data once the stats service has sent the
 * revocation. For that test the stats JobIntentService gets the compat enqueuer, so its work shows
 * up as started services that the test runs by hand. The @After clears that enqueuer map and the
 * saved activity.
 */
package com.calldorado.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.widget.Switch;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.MainActivity;
import com.calldorado.analytics.StatsCommunicationService;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.data.Setting;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.permissions.DynamicOptIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** The SDK keeps the screen that started it, JobIntentService its job queues; the next test's app must not reach this one. */
	@After
	public void forgetTheHostScreenAndTheJobQueues() throws Exception {
		CalldoradoPermissionHandler.setActivity(null);
		workEnqueuers().clear();
	}

	@SuppressWarnings("unchecked")
	private static Map<ComponentName, Object> workEnqueuers() throws Exception {
		Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		enqueuers.setAccessible(true);
		return (Map<ComponentName, Object>) enqueuers.get(null);
	}

	private SettingsActivity openFromTheDrawer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onItemSelected(6); // the drawer's Settings entry
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(SettingsActivity.class.getName()));
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	@Test
	public void aSwitchStoresTheUsersChoiceAndTheScreenShowsChangesMadeElsewhere() {
		ClientConfig config = CalldoradoApplication.getInstance(app).getClientConfig();
		SettingsActivity activity = openFromTheDrawer();
		Switch missed = activity.findViewById(R.id.cdo_settings_missed_call);
		// The missed-call switch starts out on.
		assertTrue(missed.isChecked());

		missed.performClick();
		Setting stored = config.getSettings();
		assertFalse(stored.isMissedCall());
		assertTrue(stored.isMissedCallInContacts() && stored.isWic() && stored.isCompletedCall());
		// One user toggle counts as exactly one settings change.
		assertEquals(1, config.getSettingsChangeCount());

		// A change made through setSettings with the "test" argument leaves the count at 1; the
		// Setting built here has the window switch off and missed call on, as the refreshed
		// switches show.
		config.setSettings(new Setting(false, true, true, true, true, true, true, true, true, true, true), "test");
		activity.refreshSettings();
		assertFalse(((Switch) activity.findViewById(R.id.cdo_settings_wic)).isChecked());
		assertTrue(missed.isChecked());
		assertEquals(1, config.getSettingsChangeCount());
	}

	@Test
	public void theDataRowsOpenTheOptInPageAndDeleteTheDataOnceTheStatsServerHasTheRevocation() throws Exception {
		SettingsActivity activity = openFromTheDrawer();
		activity.findViewById(R.id.cdo_settings_personalise_ads).performClick();
		assertEquals("Personalise ads?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DynamicOptIn.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the stats job's work as a JobIntentService hands it on before Android O: a started service
		ComponentName stats = new ComponentName(app, StatsCommunicationService.class);
		Constructor<?> compat = Class.forName("android.support.v4.app.JobIntentService$CompatWorkEnqueuer")
				.getDeclaredConstructor(Context.class, ComponentName.class);
		compat.setAccessible(true);
		workEnqueuers().put(stats, compat.newInstance(app, stats));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 64L * 1024 * 1024;
		// Gives the activity manager a memory reading before the stats service is created.
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		StatsCommunicationService service = Robolectric.buildService(StatsCommunicationService.class).create().get();
		// Drops services started so far, so the next started service is the work the delete
		// produces.
		shadowOf(app).clearStartedServices();

		activity.findViewById(R.id.cdo_settings_delete_data).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		service.onHandleWork(shadowOf(app).getNextStartedService()); // stored, and its dispatch asked for
		// User data stays until the stats server has the event.
		assertFalse(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
		// The second piece of work is the dispatch to the stats server, after which user data is
		// cleared.
		service.onHandleWork(shadowOf(app).getNextStartedService());

		// The first event the stats server received is the revocation.
		assertEquals("user_consent_revoked_by_user", server.server.stats.getEvents().get(0).optString("event"));
		assertTrue(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
	}
}
