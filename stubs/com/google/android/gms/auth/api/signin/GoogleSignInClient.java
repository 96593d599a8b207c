// Stand-in for Google Sign-In (play-services-auth; a sign-in service, not rebuilt here). The account
// chooser is not rebuilt: the sign-in intent carries the account that the setting
// "stubs.google.account" (a system property holding the account as JSON, e.g.
// {"id":"7","email":"ann@example.com","givenName":"Ann","familyName":"Lee"}) gives. Whoever plays the
// chooser returns that intent as the activity result; GoogleSignIn reads the account back from it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
		String account = System.getProperty("stubs.google.account");
		if (account != null) {
			intent.putExtra("account", account);
		}
		intent.putExtra("requestEmail", options.requestEmail);
		return intent;
	}
}
