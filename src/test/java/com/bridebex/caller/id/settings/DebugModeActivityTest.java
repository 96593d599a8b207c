package com.bridebex.caller.id.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugModeActivityTest {

	@Test
	public void changeWithTheOldDebugModeCheckedSaysItIsNotThereYet() {
		DebugModeActivity activity = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
		assertEquals("Activate old debug mode?", ((TextView) activity.findViewById(R.id.debug_option_text_1)).getText().toString());

		activity.findViewById(R.id.debug_options_change).performClick();
		assertNull(ShadowToast.getLatestToast());
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.debug_checkbox_1)).setChecked(true);
		activity.findViewById(R.id.debug_options_change).performClick();
		assertEquals("Old debug mode not yet implemented", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
