package com.bridebex.caller.id.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.communication.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

	@Test
	public void anIncomingSmsHandsTheUsersAgeAndGenderToTheSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setGender("female");
		user.setBirthday("1990.05.17");
		CIApplication.getInstance(app).getSettings().setUser(user);

		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		shadowOf(Looper.getMainLooper()).idle();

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
