package com.calldorado.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.data.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The permission opt-in page that the SDK shows on its host's screen, and its answers. */
@RunWith(RobolectricTestRunner.class)
public class DynamicOptInTest {
	private Activity host;
	private ClientConfig config;

	@Before
	public void startTheSdkOnAHostScreen() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		config = CalldoradoApplication.getInstance(host).getClientConfig();
		config.setOptinEnabled(true);
		CalldoradoPermissionHandler.setActivity(host);
	}

	private DynamicOptIn openPage() {
		CalldoradoPermissionHandler.handlePermissions("SdkInitHandler");
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(DynamicOptIn.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DynamicOptIn.class, started).setup().get();
	}

	private OptinJsInterface bridge(DynamicOptIn optIn) {
		return (OptinJsInterface) shadowOf(optIn.webView).getJavascriptInterface("Android");
	}

	@Test
	public void thePageAsksForThePermissionsAndTheAnswersBecomeTheSettings() {
		DynamicOptIn optIn = openPage();
		assertEquals("file:///android_asset/optin16-cdo50/index.html", shadowOf(optIn.webView).getLastLoadedUrl());

		String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION};
		bridge(optIn).requestPermissions(String.join(",", asked));
		assertEquals(asked.length, shadowOf(optIn).getLastRequestedPermission().requestedPermissions.length);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		int g = PackageManager.PERMISSION_GRANTED;
		optIn.onRequestPermissionsResult(0, asked, new int[]{g, g, g, g, PackageManager.PERMISSION_DENIED});
		assertEquals("002", PreferenceManager.getDefaultSharedPreferences(optIn).getString("permissionDeniedDoNotAskAgainStatus", null));
		assertEquals("permissionCallback('android.permission.ACCESS_COARSE_LOCATION', '2')",
				shadowOf(optIn.webView).getLastEvaluatedJavascript());

		bridge(optIn).handleOptInResult();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(optIn.isFinishing());
		Setting setting = config.getSettings();
		assertTrue(setting.isWicInContacts() && setting.isRedial() && !setting.isLocationEnabled());
		assertEquals(1, config.getOptinCount());
		// the overlay permission is still missing: the flow goes on to it
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(optIn).getNextStartedActivity().getAction());
	}

	@Test
	public void theEuPageAsksToConfirmAndBackEndsTheFlow() {
		config.setEeaMode(true);
		DynamicOptIn optIn = openPage();
		assertEquals("file:///android_asset/optin16-cdo50/index_eea.html", shadowOf(optIn.webView).getLastLoadedUrl());

		bridge(optIn).askConfirmation("Accept?");
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dialogResponse(true)", shadowOf(optIn.webView).getLastEvaluatedJavascript());

		optIn.onBackPressed();
		assertTrue(optIn.isFinishing());
		assertTrue(config.isOptinCompleted());
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.calldorado.android.intent.INITSDK", update.getAction());
	}
}
