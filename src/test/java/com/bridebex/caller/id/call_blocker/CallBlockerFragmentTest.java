/*
 * Drives MainActivity's call-blocker screen under Robolectric and checks what its switches,
 * dialogs, permission prompts and lists leave behind. Results are read from the app's
 * CallBlockerSettings store and from the caller-ID SDK's block lists. Each test builds an activity
 * with start(), acts on views found by id, and runs the main looper through idle() so that posted
 * work lands before it asserts. A second start() rebuilds the screen from stored state, which is
 * how persistence is checked. Permission prompts are answered by answerLastRequest, which replays
 * the platform's result path.
 */
package com.bridebex.caller.id.call_blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.MainActivity;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.zentarel.CallBlockerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The tall qualifier gives the list room to lay out every row, since ListView creates child views
 * only for rows on screen and the tests reach rows through getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class CallBlockerFragmentTest {

	/**
	 * Granted before start() in the tests where a switch should turn on without any permission
	 * prompt.
	 */
	private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

	private Application app;
	private MainActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneProviders.register();
	}

	/** The SDK keeps the screen that started it; the next test's app must not reach this one. */
	@After
	public void forgetTheHostScreen() {
		CalldoradoPermissionHandler.setActivity(null);
	}

	private void start() {
		// setup() takes the activity through create, start and resume, and idle() then runs what
		// the screen posted on the way; a second call gives a new activity that reads its state
		// back from the stores.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		// Advances the paused main looper's clock by half a second and runs everything due by
		// then, so delayed posts finish too, not only work already queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private ListView list() {
		return activity.findViewById(R.id.fragment_call_blocker_lv);
	}

	private View row(int position) {
		// The child index equals the list position only while the first row is at the top, which
		// holds here because no test scrolls the list.
		return list().getChildAt(position);
	}

	private Switch rowSwitch(int position) {
		return row(position).findViewById(R.id.call_blocker_list_switch_switch);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private CallBlockerSettings settings() {
		// Reading the store from the application lets the assertions see what a click persisted,
		// independent of the views.
		return CIApplication.getInstance(app).getCountryStore();
	}

	/**
	 * The tests pass 0 to pick from the contacts, 1 to block a prefix and 2 to block a single
	 * number; the dialog returned is the latest one shown, which is the one the entry opened.
	 */
	private Dialog fromFabSheet(int entry) {
		activity.findViewById(R.id.fragment_call_blocker_fab).performClick();
		ListView menu = activity.findViewById(R.id.fragment_call_blocker_bsl_menu_lv);
		idle();
		// The menu's own child view at that position is clicked, with the position also passed as
		// the row id.
		menu.performItemClick(menu.getChildAt(entry), entry, entry);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void switchesAndBlockActionAreKeptAcrossARestart() {
		shadowOf(app).grantPermissions(PHONE);
		start();
		// Seven rows: the tests use 1 for hidden numbers, 2 for international numbers, 4 for the
		// block action and 6 for the own block list, whose count reads "(0)" while nothing is
		// blocked.
		assertEquals(7, list().getChildCount());
		assertEquals("Hidden numbers", text(row(1), R.id.call_blocker_list_switch_header));
		assertEquals("(0)", text(row(6), R.id.call_blocker_list_switch_header_count));
		assertFalse(rowSwitch(1).isChecked());

		rowSwitch(1).performClick();
		rowSwitch(2).performClick();
		// The action text opens the action dialog; saving with its second radio choice shows
		// "Mute", and the restart below shows that this choice is stored with hang-up turned off.
		row(4).findViewById(R.id.call_blocker_list_switch_replacement_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_call_blocker_action2_radio_2).performClick();
		dialog.findViewById(R.id.dialog_call_blocker_action2_save_btn).performClick();
		idle();
		assertEquals("Mute", text(row(4), R.id.call_blocker_list_switch_replacement_tv));

		// A fresh activity over the same stores, so the switches and the action can only come back
		// from storage, not from the old views.
		start();
		assertTrue(rowSwitch(1).isChecked());
		assertTrue(rowSwitch(2).isChecked());
		assertEquals("Mute", text(row(4), R.id.call_blocker_list_switch_replacement_tv));
		assertFalse(settings().getHangUpOnBlock());
	}

	/**
	 * Answers the last permission request the way the system does, for every permission alike.
	 */
	private void answerLastRequest(boolean granted) {
		// Robolectric records each requestPermissions call and only the most recent one is
		// answered here, so a test answers one request before the screen starts another.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// A new int array is all zero, which equals PERMISSION_GRANTED, so the granted case needs
		// no fill.
		int[] results = new int[request.requestedPermissions.length];
		if (granted) {
			// The grant is also recorded on the application, so later permission checks agree with
			// the answer.
			shadowOf(app).grantPermissions(request.requestedPermissions);
		} else {
			java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		}
		Intent answer = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		// The platform delivers a requestPermissions result as an activity result under this
		// who-string; dispatching it this way makes the activity route it to
		// onRequestPermissionsResult as it does on a device.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
		idle();
	}

	@Test
	public void aDeniedPermissionTurnsTheSwitchBackAndLeadsToTheAppSettings() {
		start();
		// the caller-ID SDK asks for its permissions at the start; that request is answered first
		answerLastRequest(false);

		// asked for the first time: only a toast
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
		// The international-numbers switch asks for the phone permissions; the denial, with the
		// rationale flag set, ends in a toast while the switch and the stored setting stay off.
		rowSwitch(2).performClick();
		answerLastRequest(false);
		assertEquals(app.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());
		assertFalse(rowSwitch(2).isChecked());
		assertFalse(settings().getBlockInternationalNumbers());

		// an interrupted request comes back with no answers at all
		rowSwitch(1).performClick();
		// RESULT_CANCELED with no data stands for a request the user left; the switch still falls
		// back and nothing is stored.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(rowSwitch(1).isChecked());
		assertFalse(settings().getBlockHiddenNumbers());

		// denied for good: the dialog leads to this app's page in the system settings
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
		// With the rationale flag false the denial counts as permanent, so the screen shows a
		// dialog whose button opens the system's app-details page.
		rowSwitch(1).performClick();
		answerLastRequest(false);
		assertFalse(rowSwitch(1).isChecked());
		assertFalse(settings().getBlockHiddenNumbers());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.permission_required_call_blocker),
				((TextView) dialog.findViewById(R.id.dialog_permission_content)).getText().toString());
		dialog.findViewById(R.id.dialog_notification_gotosettings).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
		// The data is a package: URI naming this app, and the click also dismisses the dialog.
		assertEquals("package:" + app.getPackageName(), next.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aNumberAndAPrefixAreBlockedThroughTheFabSheetWithTheCountryCode() {
		shadowOf(app).grantPermissions(PHONE);
		start();
		View sheet = activity.findViewById(R.id.fragment_call_blocker_fab_sheet);

		// Back closes an open sheet first
		activity.findViewById(R.id.fragment_call_blocker_fab).performClick();
		// Clicking the FAB shows the sheet; the Back press then closes only the sheet and leaves
		// the activity running.
		assertEquals(View.VISIBLE, sheet.getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, sheet.getVisibility());
		assertFalse(activity.isFinishing());

		Dialog number = fromFabSheet(2);
		assertEquals(View.GONE, sheet.getVisibility());
		// The number dialog shows the country code it will prefix; with no digits entered, the
		// block button sets the empty-phone error on the input layout instead of closing.
		assertEquals("+45", text(number.getWindow().getDecorView(), R.id.dialog_block_country_code_tv));
		number.findViewById(R.id.dialog_block_btn).performClick();
		assertEquals(app.getString(R.string.phone_error_empty), ((TextInputLayout) number.findViewById(R.id.dialog_block_til)).getError().toString());
		((EditText) number.findViewById(R.id.dialog_block_et)).setText("20123456");
		number.findViewById(R.id.dialog_block_btn).performClick();
		assertFalse(number.isShowing());
		// One entry is written three ways: in the display map under the formatted key "(+45) 20 12
		// 34 56", in the country-code map under "45", and in the SDK list as "45;20123456;"
		// followed by further fields.
		assertTrue(settings().getNumberMap().containsKey("(+45) 20 12 34 56"));
		assertTrue(settings().getCountryCodeMap().containsKey("45"));
		assertTrue(Calldorado.getBlockedNumbers(app).get(0).startsWith("45;20123456;"));

		// A prefix is kept in the prefix map as typed and handed to the SDK config as the country
		// code and the prefix joined by ';', here "45;0900".
		Dialog prefix = fromFabSheet(1);
		((EditText) prefix.findViewById(R.id.dialog_block_et)).setText("0900");
		prefix.findViewById(R.id.dialog_block_btn).performClick();
		idle();
		assertTrue(settings().getPrefixMap().containsKey("0900"));
		assertTrue(CalldoradoApplication.getInstance(app).getClientConfig().getBlockedPrefixes().contains("45;0900"));
		// The own-list count adds numbers and prefixes, so one of each gives "(2)".
		assertEquals("(2)", text(row(6), R.id.call_blocker_list_switch_header_count));
	}

	/**
	 * Searches depth-first in child order and returns the first TextView whose whole text equals
	 * text, or null when none does.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void callersPickedFromTheContactsAreBlocked() throws Exception {
		PhoneProviders.addContact(app, "Jane", "Doe", "+45 20 12 34 56");
		PhoneProviders.addContact(app, "Bob", "Smith", "+45 30 12 34 56");
		shadowOf(app).grantPermissions(PHONE);
		start();
		// the caller-ID SDK asks for its permissions at the start; that request is answered first
		answerLastRequest(false);

		// the contacts are asked for, and the list opens once they are granted
		fromFabSheet(0);
		// This answer goes to the contacts request that the sheet entry started; once it is
		// granted, the picker loads its list.
		answerLastRequest(true);
		ListView contacts = activity.findViewById(R.id.fragment_contact_block_lv);
		// The adapter is set only after the contacts have loaded off the main thread, so the loop
		// sleeps real time between looper runs, for about two seconds at most.
		for (int i = 0; i < 100 && contacts.getAdapter() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		// [B, Bob Smith, J, Jane Doe]
		assertEquals(4, contacts.getAdapter().getCount());
		// Sorted by first name with a letter header before each group, the second header sits at
		// position 2 and the second contact at 3, whose checkbox is clicked next.
		assertEquals("J", contacts.getAdapter().getItem(2));
		((CheckBox) contacts.getChildAt(3).findViewById(R.id.list_item_call_log_cb)).performClick();
		// The action bar title counts the checked contacts.
		assertEquals("1 " + app.getString(R.string.selection_count), activity.getSupportActionBar().getTitle().toString());

		// The block action is found by its label anywhere in the window; blocking keys the number
		// as the contact lists it, with the contact's full name as the value.
		withText(activity.getWindow().getDecorView(), app.getString(R.string.ax_block)).performClick();
		idle();
		assertEquals("Jane Doe", settings().getNumberMap().get("+45 20 12 34 56"));
		// The SDK gets exactly one entry, in the same country;number form as the FAB path.
		assertEquals(1, Calldorado.getBlockedNumbers(app).size());
		assertTrue(Calldorado.getBlockedNumbers(app).get(0).startsWith("45;20123456;"));
		assertEquals("(1)", text(row(6), R.id.call_blocker_list_switch_header_count));
	}

	/** Opens the blocked callers list from the call blocker's last row. */
	private ListView openBlockedList() {
		// Clicking the body of the last row, not its switch, opens the blocked-callers list.
		row(6).findViewById(R.id.list_item_call_blocker_main_content_ll).performClick();
		idle();
		return activity.findViewById(R.id.fragment_blocked_callers_lv);
	}

	private void waitForRows(ListView list, int rows) throws InterruptedException {
		// Filtering and reloading finish outside the main thread, so this polls for about two
		// seconds for the wanted count, then asserts it, failing with the last count seen.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != rows; i++) {
			Thread.sleep(20);
			idle();
		}
		// A last idle lets the views rebind to the final data before callers read child views.
		idle();
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void theBlockedListIsSearchedAndUnblocked() throws Exception {
		settings().getNumberMap().put("(+45) 20 12 34 56", "Anna");
		settings().setNumberMap(settings().getNumberMap());
		settings().getPrefixMap().put("0900", null);
		settings().setPrefixMap(settings().getPrefixMap());
		// The number is blocked in the SDK as well, so the unblocking below can be checked on both
		// sides.
		Calldorado.blockNumber(app, "45", "20123456", "Anna");
		start();
		// "(2)" counts the seeded number and prefix.
		assertEquals("(2)", text(row(6), R.id.call_blocker_list_switch_header_count));

		ListView blocked = openBlockedList();
		// the own-list header, the prefix, the number
		assertEquals(3, blocked.getAdapter().getCount());
		// Position 0 is the own-list header, so the prefix is at 1 and the number follows it.
		assertEquals("0900", text(blocked.getChildAt(1), R.id.list_item_blocked_callers_name_tv));

		EditText search = activity.findViewById(R.id.include_search_bar_et);
		search.setText("ann");
		// "ann" matches the stored name and leaves only the number's row; deleting that row
		// removes it from the store and from the SDK, and the filtered list empties.
		waitForRows(blocked, 1);
		blocked.getChildAt(0).findViewById(R.id.list_item_blocked_callers_delete_iv).performClick();
		waitForRows(blocked, 0);
		assertFalse(settings().getNumberMap().containsKey("(+45) 20 12 34 56"));
		assertTrue(Calldorado.getBlockedNumbers(app).isEmpty());
		// A prefix is found by its digits.
		search.setText("090");
		waitForRows(blocked, 1);
		assertEquals("0900", text(blocked.getChildAt(0), R.id.list_item_blocked_callers_name_tv));

		activity.findViewById(R.id.include_search_bar_clear_iv).performClick();
		// Clearing the search brings back the header and the remaining prefix; Back then returns
		// to the blocker, whose count drops to "(1)".
		waitForRows(blocked, 2);
		activity.onBackPressed();
		idle();
		assertEquals("(1)", text(row(6), R.id.call_blocker_list_switch_header_count));
	}

	@Test
	public void theSpammersHaveTheirOwnHeaderAndStayWhenTheOwnListCloses() throws Exception {
		settings().getNumberMap().put("+4520123456", "Anna");
		settings().setNumberMap(settings().getNumberMap());
		settings().getCommonSpammersMap().put("+4590000000", null);
		settings().setCommonSpammersMap(settings().getCommonSpammersMap());
		start();
		ListView blocked = openBlockedList();
		// Two sections: the own list's header and its number, then the "Top spammers" header at
		// position 2 and the spammer.
		assertEquals(4, blocked.getAdapter().getCount());
		assertEquals("Top spammers", blocked.getAdapter().getItem(2));

		// Clicking the own header collapses its entries while the spammer section stays, so the
		// spammer moves up to position 2.
		blocked.getChildAt(0).findViewById(R.id.list_item_header_ll).performClick();
		idle();
		assertEquals(3, blocked.getAdapter().getCount());
		assertEquals("+4590000000", text(blocked.getChildAt(2), R.id.list_item_blocked_callers_name_tv));
	}

	@Test
	public void aNationalNumberIsNotFoundByTheDigitsAfterItsTrunkZeroAndAreaCode() throws Exception {
		// A number stored in national form, without a country code.
		settings().getNumberMap().put("0301234567", null);
		settings().setNumberMap(settings().getNumberMap());
		start();
		ListView blocked = openBlockedList();

		((EditText) activity.findViewById(R.id.include_search_bar_et)).setText("123");
		// Although "123" appears among the stored digits, the search is expected to list no rows.
		waitForRows(blocked, 0);
	}
}
