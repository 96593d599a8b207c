/*
 * Exercises Calldorado's static entry points with the real application context: number splitting,
 * the block list, the settings bundle exchange and the accepted conditions. The @Config qualifier
 * gives the locale region DE, against which a national number is expected to split the same way as
 * its +49 form. Several tests read their results back through CalldoradoApplication's ClientConfig
 * rather than through return values.
 */
package com.calldorado;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rDE")
public class CalldoradoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void splitsNumbersIntoNationalNumberAndCountryCode() {
		// The result is {national number, country code}. Spaces are dropped and the leading +49
		// becomes the code, so '+49 30 12345678' gives '3012345678' and '49'.
		assertArrayEquals(new String[]{"3012345678", "49"}, Calldorado.splitNumber(context, "+49 30 12345678"));
		// Here the trunk 0 is dropped and the code '49' is expected to come from the DE region.
		assertArrayEquals(new String[]{"3012345678", "49"}, Calldorado.splitNumber(context, "030 12345678"));
	}

	@Test
	public void blockListKeepsOneEntryPerNumberAndUnblockRemovesNumbersAndPrefixes() {
		Calldorado.blockNumber(context, "49", "3012345678", "Alice");
		// The same country code and number a second time: the list keeps the first entry, so the
		// name stays 'Alice', not 'Again'.
		Calldorado.blockNumber(context, "49", "3012345678", "Again");
		// A null name is expected in the list as the text 'null' in the 'code;number;name' entry.
		Calldorado.blockNumber(context, "45", "11223344", null);
		// A prefix is kept apart from numbers, so getBlockedNumbers lists only the two number
		// entries.
		Calldorado.blockPrefix(context, "49", "900");
		assertEquals(Arrays.asList("49;3012345678;Alice", "45;11223344;null"), Calldorado.getBlockedNumbers(context));

		Calldorado.unblock(context, "49", "3012345678");
		// unblock with a value that matches a prefix removes the prefix too, as the empty prefix
		// list below shows.
		Calldorado.unblock(context, "49", "900");
		assertEquals(Arrays.asList("45;11223344;null"), Calldorado.getBlockedNumbers(context));
		assertTrue(com.calldorado.android.CalldoradoApplication.getInstance(context).getClientConfig()
				.getBlockedPrefixes().isEmpty());
	}

	@Test
	public void settingsBundleReadsBackWhatTheHostSetAndKeepsUnknownKeys() {
		Bundle set = new Bundle();
		set.putBoolean("willBlockHidden", true);
		set.putString("howToBlock", "Mute");
		set.putBoolean("showAds", false);
		Calldorado.a(context, set);

		// The request holds the opposite values for the keys set above, plus
		// willBlockInternationals, a null cfgGuid and an extra key 'other'. The assertions expect
		// the first bundle's values back. They also expect false for the key never set, '0' for
		// cfgGuid, and 'other' unchanged.
		Bundle request = new Bundle();
		request.putBoolean("willBlockHidden", false);
		request.putBoolean("willBlockInternationals", true);
		request.putString("howToBlock", "HangUp");
		request.putBoolean("showAds", true);
		request.putString("cfgGuid", null);
		request.putString("other", "kept");
		Bundle reply = Calldorado.b(context, request);

		assertTrue(reply.getBoolean("willBlockHidden"));
		assertFalse(reply.getBoolean("willBlockInternationals"));
		assertEquals("Mute", reply.getString("howToBlock"));
		assertFalse(reply.getBoolean("showAds"));
		assertEquals("0", reply.getString("cfgGuid"));
		assertEquals("kept", reply.getString("other"));
	}

	@Test
	public void acceptedConditionsAddUpAndAWithdrawalCounts() {
		HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
		conditions.put(Calldorado.Condition.EULA, true);
		// Each call carries one condition. The two are expected to add up, so EEA terms count as
		// accepted only after both EULA and privacy policy.
		Calldorado.setConditions(context, conditions);
		conditions.clear();
		conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
		Calldorado.setConditions(context, conditions);
		ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
		assertTrue(config.isEeaTermsAccepted());

		// The map still holds PRIVACY_POLICY=true. Adding EULA=false withdraws the earlier
		// acceptance.
		conditions.put(Calldorado.Condition.EULA, false);
		Calldorado.setConditions(context, conditions);
		assertFalse(config.isEeaTermsAccepted());
	}
}
