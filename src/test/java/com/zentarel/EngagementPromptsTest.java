/*
 * Opens MainActivity with the extras a prompt notification carries, presses the yes button of the
 * dialog it shows, and checks what activity was started and which flags ConfigStore stores.
 * answerYes holds these shared steps. setUp turns the config on through the application's
 * ConfigStore, and the @After hook clears the permission handler's activity.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The share and like prompts, as a tap on their notification opens them in the notification centre.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementPromptsTest {

	private Application app;
	/**
	 * The application's ConfigStore, read by the assertions after the activity has written to it.
	 */
	private ConfigStore settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = CIApplication.getInstance(app).getSettings();
		settings.setCfgEnabled(true);
	}

	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	/** Taps the notification of the prompt and answers yes; returns what that started. */
	private Intent answerYes(int prompt) {
		Intent tap = new Intent(app, MainActivity.class).putExtra("DEEPLINK", 0).putExtra("OPEN_DIALOG", prompt)
				.putExtra("HEADER_DATA", "header " + prompt).putExtra("CONTENT_DATA", "content");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		// Runs queued main-thread work so the prompt's dialog exists before getLatestDialog reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		// Clears starts made while the activity opened, so the next started activity is the one
		// the yes button started.
		shadowOf(activity).clearNextStartedActivities();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notification_deeplink_yes_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void sharingTheAppIsOfferedAndCounted() {
		Intent chooser = answerYes(1001);
		// The started intent is a chooser, and the share intent it offers is carried in its
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.share_cia_content), share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(settings.isNotificationShare());
		// A new ConfigStore sees the flag too, so the answer was stored, not only kept in memory.
		assertTrue(new ConfigStore(app).isNotificationShare());
		// One yes counts as one event.
		assertEquals(1, settings.getEventCount());
	}

	@Test
	public void likingOpensTheFacebookPage() {
		Intent page = answerYes(1000);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.facebook.com/ExampleAppPage/", page.getDataString());
		// Only the flag for this prompt is checked here.
		assertTrue(settings.isNotificationFacebook());
	}
}
