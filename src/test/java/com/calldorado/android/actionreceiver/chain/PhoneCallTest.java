/*
 * Drives the SDK end to end with the broadcasts Android sends during calls, against the local test
 * server that ServerRule provides. Before each test, startTheSdk registers phone providers, grants
 * permissions and opens a server account. It then sends INITSDK, waits for the config handshake
 * and adds one contact. phoneState sends a call state and idles the main looper, and overlay and
 * overlayName read the last window added through the window manager. The tests then assert on that
 * caller window, the activities started when a call goes idle, the block list and the ringer mode.
 * The ClientConfig singleton is the state they read between steps.
 */
package com.calldorado.android.actionreceiver.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.wic.WicSmsActivity;
import com.zentarel.SettingsData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ServerRule;

/** The SDK's call jobs, driven by the broadcasts Android sends during a call. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	/**
	 * Supplies the server whose SDK address and account the setup uses, and await, which tests use
	 * to wait for conditions that only hold after a server reply.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared client settings, fetched in startTheSdk; tests read its handshake flag, return code
	 * handler and block flag, and set its server response timeout.
	 */
	private ClientConfig config;

	@Before
	public void startTheSdk() throws Exception {
		PhoneProviders.register();
		// The contact lookup and phone state handling need these; the caller window is drawn over
		// other apps, which the next line allows.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
		ShadowSettings.setCanDrawOverlays(true);
		config = CalldoradoApplication.getInstance(app).getClientConfig();
		// Points the SDK at the local server before it starts, so the handshake below goes there.
		config.setServerUrl(server.server.getSdkAddress());
		Bundle meta = new Bundle();
		server.server.openSdkAccount("account-1");
		meta.putString("com.calldorado.AccountId", "account-1");
		// Plants the account id in the application's manifest metadata as the package manager
		// returns it, matching the account just opened on the server.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		// setPackage limits the start broadcast to this app.
		app.sendBroadcast(new Intent("com.calldorado.android.intent.INITSDK").setPackage(app.getPackageName()));
		// Waits until the config records the handshake, which happens only after the server's
		// config reply.
		server.await(() -> config.getCfgSrvHandshake());
		Thread.sleep(5); // the SDK is active from the moment after the config reply
		// Stored with spaces, while the broadcasts below use the compact +4512345678, so the
		// lookups must match across formatting.
		addContact("Jane Doe", "+45 12 34 56 78");
	}

	/**
	 * Inserts one raw contact with no account, then a name row and a phone row, each linked to it
	 * by a back reference to operation 0. Doing this in one batch lets both rows get the new raw
	 * contact's id.
	 */
	static void addContact(String name, String number) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).build());
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** The PHONE_STATE broadcast of a call state, as Android sends it. */
	static void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		// With a null number the broadcast carries no EXTRA_INCOMING_NUMBER, as Android sends it
		// for a hidden caller or to apps without call-log access.
		if (number != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Runs the receivers and everything they post to the main looper, so callers can assert
		// straight after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View overlay() {
		// The views added through the window manager, in order of adding; the caller window is the
		// last one, and an empty list means no window is showing.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	static String overlayName() {
		View overlay = overlay();
		// Returns the text of the caller window's name field, or null when no window is up.
		return overlay == null ? null : ((TextView) overlay.findViewById(R.id.cdo_wic_name)).getText().toString();
	}

	@Test
	public void anIncomingCallFromAContactShowsTheContactOverTheCallScreen() {
		// The contact's number in compact form, so the window resolves it to the stored contact.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4512345678");
		assertEquals("Jane Doe", overlayName());

		// Going idle takes the window down again.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+4512345678");
		assertNull(overlay());
	}

	@Test
	public void anOutgoingCallToAnUnknownNumberShowsSearchingAndThenTheServersAnswer() throws Exception {
		// Hands the name and number in as manual contact data, then waits for the config's return
		// code handler before placing the call, which the server's answer below depends on.
		app.sendBroadcast(new Intent("com.calldorado.android.intent.CONTACT_MANUAL").setPackage(app.getPackageName())
				.putExtra("contact-manual-data", "{\"name\":\"Pizza Roma\",\"phone\":\"+4930123456\"}"));
		server.await(() -> config.getReturnCodeHandler() != null);

		// Android sends the state twice: without the number, and with it to apps that may read the call log
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// The dialled number arrives with spaces; the window below shows it as +4930123456.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+49 30 123456"));
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+4930123456");
		// Until the server answers, the window shows the placeholder text.
		assertEquals("Searching...", overlayName());

		// The server's reply replaces the placeholder with the name sent above.
		server.await(() -> "Pizza Roma".equals(overlayName()));
		assertEquals("+4930123456", ((TextView) overlay().findViewById(R.id.cdo_wic_number)).getText().toString());
	}

	@Test
	public void aBlockedNumberIsMutedWhileItRingsAndGetsNoAftercallScreen() {
		// Country code 45 with national number 20304050, i.e. +4520304050, and no name; the Mute
		// block type should silence the ring instead of ending the call.
		Calldorado.blockNumber(app, "45", "20304050", null);
		Calldorado.setBlockType(app, Calldorado.BlockType.Mute);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's call state is kept in step with each broadcast: ringing here, idle below.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4520304050");

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4520304050");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+4520304050");
		// After the call the ringer is back to normal, and a blocked call starts no after-call
		// activity.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void hiddenInternationalAndPrefixBlocksHangUpWhileOtherCallsRingOn() {
		// Blocks numbers of country 45 whose national part starts with 70, e.g. +4570112233.
		Calldorado.blockPrefix(app, "45", "70");
		// This bundle asks for hidden and international callers to be blocked, with 45 as the home
		// country prefix.
		Bundle block = new Bundle();
		block.putBoolean("willBlockHidden", true);
		block.putBoolean("willBlockInternationals", true);
		block.putString("ownCountryPrefix", "45");
		Calldorado.a(app, block);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		// Each number is blocked for its own reason: null is hidden, +4930555555 is foreign to 45,
		// and +4570112233 matches the prefix. Each must raise the block flag while ringing and
		// clear it at idle.
		for (String number : new String[]{null, "+4930555555", "+4570112233"}) {
			phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
			assertTrue(String.valueOf(number), config.isNumberBlocked());
			assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode()); // hung up, not muted
			phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
			assertFalse(config.isNumberBlocked());
		}
		// A number in country 45 outside prefix 70 is not blocked.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4520304050");
		assertFalse(config.isNumberBlocked());
	}

	/** A call from the contact: ringing, answered, ended; then the screen it opened. */
	private CallerIdActivity completedCallFromJane() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4512345678");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+4512345678");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+4512345678");
		// The after-call screen is started once the call goes idle; its screen_type and
		// isInContacts extras are what CallerIdActivity gets built from.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CallerIdActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("screen_type", 0));
		assertTrue(started.getBooleanExtra("isInContacts", false));
		// The test host only records started activities, so the screen is built from the recorded
		// intent.
		return Robolectric.buildActivity(CallerIdActivity.class, started).setup().get();
	}

	@Test
	public void theAftercallScreenBlocksUnblocksAndSharesTheCaller() throws Exception {
		CallerIdActivity screen = completedCallFromJane();
		assertEquals("Jane Doe", ((TextView) screen.findViewById(R.id.cdo_caller_id_name)).getText().toString());
		// The block and unblock rows; one of them is visible at a time, and they swap after each
		// confirmed action.
		View block = screen.findViewById(R.id.native_layout);
		View unblock = screen.findViewById(R.id.unblock_native_layout);
		assertEquals(View.VISIBLE, block.getVisibility());

		block.performClick();
		confirm();
		// Entries read country;national number;name, here 45, 12345678 and null.
		assertEquals(Collections.singletonList("45;12345678;null"), Calldorado.getBlockedNumbers(app));
		// The host app is told of the block by a broadcast restricted to its own package.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent told = sent.get(sent.size() - 1);
		assertEquals("com.bridebex.caller.id.BLOCK_FROM_AFTERCALL", told.getAction());
		assertEquals(app.getPackageName(), told.getPackage());
		assertEquals("+4512345678", told.getStringExtra("phonenumber"));
		// The host's number map also gets the caller's name, and loses it again on unblock.
		assertEquals("Jane Doe", CIApplication.getInstance(app).getCountryStore().getNumberMap().get("+4512345678"));
		assertEquals(View.VISIBLE, unblock.getVisibility());

		unblock.performClick();
		confirm();
		assertTrue(Calldorado.getBlockedNumbers(app).isEmpty());
		assertFalse(CIApplication.getInstance(app).getCountryStore().getNumberMap().containsKey("+4512345678"));
		assertEquals(View.VISIBLE, block.getVisibility());

		app.getExternalFilesDir(null).mkdirs(); // as the phone has it
		// Sharing writes contact.vcf into the external files directory and sends it as a vCard
		// through the file provider.
		screen.findViewById(R.id.share_native_layout).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/x-vcard", share.getType());
		assertEquals("fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
		String card = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "contact.vcf").toPath()), "UTF-8");
		assertTrue(card, card.contains("FN:Jane Doe") && card.contains("TEL:+4512345678"));
	}

	@Test
	public void theWarningButtonDuringACallOpensTheBlockConfirmationAfterIt() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4512345678");
		// The warning button is the first child of the first child of the custom area; tapping it
		// closes the window and records the caller in the host's number map.
		ViewGroup custom = overlay().findViewById(R.id.cdo_wic_custom);
		((ViewGroup) custom.getChildAt(0)).getChildAt(0).performClick();
		assertNull(overlay());
		assertEquals("Jane Doe", CIApplication.getInstance(app).getCountryStore().getNumberMap().get("+4512345678"));

		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+4512345678");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+4512345678");
		// The after-call screen started at idle opens with the block confirmation already up, so
		// confirm() finds the dialog without any click.
		Intent started = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(CallerIdActivity.class, started).setup();
		confirm();
		assertEquals(Collections.singletonList("45;12345678;null"), Calldorado.getBlockedNumbers(app));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.bridebex.caller.id.BLOCK_FROM_AFTERCALL", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void anOutgoingCallThatTheCallLogShowsUnansweredGetsTheNoAnswerScreen() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+4512345678"));
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+4512345678");
		// A call-log row with duration 0, written before the call goes idle, is what marks this
		// outgoing call as unanswered.
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "+4512345678");
		call.put(CallLog.Calls.DURATION, 0);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+4512345678");

		Intent[] started = new Intent[1];
		// The screen starts only after background work, so it is waited for through server.await;
		// the one-slot array lets the lambda hand the intent out.
		server.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(4, started[0].getIntExtra("screen_type", 0));
		assertTrue(started[0].getBooleanExtra("outgoing", false));
	}

	@Test
	public void theWindowStandsWhereTheSettingsListPlacesIt() {
		// Placement 2 from the settings list should put the window at the bottom of the screen.
		new SettingsData(app).setPlacement(2);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4512345678");
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) overlay().getLayoutParams()).gravity);
	}

	@Test
	public void theWindowClosesItselfAfterTheDisplayTimeChosenInTheSettingsList() {
		// With display time 1 the window must still be up after 4 seconds and gone after 5, as the
		// two idles check.
		new SettingsData(app).setDisplayTime(1);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4512345678");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNotNull(overlay());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(overlay());
	}

	@Test
	public void aSearchThatGivesUpAfterTheCallLeavesTheNextCallsWindowEmpty() throws Exception {
		// A 500 ms timeout lets the search give up within the 1.5 s sleep, after the call has
		// already gone idle.
		config.setServerResponseTimeout(500);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4930123456");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+4930123456");
		Thread.sleep(1500); // the window's search ends without an answer after the call
		shadowOf(Looper.getMainLooper()).idle();

		// The next call is hidden, so its window must not show the number left over from the
		// abandoned search.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
		assertEquals("", ((TextView) overlay().findViewById(R.id.cdo_wic_number)).getText().toString());
	}

	@Test
	public void theWindowsSmsActionWithholdsTheAftercallScreenUntilTheUserIsBack() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4512345678");
		overlay().findViewById(R.id.cdo_wic_sms).performClick();
		// The sms tap starts WicSmsActivity, which in turn starts the SMS app with an smsto:
		// address.
		ActivityController<WicSmsActivity> sms = Robolectric.buildActivity(WicSmsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Intent smsApp = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, smsApp.getAction());
		assertEquals("smsto:+4512345678", smsApp.getDataString());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+4512345678");
		// Ending the call while the SMS screen is up starts no after-call screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Coming back to WicSmsActivity releases the held screen, which starts once the looper has
		// run.
		sms.pause().stop().restart();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CallerIdActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("screen_type", 0));
	}

	/**
	 * Clicks the positive button of the newest dialog and idles so its action has run before the
	 * assertions.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
