/*
 * Drives the SDK's server exchanges through broadcasts to the app's own package, with ServerRule's
 * server on the other side. Results are checked in ClientConfig or in what Android was asked to
 * start. giveAccountId opens an account on the server and writes its id into the app's meta-data.
 * activate adds INITSDK and waits for the handshake. search ciphers a number the way a SEARCH
 * request carries it and waits for the stored reply. Most tests call activate first; the first
 * test activates through Calldorado.start instead, and another checks that an account id the
 * server never opened is refused.
 */
package com.calldorado.android.actionreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.service.DataUtilityService;
import com.calldorado.util.Base64Utils;
import com.calldorado.util.CryptoUtils;
import com.zentarel.SearchResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ServerRule;

/** The SDK's jobs that talk to its server, from the broadcasts the app and Android send. */
@RunWith(RobolectricTestRunner.class)
public class SdkServerExchangeTest {
	/**
	 * Prefix shared by every SDK action sent below; each call appends the command name.
	 */
	private static final String INTENT = "com.calldorado.android.intent.";

	@Rule
	public ServerRule server = new ServerRule();

	private final Context context = RuntimeEnvironment.getApplication();
	private ClientConfig config;

	@Before
	public void pointTheSdkAtTheServer() {
		config = CalldoradoApplication.getInstance(context).getClientConfig();
	}

	/**
	 * The server opens the account before INITSDK is sent, and the same id goes into the meta-data
	 * under com.calldorado.AccountId.
	 */
	private void giveAccountId() {
		Bundle meta = new Bundle();
		server.server.openSdkAccount("account-1");
		meta.putString("com.calldorado.AccountId", "account-1");
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
	}

	private void send(Intent intent) {
		// Setting the package makes the broadcast explicit to this app, so only its own receivers
		// get it.
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	private void activate() throws Exception {
		giveAccountId();
		send(new Intent(INTENT + "INITSDK").putExtra("from", "test"));
		// Blocks until the handshake flag turns true.
		server.await(() -> config.getCfgSrvHandshake());
		Thread.sleep(5);
	}

	@Test
	public void startCallRegistersWithTheServerActivatesTheSdkAndThenTakesTheHostSettings() throws Exception {
		giveAccountId();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] answered = new boolean[1];
		// The callback only records that it ran; the two middle arguments are passed as null.
		Calldorado.start(host, null, null, (started, missing, reasons) -> answered[0] = true);
		server.await(() -> config.getCfgSrvHandshake());

		assertTrue(answered[0]);
		// After registration the client id is no longer '0', the value it keeps when activation is
		// refused, and it equals the id stored at init.
		assertNotEquals("0", config.getClientId());
		assertEquals(config.getClientId(), config.getClientIdInit());
		assertTrue(config.isInitialized());
		// The cutoff date must not lie in the future.
		assertFalse(config.getCutoffDate().getTime() > System.currentTimeMillis());

		Thread.sleep(5);
		// The first and last flags are false and the rest true. Once the change count reaches 1,
		// WIC reads off and WIC-in-contacts reads on.
		Calldorado.setCallerIdSettings(context, false, true, true, true, true, true, true, true, true, true, false);
		server.await(() -> config.getSettingsChangeCount() == 1);
		assertFalse(config.getSettings().isWic());
		assertTrue(config.getSettings().isWicInContacts());
	}

	@Test
	public void anAccountIdTheServerNeverOpenedIsRefusedAndTheSdkStaysInactive() throws Exception {
		Bundle meta = new Bundle();
		meta.putString("com.calldorado.AccountId", "made-up");
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
		send(new Intent(INTENT + "INITSDK").putExtra("from", "test"));
		// Waits for a toast as the sign that the refusal came back. Afterwards the client id is
		// still '0' and the handshake flag is false.
		server.await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Calldorado - Invalid account id", ShadowToast.getTextOfLatestToast());
		assertEquals("0", config.getClientId());
		assertFalse(config.getCfgSrvHandshake());
	}

	@Test
	public void searchFindsTheContactEnteredByHandAndTheReportedSpam() throws Exception {
		activate();
		send(new Intent(INTENT + "CONTACT_MANUAL").putExtra("contact-manual-data", "{\"name\":\"Pizza Roma\",\"phone\":\"+4930123456\"}"));
		server.await(() -> config.getReturnCodeHandler() != null);
		assertEquals(0, config.getReturnCodeHandler().getCode());
		send(new Intent(INTENT + "SPAM_REQUEST").putExtra("screenType", 3).putExtra("spam-number", "+4930999999").putExtra("spam-status", "spam"));
		// Waits for the spam report's own reply message before searching. The return-code handler
		// is replaced per reply, and the contact's reply is the one it held first.
		server.await(() -> "spam-add".equals(config.getReturnCodeHandler().getMessage()));
		assertEquals(0, config.getReturnCodeHandler().getCode());

		SearchResult found = search("+4930123456");
		assertEquals(0, found.getReturnCode().intValue());
		assertEquals("Pizza Roma", found.getItems().get(0).getName());
		// The spaced form of the reported number is expected to find the spam entry stored for
		// '+4930999999'.
		assertEquals("spam", search("+49 30 999999").getItems().get(0).getType());
		// A number nobody entered or reported gives return code 100.
		assertEquals(100, search("+4930555555").getReturnCode().intValue());
	}

