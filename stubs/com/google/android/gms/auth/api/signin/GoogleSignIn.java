// Stand-in for Google Sign-In (play-services-auth; a sign-in service, not rebuilt here): the client
// and the result of the sign-in intent (see GoogleSignInClient). No account in the result is a
// cancel (status 12501, as the real service reports it).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String account = data != null ? data.getStringExtra("account") : null;
		if (account == null) {
			return new Task<>(null, new ApiException(12501));
		}
		try {
			JSONObject json = new JSONObject(account);
			if (!data.getBooleanExtra("requestEmail", false)) {
				json.remove("email");
			}
			return new Task<>(new GoogleSignInAccount(json), null);
		} catch (JSONException e) {
			return new Task<>(null, new ApiException(10));
		}
	}
}
