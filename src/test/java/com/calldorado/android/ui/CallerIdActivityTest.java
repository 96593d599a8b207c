/*
 * Checks that the after-call screen's settings and remove-ads buttons each finish the screen and
 * start the host's MainActivity with a boolean flag extra and a DEEPLINK value: 4 for settings and
 * 3 for remove ads. deeplinkAfterClicking builds a fresh CallerIdActivity for one phone number and
 * clicks the given button. It idles the main looper, then returns the extra, or -1 when it is
 * absent.
 */
package com.calldorado.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallerIdActivityTest {

	@Test
	public void theAfterCallScreenOpensTheHostsSettingsAndAdFreeScreens() {
		assertEquals(4, deeplinkAfterClicking(R.id.cdo_caller_id_settings));
		assertEquals(3, deeplinkAfterClicking(R.id.cdo_caller_id_remove_ads));
	}

	private int deeplinkAfterClicking(int button) {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, CallerIdActivity.class).putExtra("phone", "+4512345678");
		CallerIdActivity activity = Robolectric.buildActivity(CallerIdActivity.class, start).setup().get();
		activity.findViewById(button).performClick();
		// Runs whatever the click posted to the main looper before the screen's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("fromCalldorado", false));
		return main.getIntExtra("DEEPLINK", -1);
	}
}
