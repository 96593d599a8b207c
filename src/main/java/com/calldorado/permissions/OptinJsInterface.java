package com.calldorado.permissions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.webkit.JavascriptInterface;

/**
 * The opt-in page's bridge to the app (the page's "Android" object): it asks for the
 * permissions, shows the page's dialogs and hands the page's answers to DynamicOptIn.
 */
public class OptinJsInterface {
	private final DynamicOptIn optIn;

	public OptinJsInterface(DynamicOptIn optIn) {
		this.optIn = optIn;
	}

	/** Asks for the permissions (comma-separated); each answer comes back as permissionCallback(name, digit). */
	@JavascriptInterface
	public void requestPermissions(String permissions) {
		ActivityCompat.requestPermissions(optIn, permissions.split(","), 0);
	}

	/** The stored answers: one digit each for phone state, contacts, location (0 granted, 1 denied, 2 never ask). */
	@JavascriptInterface
	public String getPermissionStatus() {
		return PreferenceManager.getDefaultSharedPreferences(optIn).getString("permissionDeniedDoNotAskAgainStatus", "000");
	}

	@JavascriptInterface
	public String getUrlParams() {
		return optIn.buildUrlParams();
	}

	@JavascriptInterface
	public boolean isUserInUSA() {
		return optIn.isUserInUSA();
	}

	@JavascriptInterface
	public boolean hasCuebiqSdk() {
		return DynamicOptIn.hasCuebiqSdk();
	}

	@JavascriptInterface
	public boolean needsOptIn() {
		return optIn.needsOptIn();
	}

	@JavascriptInterface
	public void setLastBackTime(long time) {
		optIn.setLastBackTime(time);
	}

	@JavascriptInterface
	public void setBackBlockDelay(int delay) {
		optIn.setBackBlockDelay(delay);
	}

	@JavascriptInterface
	public void applyEeaState(boolean enabled) {
		optIn.applyEeaState(enabled);
	}

	/** The user is done with the page. */
	@JavascriptInterface
	public void handleOptInResult() {
		optIn.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				optIn.handleOptInResult();
			}
		});
	}

	/** Shows a text (terms, privacy policy) over the whole screen. */
	@JavascriptInterface
	public void showDialog(String text) {
		optIn.runOnUiThread(new ShowDialogRunnable(optIn, text));
	}

	/** Asks a yes/no question; the answer comes back as dialogResponse(true / false). */
	@JavascriptInterface
	public void askConfirmation(final String text) {
		optIn.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(optIn).setMessage(text)
						.setPositiveButton(android.R.string.ok, new DialogClickListener(optIn))
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								optIn.runOnUiThread(new DialogResponseRunnable(optIn, false));
							}
						}).show();
			}
		});
	}
}
