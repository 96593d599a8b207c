/*
 * Sends an SMS_RECEIVED broadcast built from a raw 3GPP PDU and checks two effects. SmsReceiver
 * must log the part count. A TARGETING broadcast must carry the stored user's gender and age as
 * JSON. The user is stored in the settings before the broadcast. Logging is switched on only while
 * the looper runs, because the test reads the log line that appears then.
 */
package com.bridebex.caller.id.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.communication.model.User;
import com.zentarel.Logger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

	@Test
	public void anIncomingSmsIsReadAndHandsTheUsersAgeAndGenderToTheSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setGender("female");
		// Only the year counts toward the expected age: the assertion takes the current calendar
		// year minus 1990, so month and day play no part.
		user.setBirthday("1990.05.17");
		CIApplication.getInstance(app).getSettings().setUser(user);

		Logger.setLoggingEnabled(app, true);
		// an SMS-DELIVER from +31641600986 saying "How are you?"
		String hex = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
		// Two hex digits make one byte, so the array is half the string's length. Each pair is
		// parsed in base 16 and cast, which turns values above 127 into negative bytes.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// The PDU goes in as a one-element Object array under 'pdus', with format '3gpp'. That is
		// the layout SMS_RECEIVED uses for its extras.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();

		Logger.setLoggingEnabled(app, false);
		assertEquals("SMS part received: 1 of 1", ShadowLog.getLogsForTag("SmsReceiver").get(0).msg);

		// Scans every broadcast the app sent and keeps the last one with the TARGETING action.
		Intent targeting = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.calldorado.android.intent.TARGETING".equals(sent.getAction())) {
				targeting = sent;
			}
		}
		assertEquals(0, targeting.getIntExtra("targeting_type", -1));
		JSONObject info = new JSONObject(targeting.getStringExtra("targeting_info"));
		assertEquals("female", info.getString("gender"));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), info.getString("age"));
	}
}
