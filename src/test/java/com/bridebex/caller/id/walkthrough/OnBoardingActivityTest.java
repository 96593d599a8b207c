package com.bridebex.caller.id.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

	@Test
	public void theWalkthroughShowsOnTheFirstLaunchOnlyAndGoOpensTheApp() {
		OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals(" Welcome", activity.getSupportActionBar().getTitle().toString());
		assertEquals("Call blocker", ((TextView) activity.findViewById(R.id.onBoardingTitle)).getText().toString());
		assertEquals("Go", ((TextView) activity.findViewById(R.id.onBoardingGo)).getText().toString());
		assertFalse(CIApplication.getInstance(activity).getSettings().isFirstLaunch());

		activity.findViewById(R.id.onBoardingGo).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		OnBoardingActivity again = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