	/** As PhoneCallReceiver asks: the number ciphered, then the reply stored as the server search. */
	private SearchResult search(String number) throws Exception {
		// Cleared first, so the wait below ends on this search's reply and not on an earlier one.
		config.setServerSearch(null);
		// A fresh IV for each request travels in the 'iv' extra. The ciphertext is Base64-encoded
		// into 'phone'.
		byte[] iv = CryptoUtils.generateIv();
		send(new Intent(INTENT + "SEARCH").putExtra("iv", iv)
				.putExtra("phone", Base64Utils.encode(CryptoUtils.encrypt(number.getBytes(), iv)))
				.putExtra("isAb", false).putExtra("manualSearch", false));
		server.await(() -> config.getServerSearch() != null);
		return config.getServerSearch();
	}

	@Test
	public void hostControlsReachTheirTargets() throws Exception {
		activate();
		server.runServices();
		send(new Intent(INTENT + "PREMIUMUPDATE"));
		shadowOf(Looper.getMainLooper()).idle();
		// PREMIUMUPDATE is expected to start GoogleSyncService, read from the queue of started
		// services.
		assertEquals(com.calldorado.android.GoogleSyncService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		send(new Intent(INTENT + "SET_CUSTOM_ICON").putExtra("icon", "ic_custom"));
		send(new Intent(INTENT + "MAKE_CALL").putExtra("phone", "12345678"));
		send(new Intent(INTENT + "SEND_RATING_REQ"));
		// Waits on the rating request's reply. The icon and dial commands sent just before it are
		// checked after.
		server.await(() -> config.getReturnCodeHandler() != null);

		assertEquals("review", config.getReturnCodeHandler().getMessage());
		assertEquals("ic_custom", com.calldorado.android.XMLAttributes.getInstance(context).getCustomIcon());
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345678", dial.getDataString());

		// An unknown command in 'from' is expected to come back with code 500.
		send(new Intent(INTENT + "TRIGGER_SEND").putExtra("from", "unknown-command"));
		server.await(() -> config.getReturnCodeHandler().getCode() == 500);
	}

	@Test
	public void aRepeatedPriorityIdFromAnotherAppStartsScrapingOnce() throws Exception {
		activate();
		server.runServices();
		send(new Intent(INTENT + "PRIORITY").putExtra("clid", "other-app").putExtra("spid", "7"));
		// The same clid and spid are sent twice. The loop below expects only one
		// DataUtilityService start.
		send(new Intent(INTENT + "PRIORITY").putExtra("clid", "other-app").putExtra("spid", "7"));
		shadowOf(Looper.getMainLooper()).idle();

		int scrapes = 0;
		Intent started;
		// Pops every started service until the queue is empty. Other services may be queued, so
		// only DataUtilityService starts are counted.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(DataUtilityService.class.getName())) {
				scrapes++;
			}
		}
		assertEquals(1, scrapes);
	}

	@Test
	public void aRemovedAppStartsScrapingAndAnUpdateOfThisAppRegistersAgain() throws Exception {
		activate();
		server.runServices();
		// Called on a new ActionReceiver directly rather than broadcast. The data URI names the
		// removed package.
		new ActionReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:other.app")));
		send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		shadowOf(Looper.getMainLooper()).idle();

		java.util.List<String> started = new java.util.ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Each start is recorded as short class name plus the 'command' extra. The assertions
			// can then tell the scrape (no command) from the config registration.
			started.add(intent.getComponent().getShortClassName() + ":" + intent.getStringExtra("command"));
		}
		assertTrue(started.toString(), started.contains("com.calldorado.android.service.DataUtilityService:null"));
		assertTrue(started.toString(), started.contains("com.calldorado.android.service.CalldoradoCommunicationService:config"));
	}

	@Test
	public void afterARebootTheStatsAlarmsAreSetAgainAndScrapingStarts() throws Exception {
		activate();
		server.runServices();
		// Clears the alarms set during activation, so the check below sees only those the reboot
		// set.
		shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().clear();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The first service started after the reboot is expected to be DataUtilityService.
		assertEquals(DataUtilityService.class.getName(), started.getComponent().getClassName());
	}
}
