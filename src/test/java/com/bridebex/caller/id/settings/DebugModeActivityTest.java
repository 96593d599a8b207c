/*
 * Drives MainActivity's settings list under Robolectric and checks that a long press on the
 * 'other' header row starts DebugModeActivity. It then checks that activity's Change button twice.
 * With nothing ticked, Change finishes without a toast. With the first checkbox ticked, Change
 * shows a toast and finishes. The phone providers are registered and the cfg flag is set before
 * MainActivity is built, so the activity starts with them in place.
 */
package com.bridebex.caller.id.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.testutil.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugModeActivityTest {

	@Test
	public void aLongPressOnTheOtherHeaderOpensTheDebugOptionsWhereChangeSaysTheOldModeIsNotThereYet() {
		// the settings list, as the after-call screen's Settings button opens it
		Application app = RuntimeEnvironment.getApplication();
		// Registers the contacts, call-log and SMS content providers for their authorities, so the
		// app's queries during startup reach them.
		PhoneProviders.register();
		CIApplication.getInstance(app).getSettings().setCfgEnabled(true);
		// MainActivity is built from the app's own launch intent, with the DEEPLINK extra added.
		Intent settings = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("DEEPLINK", 4);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, settings).setup().get();
		// Runs the work posted to the main looper so the RecyclerView has bound its rows.
		// findViewHolderForAdapterPosition returns null for a row that has no bound holder.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = main.findViewById(R.id.fragment_settings_rv);
		// Adapter position 4 is expected to hold the 'other' header. The next assertion guards
		// that, so a reordered list fails there and not at the long press.
		View other = list.findViewHolderForAdapterPosition(4).itemView;
		assertEquals(app.getString(R.string.other_header), ((TextView) other.findViewById(R.id.settings_list_item_header)).getText().toString());
		other.performLongClick();
		// The long press is expected to start an activity. The shadow records the started intent
		// so its component can be checked.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DebugModeActivity.class.getName(), started.getComponent().getClassName());

		// The started intent itself is reused, so the debug screen gets whatever extras the list
		// put on it.
		DebugModeActivity activity = Robolectric.buildActivity(DebugModeActivity.class, started).setup().get();
		assertEquals("Activate old debug mode?", ((TextView) activity.findViewById(R.id.debug_option_text_1)).getText().toString());

		activity.findViewById(R.id.debug_options_change).performClick();
		assertNull(ShadowToast.getLatestToast());
		assertTrue(activity.isFinishing());

		// A fresh instance built without an intent, because the first one is finishing. Ticking
		// the first checkbox is the only difference from the first run, and it is what brings the
		// toast.
		activity = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.debug_checkbox_1)).setChecked(true);
		activity.findViewById(R.id.debug_options_change).performClick();
		assertEquals("Old debug mode not yet implemented", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
