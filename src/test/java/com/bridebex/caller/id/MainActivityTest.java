/*
 * Drives MainActivity under Robolectric from the launcher intent, talking to the server that
 * ServerRule provides and to stub phone providers registered before each test. Helpers start the
 * activity and drain the main looper, find drawer rows by their shown titles, tap them and read
 * back the intents the activity started. The tests therefore check the visible fragment, dialogs,
 * started intents and stored settings. settle covers background AsyncTask work and its main-thread
 * results, and sdkStarts counts the SDK start broadcasts.
 */
package com.bridebex.caller.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.call_blocker.CallBlockerFragment;
import com.bridebex.caller.id.communication.model.User;
import com.bridebex.caller.id.explorer.ExploreFragmentNew;
import com.bridebex.caller.id.notifications.NotificationItem;
import com.bridebex.caller.id.notifications.NotificationList;
import com.bridebex.caller.id.search.PhoneSearchFragment;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.bridebex.caller.id.walkthrough.OnBoardingActivity;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.zentarel.BackupRestoreFragment;
import com.zentarel.BannerFreeFragment;
import com.zentarel.ConfigStore;
import com.zentarel.ContactUpdateFragment;
import com.zentarel.LoginFragment;
import com.zentarel.NotificationsFragment;
import com.zentarel.ProfileFragment;
import com.zentarel.ResultCode;
import com.zentarel.SettingsTask;
import com.zentarel.UserGetRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ServerRule;
import server.TaskAnswer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's start and its main screen, each job from the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The five permissions the first-run callback answers; the test grants them all and passes
	 * five results of 0, which is PERMISSION_GRANTED.
	 */
	private static final String[] FIRST_RUN_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS};

	/**
	 * Being a JUnit rule, the server is set up around each test; server.await is used to wait
	 * until a given condition holds.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private CIApplication app;
	private ConfigStore settings;

	@Before
	public void setUp() {
		PhoneProviders.register();
		app = (CIApplication) RuntimeEnvironment.getApplication();
		// The same ConfigStore the app reads, so values written here are what the activity sees
		// when it starts.
		settings = app.getSettings();
	}

	/** The SDK keeps the screen that started it; the next test's app must not reach this one. */
	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	/** The intent the home screen sends. */
	private Intent launcher() {
		// PackageManager returns null when no launcher activity is declared; every test relies on
		// one existing.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private MainActivity start(Intent intent) {
		// setup() runs create, start, post-create, resume and visible in order; idle() then runs
		// what those steps posted to the main looper.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** A later start: the terms were accepted before. */
	private MainActivity startAccepted(Intent intent) {
		// Written before the activity is built, so its start sees the acceptance already stored.
		settings.setCfgEnabled(true);
		return start(intent);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper so far, so clicks and posts take effect before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SuperFragment screen(MainActivity activity) {
		// Whatever fragment sits in the main container right now; the cast fails if it is not a
		// SuperFragment.
		return (SuperFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** The drawer's rows as shown (the header is the list's first view). */
	private static View row(MainActivity activity, String title) {
		ListView list = activity.findViewById(R.id.activity_main_nav_lv);
		// Rows are built fresh through the adapter's getView, so they reflect current data even if
		// the list has not laid them out; starting after the header positions skips views without
		// the title TextView.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.navigation_drawer_item_menu_tv)).getText().toString())) {
				return row;
			}
		}
		// Tests use null to show that a row is hidden.
		return null;
	}

	private static void tap(MainActivity activity, String title) {
		// tap throws NullPointerException when no row has the title; idle lets the resulting
		// screen change run.
		row(activity, title).findViewById(R.id.navigation_drawer_item_ll).performClick();
		idle();
	}

	/** The intents the app started since the last look, the latest last (permission requests left out). */
	private static List<Intent> startedIntents(Activity activity) {
		List<Intent> intents = new ArrayList<>();
		Intent intent;
		// getNextStartedActivity removes each intent it returns, so this drains the queue and a
		// later call sees only intents started after it.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			// Permission prompts also show up as started activities with this action and are
			// dropped.
			if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				intents.add(intent);
			}
		}
		return intents;
	}

	/** The latest started intent's class, or its action. */
	private static String started(Activity activity) {
		List<Intent> intents = startedIntents(activity);
		// Throws when nothing new was started, which fails the test.
		Intent intent = intents.get(intents.size() - 1);
		// Explicit intents give their class name; implicit ones, such as the settings or view
		// intents, give their action.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	/** Lets the queued background tasks finish and delivers what they post back, twice (the first round's results may queue more). */
	private void settle() throws Exception {
		for (int round = 0; round < 2; round++) {
			AtomicBoolean done = new AtomicBoolean();
			// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after
			// every task queued before it; waiting for the flag and then idling delivers their
			// results.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			server.await(done::get);
			idle();
		}
	}

	private int sdkStarts() {
		int count = 0;
		// Counts every SDK start broadcast sent so far; tests compare counts before and after an
		// action.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.calldorado.android.intent.INITSDK".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void firstRunShowsTermsThenAsksPermissionsThenTheWalkthroughThenStartsTheSdk() {
		// With no stored acceptance the activity opens on the call blocker and shows the terms
		// dialog over it.
		MainActivity activity = start(launcher());
		assertTrue(screen(activity) instanceof CallBlockerFragment);
		assertEquals(app.getString(R.string.cia_menu_blocker), activity.getSupportActionBar().getTitle());

		Dialog terms = ShadowDialog.getLatestDialog();
		// Reading the terms opens a second dialog with the page; closing it returns to the terms
		// dialog, which can still accept.
		terms.findViewById(R.id.dialogTermsRead).performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		assertNotSame(terms, page);
		page.findViewById(R.id.closeIcon).performClick();
		terms.findViewById(R.id.dialogTermsAccept).performClick();
		assertFalse(terms.isShowing());
		assertTrue(settings.isCfgEnabled());

		ShadowActivity shadow = shadowOf(activity);
		// Acceptance requests permissions with code 100, starts the walkthrough and finishes this
		// activity.
		assertEquals(100, shadow.getLastRequestedPermission().requestCode);
		assertEquals(OnBoardingActivity.class.getName(), started(activity));
		assertTrue(activity.isFinishing());

		shadowOf(app).grantPermissions(FIRST_RUN_PERMISSIONS);
		// The count is taken just before the permission result, so starts sent earlier don't
		// matter; the grant must add exactly one.
		int starts = sdkStarts();
		activity.onRequestPermissionsResult(100, FIRST_RUN_PERMISSIONS, new int[] {0, 0, 0, 0, 0});
		assertEquals(starts + 1, sdkStarts());
		// Discards the intents started so far.
		startedIntents(activity);

		OnBoardingActivity walkthrough = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
		walkthrough.findViewById(R.id.onBoardingGo).performClick();
		assertEquals(MainActivity.class.getName(), started(walkthrough));
		// Reset forgets the recorded dialogs, so a null latest dialog shows the second launch
		// skips the terms.
		ShadowDialog.reset();
		MainActivity again = start(launcher());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(screen(again) instanceof CallBlockerFragment);
	}

	@Test
	public void drawerEntriesOpenTheirScreensAndActions() throws Exception {
		// One stored notification should make the notifications row show a visible badge of 1.
		NotificationList notifications = new NotificationList();
		notifications.add(new NotificationItem(false, false, false, "Hello", "Welcome", System.currentTimeMillis()));
		settings.setNotifications(NotificationItem.toJsonArray(notifications).toString());
		MainActivity activity = startAccepted(launcher());

		View notificationsRow = row(activity, app.getString(R.string.action_notifications));
		TextView badge = notificationsRow.findViewById(R.id.navigation_drawer_item_counter_tv);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// No user is stored, so the drawer has no sign-out row.
		assertNull(row(activity, app.getString(R.string.action_sign_out)));

		tap(activity, app.getString(R.string.action_notifications));
		assertTrue(screen(activity) instanceof NotificationsFragment);
		tap(activity, app.getString(R.string.cia_bannerfree));
		assertTrue(screen(activity) instanceof BannerFreeFragment);
		tap(activity, app.getString(R.string.cia_menu_blocker));
		assertTrue(screen(activity) instanceof CallBlockerFragment);
		tap(activity, app.getString(R.string.ax_main_settings));
		// The settings row starts the SDK's settings activity instead of changing the fragment in
		// the container.
		assertEquals(SettingsActivity.class.getName(), started(activity));
		tap(activity, app.getString(R.string.share_cia));
		// Sharing goes through a chooser whose wrapped intent carries the share text.
		List<Intent> shared = startedIntents(activity);
		Intent chooser = shared.get(shared.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.share_text),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.navigation_header_login_btn).performClick();
		idle();
		assertTrue(screen(activity) instanceof LoginFragment);

		// the rows the drawer hides
		activity.onItemSelected(0);
		// settle instead of a single idle: background tasks queued by the selection must finish,
		// and their results arrive, before the check.
		settle();
		assertTrue(screen(activity) instanceof ExploreFragmentNew);
		activity.onItemSelected(2);
		idle();
		assertTrue(screen(activity) instanceof BackupRestoreFragment);
		activity.onItemSelected(3);
		idle();
		assertTrue(screen(activity) instanceof ContactUpdateFragment);
	}

	@Test
	public void signOutEndsTheSessionOnTheServer() throws Exception {
		User user = new User();
		// A real account on the server is stored as the signed-in user, so sign-out has a session
		// to end.
		user.setUserId(TaskAnswer.createUser(app, server, "ann@example.org"));
		settings.setUser(user);
		settings.setLoggedInNew(true);
		MainActivity activity = startAccepted(launcher());

		tap(activity, app.getString(R.string.action_sign_out));
		// Sign-out completes asynchronously; waiting for the logged-in flag to clear, then idling,
		// lets the follow-up screen changes run.
		server.await(() -> !settings.getLoggedInNew());
		idle();
		assertNull(settings.getUser());
		assertTrue(screen(activity) instanceof CallBlockerFragment);
		assertNull(row(activity, app.getString(R.string.action_sign_out)));
		// The server side is checked with a user-get for the same id; TaskAnswer then holds no
		// response, so the request did not succeed.
		TaskAnswer userGet = new TaskAnswer();
		new SettingsTask(app, userGet, new UserGetRequest(user.getUserId()));
		assertNull(userGet.await(server).response);
	}

	@Test
	public void signOutRefusedByTheServerKeepsTheSessionAndSaysWhy() throws Exception {
		User user = new User();
		// An id the server does not know, so it refuses the sign-out.
		user.setUserId("unknown");
		settings.setUser(user);
		settings.setLoggedInNew(true);
		MainActivity activity = startAccepted(launcher());
		View progress = activity.findViewById(R.id.activity_main_progress_fl);

		tap(activity, app.getString(R.string.action_sign_out));
		// The progress overlay shows while the request runs and hides when the answer arrives; the
		// wait keys on that.
		assertEquals(View.VISIBLE, progress.getVisibility());
		server.await(() -> progress.getVisibility() == View.GONE);
		idle();
		// The session stays, and the snackbar shows the generic error text with the text of
		// ResultCode 502 in place of its ## placeholder.
		assertTrue(settings.getLoggedInNew());
		TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
		assertEquals(app.getString(R.string.error_generic).replaceAll("##", ResultCode.fromCode(502).toString()),
				snackbar.getText().toString());
	}

	@Test
	public void toolbarSearchFiltersTheExploreList() throws Exception {
		// One incoming call in the call log, plus the read permissions, gives the explore list an
		// entry to filter.
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "+4512345678");
		call.put(CallLog.Calls.CACHED_NAME, "Ann Lee");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
		MainActivity activity = startAccepted(launcher());
		MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search_topbar);
		// The search item stays hidden until the explore screen is shown.
		assertFalse(search.isVisible());

		activity.onItemSelected(0);
		settle();
		assertTrue(search.isVisible());
		SearchView query = (SearchView) search.getActionView();
		// setQuery with submit set to false still fires the text-change callbacks, so the filter
		// runs; the lowercase query matches a capitalised name, and an unmatched query empties the
		// list.
		query.setQuery("ann", false);
		assertEquals("Ann Lee", MainActivity.exploreListAdapter.getEntry(0).getName());
		query.setQuery("bob", false);
		assertEquals(0, MainActivity.exploreListAdapter.getItemCount());
	}

	@Test
	public void backLeavesScreensThenTheApp() {
		MainActivity activity = startAccepted(launcher());
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		// Back first closes an open drawer without leaving the screen.
		drawer.openDrawer(Gravity.START);
		idle();
		activity.onBackPressed();
		idle();
		assertFalse(drawer.isDrawerOpen(Gravity.START));

		// Back then walks the screen history: from login to the notifications screen position 4
		// opened, to the call blocker start screen, with the toolbar title following.
		activity.onItemSelected(4);
		idle();
		activity.findViewById(R.id.navigation_header_login_btn).performClick();
		idle();
		assertTrue(screen(activity) instanceof LoginFragment);
		activity.onBackPressed();
		idle();
		assertTrue(screen(activity) instanceof NotificationsFragment);
		assertEquals(app.getString(R.string.action_notifications), activity.getSupportActionBar().getTitle());
		activity.onBackPressed();
		idle();
		assertTrue(screen(activity) instanceof CallBlockerFragment);
		// Back on the start screen finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void callBlockerPermissionsRecoverThroughTheAppSettings() {
		settings.setCfgEnabled(true);
		// The controller is kept so the same activity can be paused and resumed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
		MainActivity activity = controller.get();
		activity.onItemSelected(4);
		idle();
		// the SDK, started with the screen, asks for what it misses; the screen answers
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		String[] needed = asked.requestedPermissions;
		// Three results of -1, which is PERMISSION_DENIED, so the request must have asked for
		// exactly three; the denial brings up the dialog leading to the app's details settings.
		activity.onRequestPermissionsResult(asked.requestCode, needed, new int[] {-1, -1, -1});
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_notification_gotosettings).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(activity));

		// Granting the asked permissions, then pausing and resuming as a return from settings
		// would, brings back the call blocker screen.
		shadowOf(app).grantPermissions(needed);
		controller.pause().resume();
		idle();
		assertTrue(screen(activity) instanceof CallBlockerFragment);
	}

	@Test
	public void deepLinksAndNotificationTapsOpenTheirScreens() throws Exception {
		// The DEEPLINK extra picks the opening screen: 0 notifications, 3 banner-free, 4 settings;
		// only the first start needs startAccepted, since the acceptance stays in ConfigStore.
		assertTrue(screen(startAccepted(launcher().putExtra("DEEPLINK", 0))) instanceof NotificationsFragment);
		assertTrue(screen(start(launcher().putExtra("DEEPLINK", 3))) instanceof BannerFreeFragment);
		assertTrue(screen(start(launcher().putExtra("DEEPLINK", 4))) instanceof com.zentarel.SettingsFragment);
		MainActivity activity;
		// DEEPLINK 2 opens the profile only once logged in.
		assertFalse(screen(start(launcher().putExtra("DEEPLINK", 2))) instanceof ProfileFragment);
		settings.setLoggedInNew(true);
		assertTrue(screen(start(launcher().putExtra("DEEPLINK", 2))) instanceof ProfileFragment);

		// a tapped link, resolved as the system does
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/phone-number-index/4512345678"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// resolveActivity finds the activity the manifest declares for the browsable link; making
		// the intent explicit with it lets Robolectric build that activity.
		ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
		activity = start(link.setClassName(target.packageName, target.name));
		PhoneSearchFragment search = (PhoneSearchFragment) screen(activity);
		// The path's last segment becomes the search query, and the search is flagged to run at
		// once.
		assertEquals("4512345678", search.getArguments().getString("DEEPLINK_SEARCH"));
		assertTrue(search.getArguments().getBoolean("DEEPLINK_DO_SEARCH"));

		// a tap that reaches the running activity
		activity.onNewIntent(launcher().putExtra("DEEPLINK", 1));
		// A new intent with DEEPLINK 1 switches the running activity to the call blocker.
		idle();
		assertTrue(screen(activity) instanceof CallBlockerFragment);

		activity = start(new Intent("cia.notification.likeus"));
		assertEquals(Intent.ACTION_VIEW, started(activity));
		activity = start(new Intent("cia.notification.rateus"));
		// The rate-us action opens a market URI for the app's own package.
		List<Intent> rate = startedIntents(activity);
		assertEquals("market://details?id=com.bridebex.arayan.cia.engelle", rate.get(rate.size() - 1).getDataString());
		activity = start(new Intent("cia.notification.premium"));
		// The premium screen appears only after a server exchange, hence the wait; the copy exists
		// because activity is reassigned, and a lambda may capture only effectively final locals.
		MainActivity premium = activity;
		server.await(() -> screen(premium) instanceof BannerFreeFragment);
	}
}
