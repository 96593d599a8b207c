/*
 * Checks that flags one CallBlockerSettings instance writes are read back by a new instance, even
 * after another instance has changed a different flag in between.
 */
package com.zentarel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallBlockerSettingsTest {

	@Test
	public void flagsSurviveARestartAndALaterChangeOfAnotherFlag() {
		Context context = RuntimeEnvironment.getApplication();
		CallBlockerSettings first = new CallBlockerSettings(context);
		first.setBlockHiddenNumbers(true);
		first.setBlockInternationalNumbers(true);
		first.setHangUpOnBlock(false);

		// a new store, as after a restart, changes one flag and sends all of them again
		new CallBlockerSettings(context).setBlockCommonSpammers(true);

		// A later write that sent stale values would have reset these three. Reading them from a
		// third instance shows it did not.
		CallBlockerSettings restarted = new CallBlockerSettings(context);
		assertTrue(restarted.getBlockHiddenNumbers());
		assertTrue(restarted.getBlockInternationalNumbers());
		assertFalse(restarted.getHangUpOnBlock());
	}
}
