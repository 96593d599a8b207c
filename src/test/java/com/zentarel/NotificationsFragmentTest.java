/*
 * Seeds two stored notifications, opens the notification centre from drawer item 4 and follows the
 * notifications through the list, their dialogs and the stored state. badge reads the counter of
 * drawer item 4, and row finds the clickable part of a list entry. The test checks the badge
 * before and after opening, the list order and the unread dot. It checks that opening an entry
 * marks it read and that yes on the rating entry opens the store page for this package. Finally it
 * checks that after two seconds no notification is unseen.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.navigation_drawer.NavigationAdapter;
import com.bridebex.caller.id.notifications.NotificationItem;
import com.bridebex.caller.id.notifications.NotificationList;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	private static int badge(MainActivity activity) {
		ListView drawer = activity.findViewById(R.id.activity_main_nav_lv);
		// The drawer's adapter is wrapped in a HeaderViewListAdapter, as ListView does once
		// headers or footers are added, so it must be unwrapped to reach the NavigationAdapter.
		NavigationAdapter adapter = (NavigationAdapter) ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
		return adapter.getNavigationMenuItems().findById(4).getCounter();
	}

	private static View row(ListView list, int position) {
		// getChildAt counts the views the list has created, so a position matches an adapter
		// position only while the list shows from its top.
		return list.getChildAt(position).findViewById(R.id.list_item_notification_main_fl);
	}

	@Test
	public void theCentreListsTheNotificationsOpensThemAndMarksThemReadAndSeen() {
		Application app = RuntimeEnvironment.getApplication();
		ConfigStore settings = CIApplication.getInstance(app).getSettings();
		settings.setCfgEnabled(true);
		NotificationList stored = new NotificationList();
		// The two items differ in their third flag, text and time. The second one is 100000 ms
		// newer.
		stored.add(new NotificationItem(false, false, false, "Call blocked", "A call from 123 was blocked.", 1700000000000L));
		stored.add(new NotificationItem(false, false, true, app.getString(R.string.notification_event_rate_header), "Rate us", 1700000100000L));
		// Stored as a JSON string before the activity is built, so the activity finds them when it
		// starts.
		settings.setNotifications(NotificationItem.toJsonArray(stored).toString());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both unseen items count, and the count drops to 0 once the centre is opened.
		assertEquals(2, badge(activity));
		activity.onItemSelected(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, badge(activity));
		ListView list = activity.findViewById(R.id.fragment_notification_lv);
		// Robolectric does not lay out list children on its own, and populateItems creates them so
		// getChildAt returns views.
		shadowOf(list).populateItems();
		// The newer item is listed first.
		assertEquals("Rate us", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_notification_content_tv)).getText().toString());
		// The older entry still shows its dot before it is opened.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.list_item_notification_dot_iv).getVisibility());

		row(list, 1).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("A call from 123 was blocked.", ((TextView) shown.findViewById(R.id.dialog_notification_content_tv)).getText().toString());
		// Read back from the stored JSON, so marking as read is saved when the entry opens.
		assertTrue(NotificationItem.fromJsonString(settings.getNotifications()).findByHeader("Call blocked").isRead());

		shadowOf(activity).clearNextStartedActivities();
		row(list, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notification_deeplink_yes_btn).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		// Answering yes on the rating entry also sets its stored flag.
		assertTrue(settings.isNotificationRatingPlaystore());

		// Runs main-thread tasks delayed by up to two seconds. Only after that is every item
		// expected to be marked seen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, NotificationItem.fromJsonString(settings.getNotifications()).countUnseen());
	}
}
