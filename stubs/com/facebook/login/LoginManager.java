// Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt here). The login screen is
// not rebuilt: logInWithReadPermissions starts an activity for result whose intent carries the
// account that the setting "stubs.facebook.account" (a system property holding the profile as JSON,
// e.g. {"id":"10","name":"Ann Lee","email":"ann@example.com","birthday":"03/15/1990"}) gives.
// Whoever plays the login screen returns that intent: RESULT_OK with an account signs it in, anything
// else is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	private static LoginManager instance;
	private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();
	private AccessToken currentToken;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbacks.put(callbackManager, callback);
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		Intent intent = new Intent("com.facebook.LOGIN");
		String account = System.getProperty("stubs.facebook.account");
		if (account != null) {
			intent.putExtra("account", account);
		}
		fragment.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		currentToken = null;
	}

	public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
		FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
		if (requestCode != REQUEST_CODE || callback == null) {
			return false;
		}
		String account = data != null ? data.getStringExtra("account") : null;
		if (resultCode != Activity.RESULT_OK || account == null) {
			callback.onCancel();
			return true;
		}
		try {
			currentToken = new AccessToken(new JSONObject(account));
		} catch (JSONException e) {
			callback.onError(new FacebookException(e.toString()));
			return true;
		}
		callback.onSuccess(new LoginResult(currentToken));
		return true;
	}
}
