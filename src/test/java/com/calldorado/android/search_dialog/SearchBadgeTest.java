/*
 * Checks the floating badge that SearchBadge shows once the user leaves the after-call activity: a
 * tap, a drag that snaps and is remembered, a drop at the bottom, and closing on the home key or
 * lock screen. Setup builds CallerIdActivity, pauses it and signals that the user is leaving,
 * which puts the badge up. SearchBadge keeps its root view, window params, edge and showing flag
 * in static fields. The tests read those fields directly, and destroy() resets them after each
 * test. Touches are dispatched straight to the badge view.
 */
package com.calldorado.android.search_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ui.CallerIdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The floating search badge that the after-call screen leaves when the user goes elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class SearchBadgeTest {
	private ActivityController<CallerIdActivity> controller;
	private CallerIdActivity activity;

	@Before
	public void leaveTheAfterCallScreen() {
		ShadowSettings.setCanDrawOverlays(true);
		controller = Robolectric.buildActivity(CallerIdActivity.class).setup();
		activity = controller.get();
		controller.pause().userLeaving();
	}

	@After
	public void removeBadge() {
		SearchBadge.destroy();
	}

	private View badge() {
		return SearchBadge.wicRootView.findViewById(BadgeView.ID_BADGE);
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are 0 and there is no meta state; only the action and the
		// position matter here.
		badge().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void aTapOpensTheAfterCallScreen() {
		assertTrue(SearchBadge.wicShowing);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);

		// (the screen is opened with startActivityIfNeeded, which the test host does not record)
		assertNull(SearchBadge.wicRootView);
		// A tap leaves no remembered vertical position, which reads as -1.
		assertEquals(-1f, CalldoradoApplication.getInstance(activity).getClientConfig().getBadgePositionY(), 0f);
	}

	@Test
	public void aDragSnapsAndIsRememberedAndADropAtTheBottomCloses() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 500, 300);
		// Moves from (500, 300) to (100, 400); the 250 ms pause before lifting sets this gesture
		// apart from the quick tap of the first test.
		touch(MotionEvent.ACTION_MOVE, 100, 400);
		Thread.sleep(250);
		touch(MotionEvent.ACTION_UP, 100, 400);

		assertNotNull(SearchBadge.wicRootView);
		// The drop's y of 400 is remembered in the client config.
		assertEquals(400f, CalldoradoApplication.getInstance(activity).getClientConfig().getBadgePositionY(), 0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a second on the looper the badge has slid to the left edge.
		assertEquals(SearchBadge.leftEdge, SearchBadge.windowParams.x);

		touch(MotionEvent.ACTION_DOWN, 100, 400);
		Thread.sleep(250);
		// Lifting at the full screen height counts as a drop at the bottom, which removes the
		// badge.
		touch(MotionEvent.ACTION_UP, 100, ScreenSize.getScreenHeight());
		assertNull(SearchBadge.wicRootView);
	}

	@Test
	public void theHomeKeyClosesTheBadge() {
		// The recentapps reason leaves the badge up; only homekey closes it.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(SearchBadge.wicRootView);

		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertNull(SearchBadge.wicRootView);
	}

	@Test
	public void theLockScreenClosesTheBadge() {
		// Two idle seconds show the badge stays while unlocked, so its removal below is down to
		// the lock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(SearchBadge.wicRootView);

		shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(SearchBadge.wicRootView);
	}

	@Test
	public void theLockScreenDuringTheSlideToTheLeftEdgeClosesTheBadge() throws Exception {
		// Locks the screen just before one second has passed, then drags, so the slide to the left
		// edge begins with the keyguard already locked; the badge must still close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
		shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		touch(MotionEvent.ACTION_DOWN, 500, 300);
		Thread.sleep(250);
		touch(MotionEvent.ACTION_UP, 100, 300);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(SearchBadge.wicRootView);
	}
}
