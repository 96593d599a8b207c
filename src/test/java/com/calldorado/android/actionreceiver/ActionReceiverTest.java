/*
 * Sends the SDK's host broadcasts to ActionReceiver without activating the SDK and checks what
 * reaches ClientConfig or the re-engagement table. The WIC position and the banner are stored
 * right away. The caller-ID settings call leaves the settings unchanged while no server activation
 * has happened. Each broadcast is followed by idling the main looper so the receiver has run
 * before the assertions.
 */
package com.calldorado.android.actionreceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.db.dao.ReEngagementDao;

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
		// 240 is only the value sent and then read back from the config.
		context.sendBroadcast(new Intent("com.calldorado.android.intent.WIC_POSITION").putExtra("wicPosition", 240));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(240, config.getWicPosition());
	}

	@Test
	public void hostSettingsAreNotAppliedBeforeTheServerActivatedTheSdk() {
		// All eleven flags are false, yet WIC stays on and the change count stays 0, because no
		// handshake has happened in this test.
		Calldorado.setCallerIdSettings(context, false, false, false, false, false, false, false, false, false, false, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(config.getSettings().isWic());
		assertEquals(0, config.getSettingsChangeCount());
	}

	@Test
	public void aHostBannerIsStoredWithItsImage() {
		context.sendBroadcast(new Intent("com.calldorado.android.intent.DYNAMIC_RE_ENGAGEMENT")
				.putExtra("name", "spring").putExtra("image", new byte[]{7, 8}).putExtra("image_id", 42));
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the row straight from the reengagements table: the name, the image bytes as a
		// blob, and the image id.
		Cursor banner = ReEngagementDao.getInstance(context).getReadableDatabase()
				.query("reengagements", new String[]{"name", "image", "image_id"}, null, null, null, null, null);
		assertTrue(banner.moveToFirst());
		assertEquals("spring", banner.getString(0));
		assertArrayEquals(new byte[]{7, 8}, banner.getBlob(1));
		assertEquals(42, banner.getInt(2));
		banner.close();
	}
}
