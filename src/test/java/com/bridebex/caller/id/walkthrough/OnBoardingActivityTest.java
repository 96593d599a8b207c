/*
 * Follows the first launch. MainActivity shows a terms dialog, and accepting it starts activities
 * that the test skips through until OnBoardingActivity. That screen's Go button starts
 * MainActivity and finishes. A second OnBoardingActivity built afterwards finishes at once and
 * forwards to MainActivity, because isFirstLaunch is false by then. The @After hook clears the
 * activity held by CalldoradoPermissionHandler, so a later test does not start with this test's
 * host screen.
 */
package com.bridebex.caller.id.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	@Test
	public void theWalkthroughFollowsTheTermsOnTheFirstLaunchOnlyAndGoOpensTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogTermsAccept).performClick();
		Intent started;
		// Accepting the terms may start more than one activity; intents are popped from the
		// shadow's queue until the one for OnBoardingActivity.
		do {
			started = shadowOf(main).getNextStartedActivity();
		} while (!OnBoardingActivity.class.getName().equals(started.getComponent().getClassName()));

		OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class, started).setup().get();
		// Runs the work the activity posted during setup so it has happened before the assertions
		// read the title and the flag.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		// The leading space in " Welcome" is part of the title the test expects.
		assertEquals(" Welcome", activity.getSupportActionBar().getTitle().toString());
		assertEquals("Call blocker", ((TextView) activity.findViewById(R.id.onBoardingTitle)).getText().toString());
		assertEquals("Go", ((TextView) activity.findViewById(R.id.onBoardingGo)).getText().toString());
		assertFalse(CIApplication.getInstance(activity).getSettings().isFirstLaunch());

		activity.findViewById(R.id.onBoardingGo).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Built without an intent, in the same app settings where the first run already cleared
		// the first-launch flag.
		OnBoardingActivity again = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
