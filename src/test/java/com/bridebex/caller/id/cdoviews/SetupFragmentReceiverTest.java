/*
 * Sends the package-replaced broadcast that follows an app update and checks how the app's
 * receiver handles it. The SDK's terms are then marked accepted, and the numbers and prefixes kept
 * in CallBlockerSettings are copied into the SDK's block lists. A second broadcast after an
 * unblock shows that the copy happens only once.
 */
package com.bridebex.caller.id.cdoviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridebex.caller.id.CIApplication;
import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.zentarel.CallBlockerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SetupFragmentReceiverTest {

	@Test
	public void anAppUpdateAcceptsTheTermsAndMovesTheLocalBlockListToTheSdkOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// The local store is seeded with one number written with spaces and one prefix without,
		// both in international form.
		CallBlockerSettings local = CIApplication.getInstance(app).getCountryStore();
		HashMap<String, String> numbers = new HashMap<>();
		numbers.put("+45 20 30 40 50", "Jens");
		local.setNumberMap(numbers);
		HashMap<String, String> prefixes = new HashMap<>();
		prefixes.put("+4570", null);
		local.setPrefixMap(prefixes);

		// setPackage makes the broadcast explicit to this app, and the looper idle lets the
		// receiver run before the checks.
		app.sendBroadcast(new Intent("android.intent.action.MY_PACKAGE_REPLACED").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		ClientConfig config = CalldoradoApplication.getInstance(app).getClientConfig();
		// Accepted conditions are kept as one comma-separated string, so the check splits it and
		// ignores the order.
		assertTrue(Arrays.asList(config.getAcceptedConditions().split(",")).containsAll(Arrays.asList("EULA", "PRIVACY_POLICY")));
		// "+45 20 30 40 50" becomes "45;20304050;" followed by the stored name: country code,
		// national digits without spaces, name, joined by ';'; the prefix "+4570" likewise becomes
		// "45;70".
		assertEquals(Collections.singletonList("45;20304050;Jens"), Calldorado.getBlockedNumbers(app));
		assertEquals(Collections.singletonList("45;70"), config.getBlockedPrefixes());

		// moved once: an entry unblocked in the SDK stays unblocked after the next update
		Calldorado.unblock(app, "45", "20304050");
		// Had the receiver copied again, the number unblocked just above would be back in the
		// list.
		app.sendBroadcast(new Intent("android.intent.action.MY_PACKAGE_REPLACED").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Calldorado.getBlockedNumbers(app).isEmpty());
	}
}
