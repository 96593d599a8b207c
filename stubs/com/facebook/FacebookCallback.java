// Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt here): the login callback.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
