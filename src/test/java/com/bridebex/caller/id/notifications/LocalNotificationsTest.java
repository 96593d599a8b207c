/*
 * Checks under Robolectric that the first launch and counted app events schedule alarms, and that
 * firing an alarm posts a notification and adds it to the JSON list kept in settings. setUp makes
 * AsyncTasks run on the calling thread and fetches the shadow alarm and notification managers that
 * every test shares. event() sends broadcasts and fireNextAlarm() fires the earliest alarm, and
 * each then idles the main looper so the receivers finish before the assertions run.
 */
package com.bridebex.caller.id.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.zentarel.ConfigStore;
import com.zentarel.TimeBasedNotificationTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

	private Application app;
	private ConfigStore settings;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager posted;

	@Before
	public void setUp() {
		// Running AsyncTask work on the calling thread lets a task started by a receiver or an
		// alarm finish inside a single looper idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		settings = CIApplication.getInstance(app).getSettings();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Sends the same action `times` times, each with the same number extra, then idles once so
	 * every queued receiver runs; with times 0 only the idle happens.
	 */
	private void event(String name, int times) {
		for (int i = 0; i < times; i++) {
			app.sendBroadcast(new Intent("com.bridebex.caller.id." + name).putExtra("phonenumber", "+4512345678"));
		}
		// Broadcasts are delivered through the main looper, so without this idle no receiver would
		// have run when the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fireNextAlarm() {
		// Fires the alarm due soonest, then idles so its receiver posts the notification.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFirstStartSchedulesTheDayNotificationsAndDayOneIsPostedAndKeptInTheList() {
		long now = System.currentTimeMillis();
		PhoneProviders.register();
		Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		List<Long> days = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Rounds each trigger time to whole days after now, so a trigger at 3 days plus a few
			// milliseconds counts as 3 and the short delay before scheduling is ignored.
			days.add(Math.round((alarm.triggerAtTime - now) / (double) AlarmManager.INTERVAL_DAY));
		}
		assertEquals(Arrays.asList(1L, 3L, 5L, 7L, 21L), days);
		ShadowAlarmManager.ScheduledAlarm dayOne = alarms.peekNextScheduledAlarm();
		// The first alarm must fall within one minute of exactly one day after the test started.
		assertTrue(Math.abs(dayOne.triggerAtTime - now - AlarmManager.INTERVAL_DAY) < 60000);

		fireNextAlarm();
		Notification notification = posted.getNotification(1);
		assertEquals("my_channel_01", notification.getChannelId());
		assertEquals("Welcome to Caller ID", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Tapping the day-one notification opens MainActivity with deep link 0.
		assertEquals(0, tap.getIntExtra("DEEPLINK", -1));

		// Posting also saves the notification in the settings JSON list, where it starts out
		// unseen.
		NotificationList list = NotificationItem.fromJsonString(settings.getNotifications());
		assertEquals(1, list.size());
		assertEquals("Welcome to Caller ID", list.get(0).getHeader());
		assertEquals(1, list.countUnseen());
	}

	@Test
	public void theTenthSearchAsksForARatingAndABlockFromTheAftercallOffersToWarnFriends() {
		event("SEARCH_SUCCELFUL", 9);
		// Nine searches are not enough to schedule anything.
		assertNull(alarms.peekNextScheduledAlarm());
		event("SEARCH_SUCCELFUL", 1);
		fireNextAlarm();
		Notification rate = posted.getNotification(999);
		assertEquals("Do you like Caller ID?", rate.extras.getString(Notification.EXTRA_TITLE));
		// The tap intent asks MainActivity to open the dialog whose id matches the notification
		// id, 999.
		assertEquals(999, shadowOf(rate.contentIntent).getSavedIntent().getIntExtra("OPEN_DIALOG", 0));
		assertTrue(NotificationItem.fromJsonString(settings.getNotifications()).get(0).isInteraction());

		event("BLOCK_FROM_AFTERCALL", 1);
		fireNextAlarm();
		// The share notification wraps a chooser, and the real share intent sits in its
		// EXTRA_INTENT, with the number taken from the broadcast extra.
		Intent chooser = shadowOf(posted.getNotification(10000).contentIntent).getSavedIntent();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Watch out for calls from +4512345678. I blocked it with Caller ID.", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void nothingIsCountedOrPostedWhileNotificationsAreOff() {
		// With notifications off, receivers must not count events, and the time-based task must
		// post nothing and leave the stored list null.
		settings.setNotificationEnabled(false);
		event("SEARCH_SUCCELFUL", 10);
		assertEquals(0, settings.getEventCount());
		new TimeBasedNotificationTask(app).execute();
		fireNextAlarm();
		assertEquals(0, posted.size());
		assertNull(settings.getNotifications());
	}
}
