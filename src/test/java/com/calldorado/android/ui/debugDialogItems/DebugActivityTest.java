/*
 * Drives the SDK debug screen under Robolectric. Each test reaches it the way a user does, by
 * long-pressing the settings title and building DebugActivity from the intent that press starts.
 * Tests then switch tabs through the action bar and search the selected page's views by label
 * prefix. Assertions read the client config kept by the application singleton, which is the object
 * the screen writes. The broadcast-manager singleton is cleared before any activity is built, so
 * the ad page's receiver registers on a manager bound to this test's application.
 */
package com.calldorado.android.ui.debugDialogItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calldorado.analytics.EventStore;
import com.calldorado.analytics.StatEvent;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ad.AdZoneNames;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.android.ui.debugDialogItems.waterfall.WaterfallActivity;
import com.calldorado.data.Zone;
import com.calldorado.data.ZoneItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The SDK's debug screen (a long press on the SDK settings' title): five tabs (ad, server, stats, settings, network log). */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
	private DebugActivity activity;
	private ClientConfig config;

	@Before
	public void openTheDebugScreen() throws Exception {
		// Must come first: receivers registered by the activities built below would otherwise go
		// to the manager left by an earlier test.
		forgetLocalBroadcasts();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(com.bridebex.arayan.cia.engelle.R.id.cdo_settings_title).performLongClick();
		// The long press is expected to start DebugActivity, and its intent is reused unchanged to
		// build the debug screen.
		Intent debug = shadowOf(settings).getNextStartedActivity();
		activity = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
		// The staging and card-type tests read this object after their clicks.
		config = CalldoradoApplication.getInstance(activity).getClientConfig();
	}

	/** The page's view of the given tab, after moving there. */
	private View page(int tab) {
		// Selecting the tab moves the pager, and idling the main looper lets fragment work finish,
		// so the page has a view before it is read.
		activity.getSupportActionBar().getTabAt(tab).select();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.pagerAdapter.getFragment(tab).getView();
	}

	/**
	 * Depth-first search in child order that returns the first view that is of the asked type, is
	 * a TextView and has text starting with the prefix. CheckBox extends TextView, so check boxes
	 * match the same way. It returns null when nothing matches, so a caller that clicks the result
	 * fails with a NullPointerException if a label changes.
	 */
	private static <T extends View> T find(View root, Class<T> type, String text) {
		// A prefix match finds labels that carry a value after a fixed start, such as a count
		// ending in ": 2".
		if (type.isInstance(root) && root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void fiveTabsAndTheStatsPageListsTheStoredEvents() {
		// Index 4 is the last of the five tabs, the network log.
		assertEquals(5, activity.getSupportActionBar().getTabCount());
		assertEquals("Network", activity.getSupportActionBar().getTabAt(4).getText());

		// Two rows are inserted, and the label below is expected to end with exactly ": 2".
		EventStore.getInstance(activity).insert(new StatEvent("call_started", 1, null, "1"));
		EventStore.getInstance(activity).insert(new StatEvent("call_started", 2, null, "1"));
		View stats = page(2);
		find(stats, TextView.class, "Get all stats").performClick();

		assertTrue(find(stats, TextView.class, "Current local stats").getText().toString().endsWith(": 2"));
		// Clicking on the page must not move the selection off tab 2.
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void theServerSwitchNeedsTodaysPasswordAndAFailureLeavesTheBoxAsTheConfig() {
		CheckBox staging = find(page(1), CheckBox.class, "Switch to staging");
		// Ticking the box opens a prompt whose view is an EditText, instead of switching at once.
		staging.performClick();
		ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		((EditText) prompt.getView()).setText("wrong");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// After a wrong password the box and the config both stay off, and no second dialog was
		// shown.
		assertFalse(staging.isChecked());
		assertFalse(config.isStaging());
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

		// The second click opens a new prompt. Its password is today's date formatted with the
		// pattern, computed from the clock at run time, so the test passes on any day.
		staging.performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
				.setText(new SimpleDateFormat("ddMMEyy").format(new Date()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Only after the accepted password do the config's staging flag and server URL change.
		assertTrue(config.isStaging());
		assertEquals("https://staging-traffic.vendor.example", config.getServerUrl());
	}

	@Test
	public void theSettingsPageSetsTheCardTypeAndTheNetworkPageMailsItsLog() {
		// On the settings tab, the first label starting with "calls/t" is expected to set card
		// type 1.
		find(page(3), TextView.class, "calls/t").performClick();
		assertEquals(1, config.getCardType());

		// The mail button starts a chooser; the ACTION_SEND intent it wraps is read from
		// EXTRA_INTENT.
		page(4).findViewById(com.calldorado.android.R.id.fab_email).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Network issue", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theAdPageShowsTheWaterfallItemThatTheBroadcastCarries() {
		// The ad page shows the current zone, so a zone by that name is added before the page is
		// built, holding an item with the same id as the one broadcast below.
		Zone zone = new Zone(AdZoneNames.getCurrentZone());
		zone.getItems().add(new ZoneItem("fan-1", "facebook"));
		CalldoradoApplication.getInstance(activity).getAdConfig().getZones().add(zone);
		View ad = page(0);
		ZoneItem loaded = new ZoneItem("fan-1", "facebook loaded");
		// The action and extra key are the ones the ad page listens for. LocalBroadcastManager
		// delivers on the main looper, hence the idle that follows.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("AD_DEBUG_BROADCAST_ACTION")
				.putExtra("AD_DEBUG_BROADCAST_EXTRA", loaded));
		shadowOf(Looper.getMainLooper()).idle();

		// The zone label is expected to show the broadcast item's name in upper case.
		assertTrue(find(ad, TextView.class, "Zone=").getText().toString().contains("FACEBOOK LOADED"));
	}

	@Test
	public void aZoneAddedInTheWaterfallEditorIsThereWhenItOpensAgain() {
		find(page(0), TextView.class, "Set custom waterfall").performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		ActivityController<WaterfallActivity> controller = Robolectric.buildActivity(WaterfallActivity.class, editor).setup();
		// Adding a zone opens a dialog that lists zone names; position 1 is picked.
		shadowOf(controller.get()).clickMenuItem(com.calldorado.android.R.id.action_add_zone);
		ListView names = ShadowAlertDialog.getLatestAlertDialog().findViewById(com.calldorado.android.R.id.listView1);
		names.performItemClick(null, 1, 1); // the second name offered, "aftercall_enter_interstitial"
		// Pausing the editor saves its zones; an editor rebuilt from the same intent must then
		// show the added zone as page 0.
		controller.pause();

		WaterfallActivity reopened = Robolectric.buildActivity(WaterfallActivity.class, editor).setup().get();
		ViewPager pager = reopened.findViewById(com.calldorado.android.R.id.activity_waterfall_vp);
		assertEquals("aftercall_enter_interstitial", pager.getAdapter().getPageTitle(0));
	}

	/** LocalBroadcastManager keeps the first test's application (and its main looper) for good. */
	static void forgetLocalBroadcasts() throws Exception {
		// A static field set to null lets the next getInstance build a manager on the current
		// application.
		java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
