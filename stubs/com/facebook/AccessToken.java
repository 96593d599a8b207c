// Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt here): the token of a
// signed-in account. It carries the account's profile, which GraphRequest's /me answers from.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
	private final JSONObject profile;

	public AccessToken(JSONObject profile) {
		this.profile = profile;
	}

	public String getUserId() {
		return profile.optString("id");
	}

	JSONObject getProfile() {
		return profile;
	}
}
