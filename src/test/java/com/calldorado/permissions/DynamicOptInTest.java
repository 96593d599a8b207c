/*
 * Drives the permission opt-in flow. The permission handler, given a host activity, starts
 * DynamicOptIn, whose WebView page talks back through the JavaScript object registered as
 * "Android". Tests call that object directly and answer permission requests by hand. They read the
 * outcome from the client config, default shared preferences, the last evaluated JavaScript, and
 * the next started activity or broadcast. Setup enables opt-in and registers the host before each
 * test.
 */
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

import org.json.JSONArray;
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
		// With opt-in enabled, this call is expected to start the opt-in screen from the host
		// activity.
		CalldoradoPermissionHandler.handlePermissions("SdkInitHandler");
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(DynamicOptIn.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DynamicOptIn.class, started).setup().get();
	}

	private OptinJsInterface bridge(DynamicOptIn optIn) {
		// Looks the bridge up by the name the page's script uses.
		return (OptinJsInterface) shadowOf(optIn.webView).getJavascriptInterface("Android");
	}

	@Test
	public void thePageAsksForThePermissionsAndTheAnswersBecomeTheSettings() throws Exception {
		DynamicOptIn optIn = openPage();
		// Outside EEA mode the plain index page is loaded from the assets.
		assertEquals("file:///android_asset/optin16-cdo50/index.html", shadowOf(optIn.webView).getLastLoadedUrl());

		// "Allow" asks for the page's list (optin.js); the user grants all of it but the location
		String page = new String(optIn.getAssets().open("optin16-cdo50/optin.js").readAllBytes(), "UTF-8");
		// The list is taken as the text from the first '[' to the first ']' in optin.js, so it
		// must be the first array in that file and hold no brackets inside.
		JSONArray list = new JSONArray(page.substring(page.indexOf('['), page.indexOf(']') + 1));
		String[] asked = new String[list.length()];
		int[] answers = new int[asked.length];
		for (int i = 0; i < asked.length; i++) {
			asked[i] = list.getString(i);
			// Only coarse location is denied. Granted permissions are also granted on the shadow
			// application, so later checks of held permissions agree with the answers.
			boolean location = asked[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION);
			answers[i] = location ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
			if (!location) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
			}
		}
		bridge(optIn).requestPermissions(String.join(",", asked));
		// The whole list goes out in one request.
		assertEquals(asked.length, shadowOf(optIn).getLastRequestedPermission().requestedPermissions.length);
		optIn.onRequestPermissionsResult(0, asked, answers);
		// Denying only coarse location is expected to give status "002" and a single callback to
		// the page naming that permission with '2'.
		assertEquals("002", PreferenceManager.getDefaultSharedPreferences(optIn).getString("permissionDeniedDoNotAskAgainStatus", null));
		assertEquals("permissionCallback('android.permission.ACCESS_COARSE_LOCATION', '2')",
				shadowOf(optIn.webView).getLastEvaluatedJavascript());

		bridge(optIn).handleOptInResult();
		// The idle lets the result handling queued on the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(optIn.isFinishing());
		Setting setting = config.getSettings();
		assertTrue(setting.isWicInContacts() && setting.isRedial() && !setting.isLocationEnabled());
		assertEquals(1, config.getOptinCount());
		// the overlay permission is still missing: the flow goes on to it
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(optIn).getNextStartedActivity().getAction());
	}

	@Test
	public void theAnswersBecomeTheSettingsAfterTheHostScreenIsGone() {
		DynamicOptIn optIn = openPage();
		// All required permissions are granted and the host is removed before the result, so the
		// handling must work without a host screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CalldoradoApplication.REQUIRED_PERMISSIONS);
		CalldoradoPermissionHandler.setActivity(null);

		bridge(optIn).handleOptInResult();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, config.getOptinCount());
	}

	@Test
	public void theEuPageAsksToConfirmAndBackEndsTheFlow() {
		config.setEeaMode(true);
		DynamicOptIn optIn = openPage();
		assertEquals("file:///android_asset/optin16-cdo50/index_eea.html", shadowOf(optIn.webView).getLastLoadedUrl());

		// The page's question becomes a native dialog; its positive button answers the page with
		// dialogResponse(true).
		bridge(optIn).askConfirmation("Accept?");
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dialogResponse(true)", shadowOf(optIn.webView).getLastEvaluatedJavascript());

		// Back ends the flow, marks opt-in completed, and sends the INITSDK broadcast as the first
		// broadcast of the test.
		optIn.onBackPressed();
		assertTrue(optIn.isFinishing());
		assertTrue(config.isOptinCompleted());
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.calldorado.android.intent.INITSDK", update.getAction());
	}
}
