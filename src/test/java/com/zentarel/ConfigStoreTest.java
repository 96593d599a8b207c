/*
 * Checks that a user saved through the application's ConfigStore comes back logged in from a newly
 * built ConfigStore. It also checks that saving the user sends a targeting broadcast whose age
 * comes from the birthday. Both tests start from signIn, which writes the user and then the
 * logged-in flag.
 */
package com.zentarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.communication.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

	/**
	 * The cast requires the test application to be a CIApplication, and the test reads and writes
	 * its shared settings.
	 */
	private final CIApplication app = (CIApplication) RuntimeEnvironment.getApplication();

	private User signIn(String birthday) {
		User user = new User();
		user.setUserId("u-17");
		user.setAlias("jane@example.org");
		user.setType("normal");
		user.setFirstName("Jane");
		user.setBirthday(birthday);
		user.setPhoneVerified(true);
		user.setBackupCount(3);
		app.getSettings().setUser(user);
		app.getSettings().setLoggedInNew(true);
		return user;
	}

	@Test
	public void savedUserIsReadBackLoggedInAfterRestart() {
		signIn("17.05.1990");

		// A new instance has no fields in memory, so every value asserted below must have been
		// stored.
		ConfigStore restarted = new ConfigStore(app);

		assertTrue(restarted.getLoggedInNew());
		User user = restarted.getUser();
		assertEquals("u-17", user.getUserId());
		assertEquals("jane@example.org", user.getAlias());
		assertEquals("Jane", user.getFirstName());
		assertEquals("17.05.1990", user.getBirthday());
		assertTrue(user.isPhoneVerified());
		assertEquals(3, user.getBackupCount());
	}

	@Test
	public void birthdayReachesTheSdkAsTheUsersAge() throws Exception {
		signIn("17.05.1990");

		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is taken, so the targeting intent must be the latest one sent by
		// the time signIn returns.
		Intent targeting = sent.get(sent.size() - 1);
		assertEquals("com.calldorado.android.intent.TARGETING", targeting.getAction());
		// The expected age is only the difference between the current year and the birth year. A
		// birthday not yet reached this year still counts as passed.
		assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990),
				new JSONObject(targeting.getStringExtra("targeting_info")).getString("age"));
	}
}
