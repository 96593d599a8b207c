/*
 * Hosts SettingsFragment in a bare AppCompatActivity and drives its nine-row list by adapter
 * position. Rows 1 and 5 are switches, rows 2 and 3 open choice dialogs, rows 4 and 8 work
 * together to unlock the SDK settings, and row 6 sends feedback while row 7 shows the terms. Each
 * test clicks a row and then checks the stored setting, the row's shown value, the last broadcast
 * to the caller-ID SDK, or the activity or dialog it opened. layout() has to run after every
 * click, because changed rows are rebound only after the looper idles and the list lays out again.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.calldorado.android.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private AppCompatActivity activity;
	private RecyclerView list;

	@Before
	public void showSettings() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its list exists for findViewById on
		// the next line.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingsFragment.newInstance()).commitNow();
		list = (RecyclerView) activity.findViewById(R.id.fragment_settings_rv);
		layout();
	}

	private void layout() {
		// Idling first runs posted work such as adapter updates and dialog results; the fixed
		// 1080×5000 pass is tall enough that all nine rows get view holders.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
	}

	private View row(int position) {
		// Gives a NullPointerException for a position that has not been laid out.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private String value(int position) {
		return ((TextView) row(position).findViewById(R.id.settings_list_display_value)).getText().toString();
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Scans newest first, so a repeated action yields its latest intent; null if it was never
		// sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void switchesAndChoicesAreStoredAndHandedToTheSdk() {
		assertEquals(9, list.getAdapter().getItemCount());
		assertEquals("Build version", ((TextView) row(8).findViewById(R.id.settings_list_display_header)).getText().toString());
		assertEquals("1.0", value(8));

		Switch notifications = row(5).findViewById(R.id.settings_list_switch_switch);
		assertTrue(notifications.isChecked());
		notifications.performClick();
		layout();
		assertFalse(CIApplication.getInstance(activity).getSettings().isNotificationEnabled());

		((Switch) row(1).findViewById(R.id.settings_list_switch_switch)).performClick();
		layout();
		// The default true means a missing "wic" extra fails the check, as well as a true one.
		assertFalse(lastBroadcast("com.calldorado.android.intent.PRIORITY").getBooleanExtra("wic", true));

		assertEquals("Until closed", value(2));
		row(2).performClick();
		// Item 2 is the third choice. For row 2 it changes "Until closed" to "10 seconds", and for
		// row 3 it picks "Bottom", broadcast as wicPosition 2.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		layout();
		row(3).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		layout();
		assertEquals("10 seconds", value(2));
		assertEquals("Bottom", value(3));
		assertEquals(2, lastBroadcast("com.calldorado.android.intent.WIC_POSITION").getIntExtra("wicPosition", -1));
		assertEquals(10, lastBroadcast("com.calldorado.android.intent.WIC_DISPLAY_TIME").getIntExtra("wicDisplayTime", -1));
	}

	@Test
	public void buildVersionOpensTheSdkSettingsOnlyAfterThreeTapsOnOther() {
		row(8).performClick();
		// Before the three taps on row 4, tapping build version starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		for (int i = 0; i < 3; i++) {
			row(4).performClick();
		}
		row(8).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		row(8).performClick();
		// A further tap after the unlock starts nothing again.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void feedbackWritesAMailAndTermsShowTheTermsPage() {
		row(6).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Feedback starts a chooser that wraps the SENDTO mail intent, so the mail intent is read
		// from EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Feedback 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		row(7).performClick();
		WebView terms = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_webview_wv);
		assertEquals("http://company.example/terms-conditions/", shadowOf(terms).getLastLoadedUrl());
	}
}
