package com.calldorado.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.qualityinfo.InsightCore;
import com.tutelatechnologies.c1o.sdk.framework.TutelaSDKFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outside SDKs start only when the server switches them on and the user accepted their conditions. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLibrariesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();

	@Test
	public void p3FollowsItsSwitchAndTheAcceptedConditions() {
		config.setP3Enabled(true);
		config.setP3Conditions("EULA,PRIVACY_POLICY");
		config.setAcceptedConditions("EULA");
		ThirdPartyLibraries thirdParties = CalldoradoApplication.getInstance(context).getCuebiqHandler();
		thirdParties.applyP3Settings();
		assertFalse(InsightCore.getVoiceServiceEnabled());

		config.setAcceptedConditions("EULA,PRIVACY_POLICY");
		thirdParties.applyP3Settings();
		assertTrue(InsightCore.getVoiceServiceEnabled() && InsightCore.getTrafficAnalyzerEnabled());

		config.setP3Enabled(false);
		thirdParties.applyP3Settings();
		assertFalse(InsightCore.getVoiceServiceEnabled() || InsightCore.getConnectivityTestEnabled());
	}

	@Test
	public void tutelaGetsTheAdvertisingIdOnceItsKeyIsTakenAndStopsWhenSwitchedOff() {
		config.setTutelaEnabled(true);
		config.setTutelaConditions("EULA");
		config.setAcceptedConditions("EULA");
		ThirdPartyLibraries thirdParties = CalldoradoApplication.getInstance(context).getCuebiqHandler();
		thirdParties.initTutela("aaid-1");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(TutelaSDKFactory.getTheSDK().isTutelaServiceActive(context));
		assertEquals("aaid-1", TutelaSDKFactory.getTheSDK().getAaid());

		config.setTutelaEnabled(false);
		thirdParties.initTutela("aaid-1");
		assertFalse(TutelaSDKFactory.getTheSDK().isTutelaServiceActive(context));
	}
}
