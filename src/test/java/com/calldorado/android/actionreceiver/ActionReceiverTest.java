package com.calldorado.android.actionreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();

	@Test
	public void wicPositionIsStoredEvenBeforeActivation() {
		context.sendBroadcast(new Intent("com.calldorado.android.intent.WIC_POSITION").putExtra("wicPosition", 240));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(240, config.getWicPosition());
	}

	@Test
	public void hostSettingsAreNotAppliedBeforeTheServerActivatedTheSdk() {
		Calldorado.setCallerIdSettings(context, false, false, false, false, false, false, false, false, false, false, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(config.getSettings().isWic());
		assertEquals(0, config.getSettingsChangeCount());
	}
}
