/*
 * Tests the explore screen inside MainActivity over the call-log and SMS providers that
 * PhoneProviders registers, with ServerRule answering the app's network calls. Each test seeds
 * calls or messages through the content resolver, grants the read permissions and opens the screen
 * through the drawer. It then polls the main looper with idleUntil until the adapters show the
 * expected row count. The spinner chooses what is listed, and SwipeToLoadLayout's refresh and
 * load-more flags trigger reloading and paging. Ad rows, the empty view asking for the log
 * permission, and a row's call and lookup actions are covered as well.
 */
package com.bridebex.caller.id.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.Calldorado;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.permissions.CalldoradoPermissionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.ServerRule;

/**
 * The explore screen as the drawer opens it, over the phone's call log and SMS stores.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentNewTest {
	/**
	 * Answers the app's network requests in each test; the lookup test also waits on it through
	 * server.await.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One timestamp per test, so seeded calls and messages get fixed, ordered dates.
	 */
	private final long now = System.currentTimeMillis();
	private MainActivity activity;
	private ExploreFragmentNew fragment;

	@Before
	public void setUp() {
		PhoneProviders.register();
		// a user who bought ad-free: no ad rows between the log rows
		Bundle adFree = new Bundle();
		adFree.putBoolean("showAds", false);
		Calldorado.a(app, adFree);
	}

	/** The SDK keeps the screen that started it; the next test's app must not reach this one. */
	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	private void logCalls(int count) {
		for (int i = 0; i < count; i++) {
			// Call i is dated i+1 minutes before now, so newer calls come first; even i is
			// incoming and odd i missed, and the numbers count up from "+442079461000".
			call("+44207946" + (1000 + i), i % 2 == 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE, now - 60000L * (i + 1));
		}
	}

	private void call(String number, int type, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	private void grant() {
		// Every test that should see the logs calls this; the permission test leaves it out to
		// reach the prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
	}

	/** Starts the app and picks Explore in the drawer. */
	private void open() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drawer position 0 is Explore; the fragment transaction runs on the looper, so the wait
		// ends once the container holds the fragment.
		activity.onItemSelected(0);
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ExploreFragmentNew);
		fragment = (ExploreFragmentNew) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private View find(int id) {
		return fragment.getView().findViewById(id);
	}

	private RecyclerView list(int id) {
		// Child 1 of the SwipeToLoadLayout is taken as its RecyclerView.
		return (RecyclerView) ((SwipeToLoadLayout) find(id)).getChildAt(1);
	}

	private int rows() {
		RecyclerView.Adapter adapter = list(R.id.exploreListSwipeToLoadLayout).getAdapter();
		// -1 while no adapter is set, so a wait for 0 rows cannot end before the first load.
		return adapter == null ? -1 : adapter.getItemCount();
	}

	/** Runs the main looper (the log tasks end there) until done answers true. */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Ten seconds of real time before failing with "timed out"; the short sleep gives
		// background loads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void showsCallsAndMessagesInListOrGridByFilter() throws Exception {
		grant();
		logCalls(20);
		ContentValues sms = new ContentValues();
		sms.put("address", "+4915112345678");
		sms.put("date", now);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		open();
		// Twenty calls and one message are seeded, yet the first load shows 16 rows, in the list
		// and in the grid alike.
		idleUntil(() -> rows() == 16);
		assertEquals(16, list(R.id.exploreGridSwipeToLoadLayout).getAdapter().getItemCount());

		find(R.id.exploreListIndicator).performClick();
		// The indicators switch the flipper: list at child 0, grid at child 1.
		assertEquals(0, ((ViewFlipper) find(R.id.exploreViewFlipper)).getDisplayedChild());
		find(R.id.exploreGridIndicator).performClick();
		assertEquals(1, ((ViewFlipper) find(R.id.exploreViewFlipper)).getDisplayedChild());

		Spinner spinner = (Spinner) find(R.id.exploreSpinnerBlack);
		// Spinner position 3 gives 10 rows, as many as the calls of either type that logCalls
		// alternates, and position 4 gives the single message, listed by its address.
		spinner.setSelection(3);
		idleUntil(() -> rows() == 10);
		spinner.setSelection(4);
		idleUntil(() -> rows() == 1);
		assertEquals("+4915112345678", fragment.getExploreListAdapter().getEntry(0).getPhone());

		// opened again, the screen keeps the chosen filter
		open();
		idleUntil(() -> rows() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((Spinner) find(R.id.exploreSpinnerBlack)).getSelectedItemPosition());
		assertEquals(1, rows());
	}

	@Test
	public void loadMoreAfterLetterSendersRepeatsNoMessage() throws Exception {
		grant();
		for (int i = 0; i < 18; i++) {
			ContentValues sms = new ContentValues();
			// The first two messages come from a letter sender and the other 16 from distinct
			// numbers, dated a minute apart.
			sms.put("address", i < 2 ? "BANK" : "+49151123456" + (10 + i));
			sms.put("date", now - 60000L * i);
			app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		}
		open();
		// Waits for the first load to end before the filter changes.
		idleUntil(() -> find(R.id.exploreProgressBar).getVisibility() != View.VISIBLE);
		((Spinner) find(R.id.exploreSpinnerBlack)).setSelection(4);
		// The first page of messages shows 14 rows; after load more the total is expected to be
		// exactly 16, the count of messages from number senders, so no message is listed twice.
		idleUntil(() -> rows() == 14);

		SwipeToLoadLayout grid = (SwipeToLoadLayout) find(R.id.exploreGridSwipeToLoadLayout);
		grid.setLoadingMore(true);
		// Waits both for new rows and for the loading flag to drop, so the count is read after
		// load more has finished.
		idleUntil(() -> rows() > 14 && !grid.isLoadingMore());
		assertEquals(16, rows());
	}

	@Test
	public void clearedLogsHideOlderCallsAndPullToRefreshShowsNewOnes() throws Exception {
		grant();
		logCalls(3);
		open();
		idleUntil(() -> rows() == 3);

		((Spinner) find(R.id.exploreSpinnerBlack)).setSelection(5);
		// Position 5 leaves the three earlier calls out and shows the empty view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, find(R.id.exploreEmptyView).getVisibility());

		// The new call is dated after now, and the refresh lists it alone, formatted as "(+44) 20
		// 7946 9999".
		call("+442079469999", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() + 1000);
		((SwipeToLoadLayout) find(R.id.exploreGridSwipeToLoadLayout)).setRefreshing(true);
		idleUntil(() -> rows() == 1);
		assertEquals("(+44) 20 7946 9999", fragment.getExploreListAdapter().getEntry(0).getPhone());
	}

	@Test
	public void loadMoreHandsTheNextPageToTheAdapters() throws Exception {
		grant();
		logCalls(20);
		open();
		idleUntil(() -> rows() == 16);
		// An array, so the anonymous observers can set the flags.
		boolean[] told = new boolean[2];
		fragment.getExploreListAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		fragment.getExploreGridAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				told[1] = true;
			}
		});

		((SwipeToLoadLayout) find(R.id.exploreGridSwipeToLoadLayout)).setLoadingMore(true);
		// Both adapters have to be told of the new page, not just one.
		idleUntil(() -> told[0] && told[1]);
		// The grid then holds all 20 calls, and the last one, item 19, is the oldest call, whose
		// number ends in 1019.
		assertEquals(20, fragment.getExploreGridAdapter().getItemCount());
		assertEquals("(+44) 20 7946 1019", fragment.getExploreGridAdapter().getItem(19).getPhone());
	}

	/** A user who has not bought ad-free opens the explore screen over three logged calls. */
	private void openWithAdsAndThreeCalls() throws Exception {
		Bundle ads = new Bundle();
		ads.putBoolean("showAds", true);
		Calldorado.a(app, ads);
		grant();
		logCalls(3);
		open();
	}

	@Test
	public void anAdThatFailsToLoadLeavesEveryCallListed() throws Exception {
		openWithAdsAndThreeCalls();
		RecyclerView grid = list(R.id.exploreGridSwipeToLoadLayout);
		// Waits until position 1 holds a call row, view type 1; with the ad failing to load, the
		// three calls fill positions 0 to 2 and the second call is at 1.
		idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null && grid.findViewHolderForAdapterPosition(1).getItemViewType() == 1);
		assertEquals(3, grid.getAdapter().getItemCount());
		assertEquals("(+44) 20 7946 1001", fragment.getExploreGridAdapter().getItem(1).getPhone());
	}

	@Test
	public void adRowsComeBetweenCallsAndHideNone() throws Exception {
		openWithAdsAndThreeCalls();
		idleUntil(() -> rows() > 0);
		ExploreListAdapter adapter = fragment.getExploreListAdapter();
		// In the list, position 1 is an ad row, view type 2; collecting the rows of type 1 still
		// yields all three calls, newest first.
		assertEquals(2, adapter.getItemViewType(1));
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (adapter.getItemViewType(i) == 1) {
				shown.add(adapter.getEntry(i).getPhone());
			}
		}
		assertEquals(Arrays.asList("(+44) 20 7946 1000", "(+44) 20 7946 1001", "(+44) 20 7946 1002"), shown);
	}

	@Test
	public void withoutTheLogPermissionTheEmptyViewAsksForIt() throws Exception {
		open();
		// Without the permissions the adapter is set but stays empty, and the empty view's text
		// asks for the recent-calls permission.
		idleUntil(() -> rows() == 0);
		TextView empty = (TextView) find(R.id.emptyViewText);
		assertEquals(app.getString(R.string.permisson_recent_calls), empty.getText().toString());

		empty.performClick();
		// Clicking the empty view requests permissions, with READ_CALL_LOG second in the array.
		assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[1].equals(Manifest.permission.READ_CALL_LOG));

		grant();
		logCalls(2);
		// Request code 1 with empty arrays, so the reload that follows can only rest on the
		// permissions granted just before.
		fragment.onRequestPermissionsResult(1, new String[0], new int[0]);
		idleUntil(() -> rows() == 2);
	}

	@Test
	public void rowLooksUpTheCallerAndItsButtonCallsBack() throws Exception {
		grant();
		logCalls(1);
		open();
		idleUntil(() -> rows() == 1);
		RecyclerView grid = list(R.id.exploreGridSwipeToLoadLayout);
		// The view holder exists only after layout, hence the second wait.
		idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
		View row = grid.findViewHolderForAdapterPosition(0).itemView;

		row.findViewById(R.id.exploreGridItemCallButton).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the formatted number as its URI's scheme-specific part.
		assertEquals("(+44) 20 7946 1000", dial.getData().getSchemeSpecificPart());

		row.performClick();
		// The row click goes through the server before an activity starts, so the test waits for
		// it; CallerIdActivity receives the number in its "search" extra.
		server.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(CallerIdActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(shown.getStringExtra("search").contains("(+44) 20 7946 1000"));
	}
}
