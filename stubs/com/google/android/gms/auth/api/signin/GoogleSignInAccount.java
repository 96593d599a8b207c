// Stand-in for Google Sign-In (play-services-auth; a sign-in service, not rebuilt here): a
// signed-in account, read from its JSON form (keys id, email, displayName, givenName, familyName,
// photoUrl).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONObject;

public class GoogleSignInAccount {
	private final JSONObject json;

	GoogleSignInAccount(JSONObject json) {
		this.json = json;
	}

	private String get(String key) {
		return json.has(key) ? json.optString(key) : null;
	}

	public String getId() {
		return get("id");
	}

	public String getEmail() {
		return get("email");
	}

	public String getDisplayName() {
		return get("displayName");
	}

	public String getGivenName() {
		return get("givenName");
	}

	public String getFamilyName() {
		return get("familyName");
	}

	public Uri getPhotoUrl() {
		return json.has("photoUrl") ? Uri.parse(json.optString("photoUrl")) : null;
	}
}
