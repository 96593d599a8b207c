package com.zentarel;

import android.content.Context;
import android.content.Intent;

import com.bridebex.caller.id.CIApplication;
import com.bridebex.caller.id.communication.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Hands the user's age and gender to the caller-ID SDK's ad targeting (its TARGETING broadcast,
 * type 0). Nothing is sent while no user with a gender and a birthday is stored.
 */
public class TargetingBroadcaster {

	private static final String TAG = "TargetingBroadcaster";

	public TargetingBroadcaster(Context context) {
		User user = CIApplication.getInstance(context.getApplicationContext()).getSettings().getUser();
		if (user == null || user.getGender() == null || user.getBirthday() == null) {
			return;
		}
		// The birthday is stored with dots, the year being its four-digit part.
		String year = null;
		for (String part : user.getBirthday().split("\\.")) {
			if (part.trim().length() == 4) {
				year = part.trim();
			}
		}
		try {
			int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
			JSONObject info = new JSONObject();
			info.put("age", String.valueOf(age));
			info.put("gender", user.getGender());
			Intent intent = new Intent("com.calldorado.android.intent.TARGETING");
			intent.setPackage(context.getPackageName());
			intent.putExtra("targeting_type", 0);
			intent.putExtra("targeting_info", info.toString());
			context.sendBroadcast(intent);
		} catch (NumberFormatException | JSONException e) {
			Logger.logDebug(TAG, "no targeting: " + e);
		}
	}
}
