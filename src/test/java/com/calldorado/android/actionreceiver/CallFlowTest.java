/*
 * Plays calls as PHONE_STATE broadcasts through the SDK after activating it against ServerRule's
 * server. The @Before step registers the phone content providers and grants the phone-state,
 * call-log and contacts permissions. It then writes an account id the server opened into the app's
 * meta-data, sends INITSDK and waits for the handshake. The first test adds a contact by hand,
 * rings, hangs up and checks the intent that opens CallerIdActivity. The second rings twice from a
 * hidden number and checks that no service starts and the app is told only once.
 */
package com.calldorado.android.actionreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bridebex.caller.id.testutil.PhoneProviders;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.CallerIdActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerRule;

/** A call as Android reports it (PHONE_STATE), through the SDK's chain, to the after-call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final Context context = RuntimeEnvironment.getApplication();
	private ClientConfig config;

	@Before
	public void activatedSdk() throws Exception {
		PhoneProviders.register();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
		config = CalldoradoApplication.getInstance(context).getClientConfig();
		Bundle meta = new Bundle();
		server.server.openSdkAccount("account-1");
		meta.putString("com.calldorado.AccountId", "account-1");
		// The shadow's mutable package info lets the test set the application meta-data, where the
		// account id is placed before INITSDK.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
		context.sendBroadcast(new Intent("com.calldorado.android.intent.INITSDK").setPackage(context.getPackageName()));
		server.await(() -> config.getCfgSrvHandshake());
		Thread.sleep(5);
	}

	/**
	 * No package is set, unlike the SDK's own actions, as with a system PHONE_STATE broadcast. A
	 * null number stands for a hidden caller.
	 */
	private void phoneState(String state, String number) {
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	@Test
	public void aMissedCallSearchesTheNumberAndOpensTheAfterCallScreenWithTheResult() throws Exception {
		context.sendBroadcast(new Intent("com.calldorado.android.intent.CONTACT_MANUAL").setPackage(context.getPackageName())
				.putExtra("contact-manual-data", "{\"name\":\"Pizza Roma\",\"phone\":\"+4930123456\"}"));
		// Waits for the server's reply to the manual contact, so the search that follows can find
		// it.
		server.await(() -> config.getReturnCodeHandler() != null);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4930123456");
		// Waits for the search the ringing started to be stored before hanging up, so the
		// after-call screen opens with a result.
		server.await(() -> config.getServerSearch() != null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+4930123456");

		Intent[] screen = new Intent[1];
		// getNextStartedActivity pops the queue. The one-element array lets the lambda keep the
		// intent it popped, instead of losing it between polls.
		server.await(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(CallerIdActivity.class.getName(), screen[0].getComponent().getClassName());
		assertEquals("+4930123456", screen[0].getStringExtra("phone"));
		// callType 2 and screen_type 3 are the values expected for a call that rang and ended
		// unanswered. The defaults differ from them, as does the completedCall default, so a
		// missing extra fails.
		assertEquals(2, screen[0].getIntExtra("callType", 0));
		assertEquals(3, screen[0].getIntExtra("screen_type", 0));
		assertFalse(screen[0].getBooleanExtra("completedCall", true));
		assertTrue(screen[0].getStringExtra("search"), screen[0].getStringExtra("search").contains("Pizza Roma"));
	}

	@Test
	public void callsFromAHiddenNumberEndWithoutASearchAndTheFirstOneIsToldToTheApp() throws Exception {
		server.runServices();
		for (int call = 0; call < 2; call++) {
			// Each call reports RINGING twice and then IDLE twice, so repeated states must not
			// start extra work.
			for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING,
					TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE}) {
				phoneState(state, null);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// No service was started for either call, which is how the test sees that no search ran.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		int told = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Counts only FIRST_HIDDEN broadcasts aimed at this app's package. Two hidden calls
			// must yield exactly one.
			if ("com.bridebex.caller.id.FIRST_HIDDEN".equals(sent.getAction()) && context.getPackageName().equals(sent.getPackage())) {
				told++;
			}
		}
		assertEquals(1, told);
	}
}
